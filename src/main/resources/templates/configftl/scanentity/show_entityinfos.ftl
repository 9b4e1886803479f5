<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>实体信息</title>
<style>form{display:inline}</style>
</head>
<body>
<h1>实体信息</h1>
<form method="post" action="manualScan" target="answer"><button>重新扫描实体</button></form>
<a href="entityinfos">刷新列表</a>
<table border="1" cellpadding="4">
  <tr><th>类名</th><th>全类名</th><th>描述</th><th>可显示（RcsEntity）</th><th>已归档</th><th>登记时间</th><th>操作</th></tr>
  <#list entityInfos as entityInfo>
  <tr>
    <td>${entityInfo.name}</td>
    <td>${entityInfo.path}</td>
    <td>${entityInfo.description!}</td>
    <td>${entityInfo.isRcsEntity?string("是", "否")}</td>
    <td>${entityInfo.isArchive?string("是", "否")}</td>
    <td>${entityInfo.createTime!}</td>
    <td>
      <form method="post" action="entityinfo/${entityInfo.id}"><button>字段</button></form>
      <form method="post" action="archiveEntity/${entityInfo.id}" target="answer">
        <input type="hidden" name="archive" value="${(!entityInfo.isArchive)?c}">
        <button>${entityInfo.isArchive?string("取消归档", "归档")}</button>
      </form>
      <form method="post" action="deleteEntity/${entityInfo.id}" target="answer"><button>删除</button></form>
    </td>
  </tr>
  <#else>
  <tr><td colspan="7">没有实体信息</td></tr>
  </#list>
</table>
<p>结果（操作后点“刷新列表”）：</p>
<iframe name="answer" title="结果" style="width:100%;height:3em"></iframe>
</body>
</html>
