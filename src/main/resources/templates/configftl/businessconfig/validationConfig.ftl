<#ftl output_format="HTML">
<#import "common.ftl" as c>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>验证规则</title>
</head>
<body>
<h2>验证规则：${c.fieldName(fieldConfig)} ${fieldConfig.description!}</h2>
<form method="post" action="../update_validationRule" target="answer">
  <#if validationRule??><input type="hidden" name="id" value="${validationRule.id}"></#if>
  <input type="hidden" name="fieldConfigID" value="${fieldConfig.id}">
  <#assign actived = validationRule?? && validationRule.isActived>
  <#assign type = validationRule???then(validationRule.type, 0)>
  <p>启用
    <select name="isActived"><option value="true"<#if actived || !validationRule??> selected</#if>>是</option><option value="false"<#if validationRule?? && !actived> selected</#if>>否</option></select>
  </p>
  <p>类型
    <select name="type"><option value="0"<#if type == 0> selected</#if>>0：规则数组</option><option value="1"<#if type != 0> selected</#if>>1：内容原样使用</option></select>
  </p>
  <p>内容<br>
    <textarea name="content" rows="8" cols="80"><#if validationRule??>${validationRule.content!}<#else>{"rules":[{"name":"required"}]}</#if></textarea>
  </p>
  <p>类型 0 的内容：<code>{"rules":[{"name":"required"},{"name":"maxlength","param":"20","msg":"太长"}]}</code></p>
  <button>保存</button>
</form>
<#if validationRule??>
<p>生成的规则：<code><#attempt>${fieldConfig.validationRuleJSON}<#recover>（内容不是有效的规则 JSON）</#attempt></code></p>
</#if>
<@c.answer/>
</body>
</html>
