<#ftl output_format="HTML">
<select name="fieldIDs">
<#list baseAndToOneFieldList as fieldInfo>
  <option value="${fieldInfo.id}">${fieldInfo.name} ${fieldInfo.description!}</option>
</#list>
</select>
