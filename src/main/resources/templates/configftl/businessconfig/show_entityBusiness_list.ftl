<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>实体业务配置</title>
<style>form{display:inline}</style>
</head>
<body>
<h1>实体业务配置</h1>
<p>
  <a href="archiveEntityInfo_list">为归档实体新建业务配置</a> |
  <a href="../businessrecycle/show">回收站</a> |
  <a href="../scanentity/entityinfos">实体信息</a> |
  <a href="../projectinfo/show">开发环境设置</a> |
  <a href="../globalconfig/show">全局设置</a>
</p>
<p>逻辑删除字段名：<code>${LOGIC_DELETE_FIELD_NAME}</code>（实体有此字段时，删除类型可选逻辑删除）</p>
<div id="list">正在加载……</div>
<p>结果（操作后 <a href="show_entityBusiness_list">刷新本页</a>）：</p>
<iframe name="answer" title="结果" style="width:100%;height:3em"></iframe>
<script>
// entityBusinessList is a POST-only fragment.
fetch('entityBusinessList', {method: 'POST'}).then(function (r) { return r.text(); }).then(function (html) {
  document.getElementById('list').innerHTML = html;
});
</script>
</body>
</html>
