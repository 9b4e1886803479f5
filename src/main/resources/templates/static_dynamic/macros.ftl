<#ftl output_format="HTML">
<#-- Shared by the dynamic pages: the URLs of the live mode and one form field. -->

<#-- Attributes of the element with id "ct" that the page scripts read (see common_js.ftl). -->
<#-- pages: the page routes ("ct/dynamicpage" or "ct/wx/dynamicpage"). -->
<#macro rootAttrs pages>
<#if ftlType == "d"> data-rest="${bp}/rest/ct/dynamicpage/${entityBusiness.id}" data-page="${bp}/${pages}/${entityBusiness.id}" data-date-url="${bp}/ct/dynamicpage/convertToBapDateStr/"</#if><#if _csrf??> data-csrf-header="${_csrf.headerName}" data-csrf-token="${_csrf.token}"</#if>
</#macro>

<#-- One input of the add or update form for a field configuration; value is the initial value. -->
<#macro formField f hidden readonly value="">
<#local name = f.fieldFormName>
<#local required = f.validationRuleJSON?contains("required")>
<#if hidden>
<input type="hidden" name="${name}" value="${value}"<#if f.isDateField> data-date="${f.audDatePattern}"</#if>>
<#else>
<#if f.type == "ManyToMany">
<p>${f.description!name}:
<#list f.rcsValues as r>
<label><input type="checkbox" name="${name}" value="${r.id}"<#if readonly> disabled</#if>>${r.rcsValue!}</label>
</#list>
</p>
<#else>
<p><label>${f.description!name}:
<#if f.type == "ManyToOne" || f.type == "OneToOne">
<select name="${name}"<#if readonly> disabled</#if><#if required> required</#if>>
<option value=""></option>
<#list f.rcsValues as r>
<option value="${r.id}"<#if value == r.id?string> selected</#if>>${r.rcsValue!}</option>
</#list>
</select>
<#elseif f.formFieldType == "textarea" || f.formFieldType == "richtext">
<textarea name="${name}" rows="4" cols="40"<#if readonly> readonly</#if><#if required> required</#if>>${value}</textarea>
<#elseif f.formFieldType == "custom" && f.customControlHtml?has_content>
${f.customControlHtml?no_esc}
<#else>
<input type="text" name="${name}" value="${value}"<#if f.isDateField> data-date="${f.audDatePattern}" placeholder="${f.audDatePattern}"</#if><#if f.fieldInfo.isAttach> data-optional placeholder="附件id"</#if><#if readonly> readonly</#if><#if required> required</#if>>
</#if>
</label></p>
</#if>
</#if>
</#macro>
