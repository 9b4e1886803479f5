<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>已增加按钮</title>
</head>
<body>
<h2>已增加按钮</h2>
<table border="1" cellpadding="4">
  <tr><th>编号</th><td>${btnInfo.id}</td></tr>
  <tr><th>类型</th><td>${btnInfo.type}</td></tr>
  <tr><th>名称</th><td>${btnInfo.name!}</td></tr>
  <tr><th>脚本</th><td><pre>${btnInfo.jScript!}</pre></td></tr>
  <tr><th>图标</th><td>${btnInfo.icon!}</td></tr>
  <tr><th>有效</th><td>${btnInfo.isValid?string("是", "否")}</td></tr>
</table>
<p>返回列表配置页并刷新即可看到新按钮。</p>
</body>
</html>
