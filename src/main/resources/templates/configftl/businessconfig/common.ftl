<#ftl output_format="HTML">
<#-- Form pieces shared by the business configuration pages. Every form posts into the page's
     iframe named "answer", where the route's yes/no answer shows. -->

<#-- A form that updates one property through a single-field route (update_entityBusiness,
     update_fieldInfo, update_btnInfo, update_statistics): it posts field_name and the new value.
     kind: "text" (value is a string), "area", "bool" (value is a boolean) or "enum" (value is the
     constant name, options the constants). -->
<#macro one action name value="" kind="text" options=[] size=12>
<form method="post" action="${action}" target="answer">
<input type="hidden" name="field_name" value="${name}">
<#if kind == "bool">
<select name="${name}"><option value="true"<#if value> selected</#if>>是</option><option value="false"<#if !value> selected</#if>>否</option></select>
<#elseif kind == "enum">
<select name="${name}"><#list options as o><option value="${o.name()}"<#if o.name() == value> selected</#if>>${o}</option></#list></select>
<#elseif kind == "area">
<textarea name="${name}" rows="3" cols="60">${value}</textarea>
<#else>
<input name="${name}" value="${value}" size="${size?c}">
</#if>
<button>保存</button>
</form>
</#macro>

<#-- The "move up" button of row i: posts setOrderCode with the ids in order, rows i-1 and i
     swapped. header is the order column (orderCode, listOrderCode, ...) or buttonIndex /
     statisticsIndex. -->
<#macro up action header ids i>
<#if i gt 0>
<form method="post" action="${action}" target="answer">
<input type="hidden" name="orderCodes" value="h_${header}">
<#list ids as id>
<#if id?index == i - 1><#local pick = ids[i]><#elseif id?index == i><#local pick = ids[i - 1]><#else><#local pick = id></#if>
<input type="hidden" name="orderCodes" value="r_${pick}">
</#list>
<button>上移</button>
</form>
</#if>
</#macro>

<#-- Saves the order as shown (setOrderCode with every id in the current order). -->
<#macro keepOrder action header ids label="保存当前顺序">
<form method="post" action="${action}" target="answer">
<input type="hidden" name="orderCodes" value="h_${header}">
<#list ids as id><input type="hidden" name="orderCodes" value="r_${id}"></#list>
<button>${label}</button>
</form>
</#macro>

<#macro answer>
<p>结果（保存后刷新本页查看）：</p>
<iframe name="answer" title="结果" style="width:100%;height:3em"></iframe>
</#macro>

<#-- The field a configuration is bound to: its name, or the custom column's description. -->
<#function fieldName fc>
<#if fc.columnType.name() == "CUSTOM_ENTITY_FIELD"><#return (fc.customFieldPrefix!) + "." + fc.fieldInfo.name></#if>
<#if fc.fieldInfo??><#return fc.fieldInfo.name></#if>
<#return "(" + fc.columnType + ")">
</#function>
