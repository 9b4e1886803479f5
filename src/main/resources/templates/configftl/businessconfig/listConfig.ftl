<#ftl output_format="HTML">
<#import "common.ftl" as c>
<#assign id = entityBusiness.id>
<#assign ebAction = "../update_entityBusiness/" + id>
<#assign entityConfigID = entityBusiness.entityConfig.id>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>列表配置</title>
<style>form{display:inline} td{vertical-align:top}</style>
</head>
<body>
<h2>列表配置：${entityBusiness.entityBusinessCode}</h2>

<h3>列表功能</h3>
<table border="1" cellpadding="4">
  <tr><th>增加</th><td><@c.one action=ebAction name="isAdd" value=entityBusiness.isAdd kind="bool"/></td>
      <th>修改</th><td><@c.one action=ebAction name="isUpdate" value=entityBusiness.isUpdate kind="bool"/></td></tr>
  <tr><th>删除</th><td><@c.one action=ebAction name="isDel" value=entityBusiness.isDel kind="bool"/></td>
      <th>删除类型（0 物理删除，1 逻辑删除）</th><td><@c.one action=ebAction name="delType" value=entityBusiness.delType?c size=3/></td></tr>
  <tr><th>详细</th><td><@c.one action=ebAction name="isDetail" value=entityBusiness.isDetail kind="bool"/></td>
      <th>导出 Excel</th><td><@c.one action=ebAction name="isExportExcel" value=entityBusiness.isExportExcel kind="bool"/></td></tr>
  <tr><th>刷新</th><td><@c.one action=ebAction name="isRefresh" value=entityBusiness.isRefresh kind="bool"/></td>
      <th>全选框</th><td><@c.one action=ebAction name="isShowCheckBox" value=entityBusiness.isShowCheckBox kind="bool"/></td></tr>
  <tr><th>首次加载（1 是，0 否）</th><td><@c.one action=ebAction name="isFirstLoad" value=entityBusiness.isFirstLoad size=3/></td>
      <th>分页样式（1 分页）</th><td><@c.one action=ebAction name="pageStyle" value=(entityBusiness.pageStyle!1)?c size=3/></td></tr>
  <tr><th>每页条数</th><td><@c.one action=ebAction name="pageNum" value=(entityBusiness.pageNum!20)?c size=5/></td>
      <th>列表宽度</th><td><@c.one action=ebAction name="tableWidth" value=entityBusiness.tableWidth! size=8/></td></tr>
</table>

<h3>列</h3>
<#if whetherToInit>
<div>列表顺序尚未调整过，现按全局顺序显示。<@c.keepOrder action="../setOrderCode" header="listOrderCode" ids=fieldConfig_list?map(fc -> fc.id)/></div>
</#if>
<#assign ids = fieldConfig_list?map(fc -> fc.id)>
<table border="1" cellpadding="4">
  <tr><th>字段</th><th>列类型</th><th>描述</th><th>列表显示</th><th>列宽</th><th>对齐</th><th>字符数</th><th>超链接</th><th>操作</th></tr>
  <#list fieldConfig_list as fc>
  <#assign action = "../update_fieldInfo/" + fc.id>
  <tr>
    <td>${c.fieldName(fc)}</td>
    <td>${fc.columnType}</td>
    <#if fc.columnType.name() == "ENTITY_FIELD" && fc.type.name() != "Base">
    <td colspan="2">
      <form method="post" action="../update_relfieldInfo/${fc.id}" target="answer">
        <input name="descirption" value="${fc.description!}" size="12">
        <select name="isListShow"><option value="true"<#if fc.isListShow> selected</#if>>显示</option><option value="false"<#if !fc.isListShow> selected</#if>>不显示</option></select>
        <button>保存</button>
      </form>
    </td>
    <#else>
    <td><@c.one action=action name="description" value=fc.description!/></td>
    <td><@c.one action=action name="isListShow" value=fc.isListShow kind="bool"/></td>
    </#if>
    <td><@c.one action=action name="listShowWidth" value=fc.listShowWidth! size=5/></td>
    <td><@c.one action=action name="listAlign" value=fc.listAlign.name() kind="enum" options=listAligments/></td>
    <td><@c.one action=action name="wordCount" value=(fc.wordCount!15)?c size=3/></td>
    <td><@c.one action=action name="isLink" value=fc.isLink kind="bool"/></td>
    <td>
      <@c.up action="../setOrderCode" header="listOrderCode" ids=ids i=fc?index/>
      <a href="../show_list_advancedConfig/${fc.id}">高级</a>
      <#if fc.columnType.name() != "ENTITY_FIELD">
      <form method="post" action="../delete_fieldConfig/${fc.id}" target="answer"><button>删除</button></form>
      </#if>
    </td>
  </tr>
  </#list>
</table>
<div>
  <form method="post" action="../syncSortIndex/${entityConfigID}/list" target="answer"><button>列表顺序同步为全局顺序</button></form>
  <a href="../add_fieldLink_show/${entityConfigID}">增加链接列</a> |
  <a href="../add_fieldCustom_show/${entityConfigID}">增加关联数据列</a>
</div>

<h3>按钮</h3>
<#assign buttons = entityBusiness.btnInfoSet>
<#assign buttonIds = buttons?map(b -> b.id)>
<table border="1" cellpadding="4">
  <tr><th>类型</th><th>名称</th><th>有效</th><th>脚本</th><th>图标</th><th>操作</th></tr>
  <#list buttons as btn>
  <#assign action = "../update_btnInfo/" + btn.id>
  <tr>
    <td>${btn.type}</td>
    <td><@c.one action=action name="name" value=btn.name!/></td>
    <td><@c.one action=action name="isValid" value=btn.isValid kind="bool"/></td>
    <td><@c.one action=action name="jScript" value=btn.jScript! kind="area"/></td>
    <td><@c.one action=action name="icon" value=btn.icon!/></td>
    <td>
      <@c.up action="../setOrderCode" header="buttonIndex" ids=buttonIds i=btn?index/>
      <form method="post" action="../delete_btnInfo/${btn.id}" target="answer"><button>删除</button></form>
    </td>
  </tr>
  </#list>
</table>
<p><a href="../add_btnInfo_show/${id}">增加按钮</a></p>

<h3>统计项</h3>
<div>列表显示统计：<@c.one action=ebAction name="isShowStatistics" value=entityBusiness.isShowStatistics kind="bool"/></div>
<#assign statistics = entityBusiness.statisticsInfoSet>
<#assign statisticsIds = statistics?map(s -> s.id)>
<table border="1" cellpadding="4">
  <tr><th>名称</th><th>函数</th><th>字段</th><th>有效</th><th>操作</th></tr>
  <#list statistics as s>
  <#assign action = "../update_statistics/" + s.id>
  <tr>
    <td><@c.one action=action name="name" value=s.name!/></td>
    <td>${s.funType}</td>
    <td><@c.one action=action name="fieldName" value=s.fieldName!/></td>
    <td><@c.one action=action name="isValid" value=s.isValid kind="bool"/></td>
    <td>
      <@c.up action="../setOrderCode" header="statisticsIndex" ids=statisticsIds i=s?index/>
      <form method="post" action="../delete_statistics/${s.id}" target="answer"><button>删除</button></form>
    </td>
  </tr>
  <#else>
  <tr><td colspan="5">没有统计项</td></tr>
  </#list>
</table>
<p><a href="../add_statistics_show/${id}">增加统计项</a></p>

<@c.answer/>
</body>
</html>
