<#ftl output_format="HTML">
<#import "common.ftl" as c>
<#assign action = "../update_fieldInfo/" + fieldConfig.id>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>表单高级配置</title>
</head>
<body>
<h2>表单高级配置：${c.fieldName(fieldConfig)} ${fieldConfig.description!}</h2>
<table border="1" cellpadding="4">
  <tr><th>增加表单隐藏</th><td><@c.one action=action name="isAddHidden" value=fieldConfig.isAddHidden kind="bool"/></td></tr>
  <tr><th>修改表单隐藏</th><td><@c.one action=action name="isUpdateHidden" value=fieldConfig.isUpdateHidden kind="bool"/></td></tr>
  <tr><th>增加表单只读</th><td><@c.one action=action name="isAddRO" value=fieldConfig.isAddRO kind="bool"/></td></tr>
  <tr><th>修改表单只读</th><td><@c.one action=action name="isUpdateRO" value=fieldConfig.isUpdateRO kind="bool"/></td></tr>
  <tr><th>默认值（可用 {now}、{today}）</th><td><@c.one action=action name="defaultValue" value=fieldConfig.defaultValue size=30/></td></tr>
  <tr><th>表单日期格式</th><td><@c.one action=action name="audDatePattern" value=fieldConfig.audDatePattern size=24/></td></tr>
  <tr><th>自定义控件 HTML</th><td><@c.one action=action name="customControlHtml" value=fieldConfig.customControlHtml! kind="area"/></td></tr>
</table>
<@c.answer/>
</body>
</html>
