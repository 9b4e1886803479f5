<#ftl output_format="HTML">
<#import "common.ftl" as c>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>同步实体配置</title>
</head>
<body>
<h2>同步实体配置</h2>
<p>实体字段变化后，下列字段配置将被删除、增加或替换。</p>
<h3>删除（${deleteList?size}）</h3>
<table border="1" cellpadding="4">
  <tr><th>字段</th><th>描述</th><th>类型</th></tr>
  <#list deleteList as fc>
  <tr><td>${c.fieldName(fc)}</td><td>${fc.description!}</td><td>${fc.type}</td></tr>
  <#else><tr><td colspan="3">无</td></tr>
  </#list>
</table>
<h3>增加（${addList?size}）</h3>
<table border="1" cellpadding="4">
  <tr><th>字段</th><th>描述</th><th>类型</th><th>控件</th></tr>
  <#list addList as fc>
  <tr><td>${c.fieldName(fc)}</td><td>${fc.description!}</td><td>${fc.type}</td><td>${fc.formFieldType}</td></tr>
  <#else><tr><td colspan="4">无</td></tr>
  </#list>
</table>
<h3>变更（${updateList?size}）</h3>
<table border="1" cellpadding="4">
  <tr><th>字段</th><th>原类型</th><th>新类型</th><th>原被映射一方</th><th>新被映射一方</th></tr>
  <#list updateList as pair>
  <#assign old = pair["old"] new = pair["new"]>
  <tr><td>${c.fieldName(new)}</td><td>${old.type}</td><td>${new.type}</td>
      <td>${old.isMappedBy?string("是", "否")}</td><td>${new.isMappedBy?string("是", "否")}</td></tr>
  <#else><tr><td colspan="5">无</td></tr>
  </#list>
</table>
<form method="post" action="../sync/${entityConfigID}" target="answer"><button>同步</button></form>
<@c.answer/>
</body>
</html>
