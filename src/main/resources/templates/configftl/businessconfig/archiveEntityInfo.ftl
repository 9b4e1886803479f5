<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>新建实体业务配置</title>
</head>
<body>
<p><a href="show_entityBusiness_list">返回实体业务配置</a></p>
<h1>已归档实体</h1>
<p>在<a href="../scanentity/entityinfos">实体信息</a>中归档的实体可以新建业务配置。</p>
<table border="1" cellpadding="4">
  <tr><th>类名</th><th>全类名</th><th>描述</th><th>操作</th></tr>
  <#list archiveEntityInfoList as entityInfo>
  <tr>
    <td>${entityInfo.name}</td>
    <td>${entityInfo.path}</td>
    <td>${entityInfo.description!}</td>
    <td><button type="button" data-id="${entityInfo.id}" onclick="create(this)">新建业务配置</button></td>
  </tr>
  <#else>
  <tr><td colspan="4">没有已归档的实体</td></tr>
  </#list>
</table>
<p id="message"></p>
<script>
// new_entityBusiness answers the new business's id ("no" on failure); its page opens next.
function create(button) {
  fetch('new_entityBusiness/' + encodeURIComponent(button.getAttribute('data-id')), {method: 'POST'})
    .then(function (r) { return r.text(); })
    .then(function (id) {
      if (id === 'no' || id === '') {
        document.getElementById('message').textContent = '新建失败';
      } else {
        location.href = 'show_entityBusiness/' + encodeURIComponent(id);
      }
    });
}
</script>
</body>
</html>
