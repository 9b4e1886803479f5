<#ftl output_format="HTML">
<#-- 可作为关联实体的已扫描实体：选项的值为实体的简单类名（生成的实体以简单类名引用关联实体）。模型：entityInfos -->
<option value="">（无关联）</option>
<#list entityInfos as e>
<option value="${e.name}" title="${e.path}">${e.name}<#if e.description?has_content>（${e.description}）</#if></option>
</#list>
