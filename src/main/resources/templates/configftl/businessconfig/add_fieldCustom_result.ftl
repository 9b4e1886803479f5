<#ftl output_format="HTML">
<#import "common.ftl" as c>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>已增加关联数据列</title>
</head>
<body>
<h2>已增加关联数据列</h2>
<table border="1" cellpadding="4">
  <tr><th>编号</th><th>字段</th><th>描述</th><th>对齐</th></tr>
  <#list customFieldConfigList as fc>
  <tr>
    <td>${fc.id}</td>
    <td>${fc.customFieldFullName}</td>
    <td>${fc.description!}</td>
    <td><@c.one action="../update_fieldInfo/" + fc.id name="listAlign" value=fc.listAlign.name() kind="enum" options=listAligments/></td>
  </tr>
  </#list>
</table>
<p>返回列表配置页并刷新即可看到新列。</p>
<@c.answer/>
</body>
</html>
