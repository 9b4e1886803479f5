<#ftl output_format="HTML">
<#import "common.ftl" as c>
<#assign action = "../update_fieldInfo/" + fieldConfig.id>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>查询高级配置</title>
</head>
<body>
<h2>查询高级配置：${c.fieldName(fieldConfig)} ${fieldConfig.description!}</h2>
<table border="1" cellpadding="4">
  <tr><th>区间搜索</th><td><@c.one action=action name="isIntervalSearch" value=fieldConfig.isIntervalSearch kind="bool"/></td></tr>
  <tr><th>模糊搜索</th><td><@c.one action=action name="isFuzzySearch" value=fieldConfig.isFuzzySearch kind="bool"/></td></tr>
  <#if fieldConfig.type.name() != "Base">
  <tr><th>关联数据初始化查询语句</th><td><@c.one action=action name="initWhere" value=fieldConfig.initWhere kind="area"/></td></tr>
  <tr><th>关联数据初始化排序语句</th><td><@c.one action=action name="initOrder" value=fieldConfig.initOrder size=40/></td></tr>
  </#if>
</table>
<@c.answer/>
</body>
</html>
