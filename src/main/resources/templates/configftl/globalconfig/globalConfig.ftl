<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>全局设置</title>
</head>
<body>
<h1>全局设置</h1>
<table border="1" cellpadding="4">
  <tr><th>配置项</th><th>说明</th><th>值</th></tr>
  <#list configKeys as key>
  <tr>
    <td>${key.name()}</td>
    <td>${key.description}</td>
    <td>
      <form method="post" action="modify" target="answer">
        <input type="hidden" name="key" value="${key.name()}">
        <input name="value" value="${configMap[key.name()]!}">
        <button>保存</button>
      </form>
    </td>
  </tr>
  </#list>
</table>
<p>结果：</p>
<iframe name="answer" title="结果" style="width:100%;height:3em"></iframe>
</body>
</html>
