<#--
  Data migration script: one INSERT per row of every list DataMigrationService puts, in an order
  that satisfies the foreign keys (a list's own order is kept: the field configs come before the
  custom data fields that refer to them). Enum columns hold ordinals, except GlobalConfig's key
  (its name); strings are quoted with '' for a quote; booleans are TRUE/FALSE.
-->
<#-- a value as an SQL literal; a null value arrives as the default [] -->
<#function v x=[]>
  <#if x?is_sequence><#return "NULL"></#if>
  <#if x?is_boolean || x?is_number><#return x?c></#if>
  <#return "'" + x?replace("'", "''") + "'">
</#function>
<#-- an enum stored as its ordinal -->
<#function e x=[]>
  <#if x?is_sequence><#return "NULL"></#if>
  <#return x.ordinal()?c>
</#function>
-- global configs
<#list globalConfigList as o>
INSERT INTO ct_global_config (configkey, value) VALUES (${v(o.key.name())}, ${v(o.value)});
</#list>
-- entity infos
<#list entityInfoSet as o>
INSERT INTO ct_entity_info (id, name, path, description, isdelete, isarchive, isrcsentity, createtime, from_mac) VALUES (${v(o.id)}, ${v(o.name)}, ${v(o.path)}, ${v(o.description)}, ${v(o.isDelete)}, ${v(o.isArchive)}, ${v(o.isRcsEntity)}, ${v(o.createTime)}, ${v(o.fromMac)});
</#list>
-- field infos
<#list fieldInfos as o>
INSERT INTO ct_field_info (id, name, description, type, relaentityid, ismappedby, datatype, isempty, isdelete, length, isattach, isaudit, initorder, entityid) VALUES (${v(o.id)}, ${v(o.name)}, ${v(o.description)}, ${e(o.type)}, ${v(o.relaEntityID)}, ${v(o.isMappedBy)}, ${v(o.dataType)}, ${v(o.isEmpty)}, ${v(o.isDelete)}, ${v(o.length)}, ${v(o.isAttach)}, ${v(o.isAudit)}, ${v(o.initOrder)}, ${v(o.entityID)});
</#list>
-- entity businesses
<#list entityBusinessList as o>
INSERT INTO ct_entity_business (id, processtype, description, createtime, isdelete, initwhere, initOrder, isadd, isupdate, isdel, deltype, isdetail, isexportexcel, isrefresh, isfirstload, pagestyle, pagenum, tablewidth, entitybusinesscode, isshowcheckbox, isshowsearch, isshowgroup, isshoworder, isshowstatistics, searchtype, isquerycasesens) VALUES (${v(o.id)}, ${v(o.processType)}, ${v(o.description)}, ${v(o.createTime)}, ${v(o.isDelete)}, ${v(o.initWhere)}, ${v(o.initOrder)}, ${v(o.isAdd)}, ${v(o.isUpdate)}, ${v(o.isDel)}, ${v(o.delType)}, ${v(o.isDetail)}, ${v(o.isExportExcel)}, ${v(o.isRefresh)}, ${v(o.isFirstLoad)}, ${v(o.pageStyle)}, ${v(o.pageNum)}, ${v(o.tableWidth)}, ${v(o.entityBusinessCode)}, ${v(o.isShowCheckBox)}, ${v(o.isShowSearch)}, ${v(o.isShowGroup)}, ${v(o.isShowOrder)}, ${v(o.isShowStatistics)}, ${v(o.searchType)}, ${v(o.isQueryCaseSens)});
</#list>
-- paths
<#list pathInfoList as o>
INSERT INTO ct_path_info (id, path, description, isstatic, type, entitybusinessid) VALUES (${v(o.id)}, ${v(o.path)}, ${v(o.description)}, ${v(o.isStatic)}, ${e(o.type)}, ${v(o.entityBusinessID)});
</#list>
-- buttons
<#list btnInfoList as o>
INSERT INTO ct_btn_info (id, type, isvalid, name, jscript, ordercode, icotype, icon, entitybusinessid) VALUES (${v(o.id)}, ${e(o.type)}, ${v(o.isValid)}, ${v(o.name)}, ${v(o.jScript)}, ${v(o.orderCode)}, ${v(o.icoType)}, ${v(o.icon)}, ${v(o.entityBusinessID)});
</#list>
-- statistics
<#list statisticsInfoList as o>
INSERT INTO ct_statistics_info (id, name, funtype, fieldname, isvalid, ordercode, entitybusinessid) VALUES (${v(o.id)}, ${v(o.name)}, ${e(o.funType)}, ${v(o.fieldName)}, ${v(o.isValid)}, ${v(o.orderCode)}, ${v(o.entityBusinessID)});
</#list>
-- css and js
<#list cssJsInfoList as o>
INSERT INTO ct_cssjs_info (id, cssjs, entitybusinessid) VALUES (${v(o.id)}, ${v(o.cssJs)}, ${v(o.entityBusinessID)});
</#list>
-- entity configs
<#list entityConfigSet as o>
INSERT INTO ct_entity_config (id, entitybusinessid, entityid) VALUES (${v(o.id)}, ${v(o.entityBusinessID)}, ${v(o.entityID)});
</#list>
-- field configs
<#list fieldConfigList as o>
INSERT INTO ct_field_config (id, fieldid, type, ismappedby, entityconfigid, relaentityconfigid, description, islistshow, listshowtype, isaddshow, isupdateshow, isdetailshow, ordercode, listordercode, audordercode, qogaordercode, listshowwidth, listalign, wordcount, formfieldtype, issearch, isintervalsearch, isfuzzysearch, isgroupby, isaggregate, isorderby, colvalue, isbr, columntype, islink, linkjs, isdatefield, listdatepattern, auddatepattern, customfieldprefix, customfieldparentid, initwhere, initOrder, isaddhidden, isupdatehidden, isaddro, isupdatero, defaultvalue, customcontrolhtml) VALUES (${v(o.id)}, ${v(o.fieldID)}, ${e(o.type)}, ${v(o.isMappedBy)}, ${v(o.entityConfigID)}, ${v(o.relaEntityConfigID)}, ${v(o.description)}, ${v(o.isListShow)}, ${v(o.listShowType)}, ${v(o.isAddShow)}, ${v(o.isUpdateShow)}, ${v(o.isDetailShow)}, ${v(o.orderCode)}, ${v(o.listOrderCode)}, ${v(o.audOrderCode)}, ${v(o.qogaOrderCode)}, ${v(o.listShowWidth)}, ${e(o.listAlign)}, ${v(o.wordCount)}, ${e(o.formFieldType)}, ${v(o.isSearch)}, ${v(o.isIntervalSearch)}, ${v(o.isFuzzySearch)}, ${v(o.isGroupBy)}, ${v(o.isAggregate)}, ${v(o.isOrderBy)}, ${v(o.colValue)}, ${v(o.isBR)}, ${e(o.columnType)}, ${v(o.isLink)}, ${v(o.linkJS)}, ${v(o.isDateField)}, ${v(o.listDatePattern)}, ${v(o.audDatePattern)}, ${v(o.customFieldPrefix)}, ${v(o.customFieldParentID)}, ${v(o.initWhere)}, ${v(o.initOrder)}, ${v(o.isAddHidden)}, ${v(o.isUpdateHidden)}, ${v(o.isAddRO)}, ${v(o.isUpdateRO)}, ${v(o.defaultValue)}, ${v(o.customControlHtml)});
</#list>
-- upload configs
<#list uploadConfigList as o>
INSERT INTO ct_upload_config (id, isdeletefile, fieldconfigid) VALUES (${v(o.id)}, ${v(o.isDeleteFile)}, ${v(o.fieldConfigID)});
</#list>
-- validation rules
<#list validationRuleList as o>
INSERT INTO ct_validation_rule (id, isactived, type, content, fieldconfigid) VALUES (${v(o.id)}, ${v(o.isActived)}, ${v(o.type)}, ${v(o.content)}, ${v(o.fieldConfigID)});
</#list>
