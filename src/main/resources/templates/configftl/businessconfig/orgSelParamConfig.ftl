<#ftl output_format="HTML">
<#import "common.ftl" as c>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择框参数</title>
</head>
<body>
<h2>选择框参数</h2>
<#if orgSelConfig??>
<#assign o = orgSelConfig>
<#assign scopes = {"dept": o.deptMap, "user": o.userMap, "role": o.roleMap}[o.typeStr]!{}>
<form method="post" action="../saveOrgSelParam" target="answer">
  <input type="hidden" name="id" value="${o.id}">
  <input type="hidden" name="type" value="${o.type?c}">
  <input type="hidden" name="fieldConfigID" value="${o.fieldConfigID!}">
  <p>控件类型：${o.typeStr}</p>
  <p>选择范围
    <select name="initConfig">
      <option value=""></option>
      <#list scopes as key, label><option value="${key}"<#if key == (o.initConfig!"")> selected</#if>>${label}</option></#list>
    </select>
  </p>
  <p>自定义业务标签 <input name="tagConfig" value="${o.tagConfig!}" size="40"></p>
  <p>可选上限 <input name="maxCount" value="${o.maxCount?c}" size="5"></p>
  <p>必须赋值
    <select name="isRequired"><option value="true"<#if o.isRequired> selected</#if>>是</option><option value="false"<#if !o.isRequired> selected</#if>>否</option></select>
  </p>
  <p>成功回调函数 <input name="afterSuccess" value="${o.afterSuccess!}" size="40"></p>
  <button>保存</button>
</form>
<@c.answer/>
<#else>
<p>没有这项选择框参数。</p>
</#if>
</body>
</html>
