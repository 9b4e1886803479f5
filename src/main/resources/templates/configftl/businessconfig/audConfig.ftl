<#ftl output_format="HTML">
<#import "common.ftl" as c>
<#assign entityConfigID = entityBusiness.entityConfig.id>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>表单配置</title>
<style>form{display:inline} td{vertical-align:top}</style>
</head>
<body>
<h2>表单配置：${entityBusiness.entityBusinessCode}</h2>
<#if whetherToInit>
<div>表单顺序尚未调整过，现按全局顺序显示。<@c.keepOrder action="../setOrderCode" header="audOrderCode" ids=fieldConfig_aud?map(fc -> fc.id)/></div>
</#if>
<#assign ids = fieldConfig_aud?map(fc -> fc.id)>
<table border="1" cellpadding="4">
  <tr><th>字段</th><th>描述</th><th>增加</th><th>修改</th><th>详细</th><th>控件</th><th>所占列数</th><th>强制换行</th><th>操作</th></tr>
  <#list fieldConfig_aud as fc>
  <#assign action = "../update_fieldInfo/" + fc.id>
  <#assign fi = fc.fieldInfo>
  <tr>
    <td>${c.fieldName(fc)}</td>
    <td>${fc.description!}</td>
    <td><@c.one action=action name="isAddShow" value=fc.isAddShow kind="bool"/></td>
    <td><@c.one action=action name="isUpdateShow" value=fc.isUpdateShow kind="bool"/></td>
    <td><@c.one action=action name="isDetailShow" value=fc.isDetailShow kind="bool"/></td>
    <td><@c.one action=action name="formFieldType" value=fc.formFieldType.name() kind="enum" options=eFormFieldType/></td>
    <td><@c.one action=action name="colValue" value=(fc.colValue!6)?c size=3/></td>
    <td><@c.one action=action name="isBR" value=fc.isBR kind="bool"/></td>
    <td>
      <@c.up action="../setOrderCode" header="audOrderCode" ids=ids i=fc?index/>
      <a href="../show_aud_advancedConfig/${fc.id}">高级</a>
      <a href="../configValidationRule/${fc.id}">验证</a>
      <#if fc.columnType.name() == "ENTITY_FIELD" && fi.isAttach>
      <a href="../configUploadParameter/${fc.uploadConfig.id}">附件参数</a>
      </#if>
      <#if fc.columnType.name() == "ENTITY_FIELD" && fi.type.name() != "Base" && fi.relaEntity?? && (fi.isDUR() >= 0)>
      <a href="../configOrgSelParam/${fc.orgSelConfig.id}">选择框参数</a>
      </#if>
    </td>
  </tr>
  </#list>
</table>
<div><form method="post" action="../syncSortIndex/${entityConfigID}/aud" target="answer"><button>表单顺序同步为全局顺序</button></form></div>
<@c.answer/>
</body>
</html>
