<#ftl output_format="HTML">
<#-- Shared by the dynamic pages: the URLs of the live mode and one form field. -->

<#-- Static mode ("s", the JSPs that StaticPageController / WxStaticPageController write): DC is "$" and bp is
     "${bp}", so ${DC}{x} prints the JSP expression ${x}, read when the generated controller shows the page. -->

<#-- The JSP directives and the bp variable (context path) the static pages begin with; nothing in the live mode. -->
<#macro jspHead>
<#if ftlType == "s">
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="bp" value="${DC}{pageContext.request.contextPath}"/>
</#if>
</#macro>

<#-- Attributes of the element with id "ct" that the page scripts read (see common_js.ftl). -->
<#-- pages: the page routes ("ct/dynamicpage" or "ct/wx/dynamicpage"); obj: the page shows one record (objID). -->
<#-- Static pages use the routes of the generated controllers, from the keys they put: requestMappingStr (page
     controller at <requestMappingStr>, WeChat one at wx/<requestMappingStr>, REST controller at rest/<requestMappingStr>)
     and, on WeChat pages, restRequestMappingStr; dates are converted in the browser (no date-url). -->
<#macro rootAttrs pages obj=false>
<#if ftlType == "d"> data-rest="${bp}/rest/ct/dynamicpage/${entityBusiness.id}" data-page="${bp}/${pages}/${entityBusiness.id}" data-date-url="${bp}/ct/dynamicpage/convertToBapDateStr/"<#if _csrf??> data-csrf-header="${_csrf.headerName}" data-csrf-token="${_csrf.token}"</#if><#if obj> data-obj-id="${objID}"</#if>
<#elseif pages?contains("/wx/")> data-rest="${bp}/${DC}{restRequestMappingStr}" data-page="${bp}/wx/${DC}{requestMappingStr}"<@staticTail obj/>
<#else> data-rest="${bp}/rest/${DC}{requestMappingStr}" data-page="${bp}/${DC}{requestMappingStr}"<@staticTail obj/>
</#if>
</#macro>

<#macro staticTail obj><c:if test="${DC}{not empty _csrf}"> data-csrf-header="${DC}{_csrf.headerName}" data-csrf-token="${DC}{_csrf.token}"</c:if><#if obj> data-obj-id="<c:out value="${DC}{objID}"/>"</#if></#macro>

<#-- The records a relation field offers, each given to the nested content as id, text and selected (" selected"
     when its id is value). Static pages loop over <field>List, which the generated controller puts. -->
<#macro relOptions f value="">
<#if ftlType == "s">
<c:forEach var="r" items="${DC}{${f.fieldInfo.name}List}">
<#nested DC + "{r.id}", ("<c:out value=\"" + DC + "{r.rcsValue}\"/>")?no_esc, value?has_content?then(("<c:if test=\"" + DC + "{r.id == '")?no_esc + value + ("'}\"> selected</c:if>")?no_esc, "")>
</c:forEach>
<#else>
<#list f.rcsValues as r>
<#nested r.id?string, r.rcsValue!"", (value == r.id?string)?then(" selected", "")>
</#list>
</#if>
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
<@relOptions f=f; id, text>
<label><input type="checkbox" name="${name}" value="${id}"<#if readonly> disabled</#if>>${text}</label>
</@relOptions>
</p>
<#else>
<p><label>${f.description!name}:
<#if f.type == "ManyToOne" || f.type == "OneToOne">
<select name="${name}"<#if readonly> disabled</#if><#if required> required</#if>>
<option value=""></option>
<@relOptions f=f value=value; id, text, selected>
<option value="${id}"${selected}>${text}</option>
</@relOptions>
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
