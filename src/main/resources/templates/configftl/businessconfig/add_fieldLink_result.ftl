<#ftl output_format="HTML">
<#import "common.ftl" as c>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>已增加链接列</title>
</head>
<body>
<h2>已增加链接列</h2>
<table border="1" cellpadding="4">
  <tr><th>编号</th><td>${fieldConfig.id}</td></tr>
  <tr><th>列名</th><td>${fieldConfig.description!}</td></tr>
  <tr><th>列类型</th><td>${fieldConfig.columnType}</td></tr>
  <tr><th>链接脚本</th><td>${fieldConfig.linkJS!}</td></tr>
  <tr><th>列宽</th><td>${fieldConfig.listShowWidth!}</td></tr>
  <tr><th>对齐</th><td><@c.one action="update_fieldInfo/" + fieldConfig.id name="listAlign" value=fieldConfig.listAlign.name() kind="enum" options=listAligments/></td></tr>
</table>
<p>返回列表配置页并刷新即可看到新列。</p>
<@c.answer/>
</body>
</html>
