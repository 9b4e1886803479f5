<#--
  生成的 Service：一个实体的增删改查，经 BaseService 的 baseDao，查询条件与排序经 CTProcesser（格式同动态页）。
  模型（StaticPageController / WxStaticPageController）：servicePackageName、serviceName、entityPath、entityName、
  isAutoIncrementPK、entityBusiness（initWhere、initOrder、isDel/delType、pageStyle、有效的统计项）、
  add_showList、modify_showList、attachFieldInfos（微信端没有，此时附件字段取自表单字段）、BusinessConstants、version。
-->
<#assign eb = entityBusiness>
<#assign logicDel = eb.isDel && (eb.delType!0) != 0>
<#assign stats = eb.vaild_statisticsInfoList>
<#assign attachNames = []>
<#assign attachFields = []>
<#list (attachFieldInfos![]) + add_showList + modify_showList as f>
<#if f.fieldInfo?? && f.fieldInfo.isAttach && !attachNames?seq_contains(f.fieldInfo.name)>
<#assign attachNames = attachNames + [f.fieldInfo.name]>
<#assign attachFields = attachFields + [f]>
</#if>
</#list>
package ${servicePackageName};

import bap.core.ct.CTProcesser;
import bap.core.ct.WhereStatementWrapper;
import bap.core.formbean.Page;
import bap.core.service.BaseService;
import bap.plugins.upload.utils.UploadUtil;
import ${entityPath};

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ${(eb.description!entityName)?replace("*/", "*&#47;")}：${entityName} 的增删改查
 * <p>
 * 由代码生成器生成（版本 ${version}）。
 */
@Service
@Transactional
public class ${serviceName} extends BaseService {

	/** 配置的初始查询条件<#if logicDel>（含逻辑删除条件）</#if> */
	private static final String INIT_WHERE = <#if logicDel>CTProcesser.generateInitWhere4LogicDel("${eb.initWhere?j_string}")<#else>"${eb.initWhere?j_string}"</#if>;

	/** 配置的初始排序 */
	private static final String INIT_ORDER = "${(eb.initOrder!"")?j_string}";

	/** 统计语句，没有有效的统计项时为 null */
	private static final String STATISTICS_HQL = <#if stats?has_content>"select <#list stats as s>${s.funType}(${s.fieldName}) as ${s.name}<#sep>, </#list> from ${entityName}"<#else>null</#if>;

	/**
	 * 按页对象的查询条件（JSON，见 CTProcesser）与排序取得数据，<#if (eb.pageStyle!0) == 1>分页<#else>不分页</#if>
	 */
	@Transactional(readOnly = true)
	public Page findPage(Page page) {
		WhereStatementWrapper wrapper = CTProcesser.parseWhere2Wrapper(page.searchCondition, INIT_WHERE);
		page.searchCondition = wrapper.getStatement();
		page.orderCondition = CTProcesser.rewriteOrderStr(page.orderCondition, INIT_ORDER);
		page.total = baseDao.getCountByHql("select count(*) from ${entityName}" + page.getSearchCondition(), wrapper.getParams());
		if (page.total > 0) {
<#if (eb.pageStyle!0) == 1>
			page.data = baseDao.pageByHql("from ${entityName}" + page.getSearchCondition() + page.getOrderCondition(),
					page.getPage(), page.getPageSize(), wrapper.getParams());
<#else>
			page.data = baseDao.findByHql("from ${entityName}" + page.getSearchCondition() + page.getOrderCondition(),
					wrapper.getParams());
</#if>
		}
		return page;
	}

	/**
	 * 统计结果：[{"key":统计项名称,"val":值}]，查询条件同列表
	 */
	@Transactional(readOnly = true)
	public String statistics(Page page) {
		JSONArray result = new JSONArray();
		if (STATISTICS_HQL != null) {
			WhereStatementWrapper wrapper = CTProcesser.parseWhere2Wrapper(page.getSearchCondition(), INIT_WHERE);
			List<Map<String, Object>> rows = baseDao.findByHql2Map(STATISTICS_HQL + wrapper.getStatement(), wrapper.getParams());
			if (!rows.isEmpty()) {
				for (Map.Entry<String, Object> entry : rows.get(0).entrySet()) {
					result.put(new JSONObject().put("key", entry.getKey()).put("val", JSONObject.wrap(entry.getValue())));
				}
			}
		}
		return result.toString();
	}

	/**
	 * 页面传来的主键转为实体的主键类型
	 */
	public Serializable toKey(String id) {
		return <#if isAutoIncrementPK>Integer.valueOf(id)<#else>id</#if>;
	}

	@Transactional(readOnly = true)
	public ${entityName} get(String id) {
		return baseDao.get(${entityName}.class, toKey(id));
	}

	/**
	 * 按主键取得任一实体（关联字段用），主键为空时为 null
	 */
	@Transactional(readOnly = true)
	public <T> T getRelated(Class<T> cls, String id) {
		if (id == null || id.trim().isEmpty()) {
			return null;
		}
		Class<?> idType = baseDao.getSessionFactory().getClassMetadata(cls).getIdentifierType().getReturnedClass();
		return baseDao.get(cls, Integer.class.equals(idType) ? (Serializable) Integer.valueOf(id.trim()) : id.trim());
	}

	/**
	 * 关联字段的可选值
	 */
	@Transactional(readOnly = true)
	public List<?> findByHql(String hql, Object... values) {
		return baseDao.findByHql(hql, values);
	}

	/**
	 * 保存新记录，并记录各附件字段的文件
	 * 
	 * @param attachments 附件字段名 → 文件id
	 */
	public ${entityName} save(${entityName} entity, Map<String, String[]> attachments) {
		baseDao.save(entity);
		for (Map.Entry<String, String[]> entry : attachments.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length > 0) {
				UploadUtil.saveAttachRelation(${entityName}.class, entry.getKey(), entity.getId(), entry.getValue());
			}
		}
		return entity;
	}

	/**
	 * 更新记录，并替换各附件字段的文件
	 */
	public ${entityName} update(${entityName} entity, Map<String, String[]> attachments) {
		for (Map.Entry<String, String[]> entry : attachments.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length > 0) {
				UploadUtil.updateAttachmentRow(${entityName}.class, entry.getKey(), entity.getId(), entry.getValue());
			}
		}
		baseDao.update(entity);
		return entity;
	}

	/**
	 * <#if logicDel>逻辑删除（${BusinessConstants.LOGIC_DELETE_FIELD} = ${BusinessConstants.LOGIC_DELETED}）<#else>物理删除，并删除附件字段的附件行</#if>
	 * 
	 * @return 是否全部删除
	 */
	public boolean delete(String[] ids) {
		Serializable[] keys = new Serializable[ids.length];
		for (int i = 0; i < ids.length; i++) {
			keys[i] = toKey(ids[i]);
		}
<#if logicDel>
		int count = 0;
		for (Serializable key : keys) {
			count += baseDao.execNoResultHql("update ${entityName} set ${BusinessConstants.LOGIC_DELETE_FIELD} = ${BusinessConstants.LOGIC_DELETED} where id = ?", key);
		}
		return count == keys.length;
<#else>
<#list attachFields as f>
		UploadUtil.deleteAttachmentRow(ids, ${entityName}.class, "${f.fieldInfo.name}", ${(f.uploadConfig?? && f.uploadConfig.isDeleteFile)?c});
</#list>
		return baseDao.delete(${entityName}.class, keys) == keys.length;
</#if>
	}
}
