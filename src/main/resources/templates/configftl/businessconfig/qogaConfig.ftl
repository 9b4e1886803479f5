<#ftl output_format="HTML">
<#import "common.ftl" as c>
<#assign ebAction = "../update_entityBusiness/" + entityBusiness.id>
<#assign entityConfigID = entityBusiness.entityConfig.id>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>查询配置</title>
<style>form{display:inline} td{vertical-align:top}</style>
</head>
<body>
<h2>查询配置：${entityBusiness.entityBusinessCode}</h2>
<table border="1" cellpadding="4">
  <tr><th>显示查询</th><td><@c.one action=ebAction name="isShowSearch" value=entityBusiness.isShowSearch kind="bool"/></td>
      <th>查询类型</th><td><@c.one action=ebAction name="searchType" value=entityBusiness.searchType size=3/></td></tr>
  <tr><th>大小写敏感（1 是，0 否）</th><td><@c.one action=ebAction name="isQueryCaseSens" value=entityBusiness.isQueryCaseSens size=3/></td>
      <th>显示排序</th><td><@c.one action=ebAction name="isShowOrder" value=entityBusiness.isShowOrder kind="bool"/></td></tr>
  <tr><th>显示分组</th><td><@c.one action=ebAction name="isShowGroup" value=entityBusiness.isShowGroup kind="bool"/></td>
      <th>显示统计</th><td><@c.one action=ebAction name="isShowStatistics" value=entityBusiness.isShowStatistics kind="bool"/></td></tr>
</table>
<#if whetherToInit>
<div>查询顺序尚未调整过，现按全局顺序显示。<@c.keepOrder action="../setOrderCode" header="qogaOrderCode" ids=fieldConfig_qoga?map(fc -> fc.id)/></div>
</#if>
<#assign ids = fieldConfig_qoga?map(fc -> fc.id)>
<table border="1" cellpadding="4">
  <tr><th>字段</th><th>描述</th><th>搜索</th><th>区间搜索</th><th>模糊搜索</th><th>排序</th><th>分组</th><th>聚合</th><th>操作</th></tr>
  <#list fieldConfig_qoga as fc>
  <#assign action = "../update_fieldInfo/" + fc.id>
  <tr>
    <td>${c.fieldName(fc)}</td>
    <td>${fc.description!}</td>
    <td><@c.one action=action name="isSearch" value=fc.isSearch kind="bool"/></td>
    <td><@c.one action=action name="isIntervalSearch" value=fc.isIntervalSearch kind="bool"/></td>
    <td><@c.one action=action name="isFuzzySearch" value=fc.isFuzzySearch kind="bool"/></td>
    <td><@c.one action=action name="isOrderBy" value=fc.isOrderBy kind="bool"/></td>
    <td><@c.one action=action name="isGroupBy" value=fc.isGroupBy kind="bool"/></td>
    <td><@c.one action=action name="isAggregate" value=fc.isAggregate kind="bool"/></td>
    <td>
      <@c.up action="../setOrderCode" header="qogaOrderCode" ids=ids i=fc?index/>
      <a href="../show_qoga_advancedConfig/${fc.id}">高级</a>
    </td>
  </tr>
  </#list>
</table>
<div><form method="post" action="../syncSortIndex/${entityConfigID}/qoga" target="answer"><button>查询顺序同步为全局顺序</button></form></div>
<@c.answer/>
</body>
</html>
