<#ftl output_format="HTML">
<#import "common.ftl" as c>
<#assign action = "../update_fieldInfo/" + fieldConfig.id>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>列表高级配置</title>
</head>
<body>
<h2>列表高级配置：${c.fieldName(fieldConfig)} ${fieldConfig.description!}</h2>
<table border="1" cellpadding="4">
  <tr><th>列表展示类型</th><td><@c.one action=action name="listShowType" value=fieldConfig.listShowType?c size=3/></td></tr>
  <tr><th>日期字段</th><td><@c.one action=action name="isDateField" value=fieldConfig.isDateField kind="bool"/></td></tr>
  <tr><th>列表日期格式</th><td><@c.one action=action name="listDatePattern" value=fieldConfig.listDatePattern size=24/></td></tr>
  <tr><th>超链接</th><td><@c.one action=action name="isLink" value=fieldConfig.isLink kind="bool"/></td></tr>
  <tr><th>链接脚本</th><td><@c.one action=action name="linkJS" value=fieldConfig.linkJS! kind="area"/></td></tr>
</table>
<@c.answer/>
</body>
</html>
