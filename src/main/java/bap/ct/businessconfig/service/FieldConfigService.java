/*
 * Reads and orders the FieldConfig rows of one entity configuration for each page type, and saves
 * custom data fields. ConfigType picks both the column filter and the sort. Each type sorts by its
 * own order code and then by the global one, as built by orderProperty and orderBy. findShowFields
 * adds a filter on a boolean property named by PageShowType. findLinkFields and
 * findAddShowRelFields narrow results in memory after they are loaded.
 */
package bap.ct.businessconfig.service;

import bap.core.service.BaseService;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.businessconfig.domain.enums.ConfigType;
import bap.ct.businessconfig.domain.enums.PageShowType;
import bap.ct.scanentity.domain.FieldType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 字段信息配置服务：按配置类型（全局、列表、表单、条件）查询、排序字段配置，以及保存自定义数据字段。
 * <p>
 * 配置类型 list 涉及全部列（实体字段、链接列、自定义数据字段），其余类型只涉及绑定了字段的列
 * （ENTITY_FIELD 与 CUSTOM_ENTITY_FIELD）。
 */
@Service
public class FieldConfigService extends BaseService {

	/**
	 * 查询实体配置在指定配置类型下的字段配置，按该类型的排序号、再按全局排序号排列
	 */
	@SuppressWarnings("unchecked")
	public List<FieldConfig> findFieldConfigs(String entityConfigID, ConfigType type) {
		if (type == ConfigType.list) {
			return (List<FieldConfig>) baseDao.findByHql("from FieldConfig where entityConfigID = ?"
					+ orderBy(type), entityConfigID);
		}
		// Parameters bind in placeholder order: the id, then the two column types.
		return (List<FieldConfig>) baseDao.findByHql("from FieldConfig where entityConfigID = ?"
				+ " and (columnType = ? or columnType = ?)" + orderBy(type),
				entityConfigID, ColumnType.ENTITY_FIELD, ColumnType.CUSTOM_ENTITY_FIELD);
	}

	/**
	 * 查询实体配置的全部字段配置
	 */
	@SuppressWarnings("unchecked")
	public List<FieldConfig> findFieldConfigs(String entityConfigID) {
		return (List<FieldConfig>) baseDao.findByHql("from FieldConfig where entityConfigID = ? order by orderCode",
				entityConfigID);
	}

	/**
	 * 指定配置类型的页面是否需要初始化排序：该类型下的排序号尚全为0（从未在该页面排序过）
	 */
	public boolean isWhetherToInit(ConfigType type, String entityConfigID) {
		// Counts rows whose code for this type is non-zero; a row with a null code fails the SQL
		// comparison and so counts as unsorted. For aud the property is audOrderCode.
		String hql = "select count(*) from FieldConfig where entityConfigID = ? and " + orderProperty(type)
				+ " <> 0";
		if (type == ConfigType.list) {
			return baseDao.getCountByHql(hql, entityConfigID) == 0;
		}
		// Non-list types ignore link columns, so a sorted link column does not block
		// initialization of those pages.
		return baseDao.getCountByHql(hql + " and (columnType = ? or columnType = ?)",
				entityConfigID, ColumnType.ENTITY_FIELD, ColumnType.CUSTOM_ENTITY_FIELD) == 0;
	}

	/**
	 * 查询实体配置中一对一、多对一类型的实体字段配置（可作为自定义数据字段的根对象）
	 */
	@SuppressWarnings("unchecked")
	public List<FieldConfig> findToOneFieldConfigs(String entityConfigID) {
		// Only ENTITY_FIELD rows qualify, so a custom data field cannot serve as another field's
		// root.
		return (List<FieldConfig>) baseDao.findByHql("from FieldConfig where entityConfigID = ? and columnType = ?"
				+ " and (type = ? or type = ?) order by orderCode",
				entityConfigID, ColumnType.ENTITY_FIELD, FieldType.ManyToOne, FieldType.OneToOne);
	}

	/**
	 * 在一个事务中保存自定义数据字段，四个数组中下标相同的元素描述同一个自定义数据字段
	 * 
	 * @param prefixs
	 *            自定义字段信息前缀
	 * @param fieldIDs
	 *            字段信息ID
	 * @param fieldInfoDescs
	 *            字段描述
	 * @param fieldConfigIDs
	 *            根对象（一对一、多对一字段配置）的ID
	 * @return 保存后的字段配置
	 * @throws IllegalArgumentException
	 *             数组长度不一致
	 */
	@Transactional
	public List<FieldConfig> saveCustomFieldConfigs(String entityConfigID, String[] prefixs, String[] fieldIDs,
			String[] fieldInfoDescs, String[] fieldConfigIDs) {
		List<FieldConfig> fieldConfigs = new ArrayList<FieldConfig>();
		// A null fieldIDs array means there is nothing to save, and the other arrays are not
		// checked.
		if (fieldIDs == null) {
			return fieldConfigs;
		}
		int length = fieldIDs.length;
		// All lengths are checked before the first save, so a mismatch writes nothing; lengths of
		// 2, 2, 2 and 3 throw.
		if (prefixs == null || fieldInfoDescs == null || fieldConfigIDs == null || prefixs.length != length
				|| fieldInfoDescs.length != length || fieldConfigIDs.length != length) {
			throw new IllegalArgumentException("自定义数据字段的参数个数不一致");
		}
		for (int i = 0; i < length; i++) {
			// Element i of each array goes into one new configuration; rows are saved in array
			// order.
			FieldConfig fieldConfig = new FieldConfig(fieldIDs[i], entityConfigID, fieldInfoDescs[i], prefixs[i],
					fieldConfigIDs[i]);
			baseDao.save(fieldConfig);
			fieldConfigs.add(fieldConfig);
		}
		return fieldConfigs;
	}

	/**
	 * 查询指定展示属性（PageShowType 的名称即 FieldConfig 的布尔属性名）等于 value 的字段配置，
	 * 排序同 findFieldConfigs(entityConfigID, type)
	 */
	@SuppressWarnings("unchecked")
	public List<FieldConfig> findShowFields(String entityConfigID, ConfigType type, PageShowType showType,
			boolean value) {
		// The property name comes from the enum constant, such as isSearch, while value is bound
		// as a parameter.
		String hql = "from FieldConfig where entityConfigID = ? and " + showType.name() + " = ?";
		if (type == ConfigType.list) {
			return (List<FieldConfig>) baseDao.findByHql(hql + orderBy(type), entityConfigID, value);
		}
		// Parameters bind in placeholder order: the id, the value, then the two column types.
		return (List<FieldConfig>) baseDao.findByHql(hql + " and (columnType = ? or columnType = ?)" + orderBy(type),
				entityConfigID, value, ColumnType.ENTITY_FIELD, ColumnType.CUSTOM_ENTITY_FIELD);
	}

	/**
	 * 从字段配置中选出设为超链接的
	 */
	public List<FieldConfig> findLinkFields(List<FieldConfig> fields) {
		List<FieldConfig> links = new ArrayList<FieldConfig>();
		// A null input list gives an empty result.
		if (fields != null) {
			for (FieldConfig field : fields) {
				if (field.getIsLink()) {
					links.add(field);
				}
			}
		}
		return links;
	}

	/**
	 * findShowFields 结果中的关系型字段（类型不是 Base 的）
	 */
	public List<FieldConfig> findAddShowRelFields(String entityConfigID, ConfigType type, PageShowType showType,
			boolean value) {
		List<FieldConfig> relFields = new ArrayList<FieldConfig>();
		for (FieldConfig field : findShowFields(entityConfigID, type, showType, value)) {
			// Keeps each relation type, such as ManyToOne or OneToOne, and drops only Base fields.
			if (field.getType() != FieldType.Base) {
				relFields.add(field);
			}
		}
		return relFields;
	}

	/**
	 * 配置类型对应的排序属性：global 为 orderCode，其余为 &lt;type&gt;OrderCode
	 */
	private String orderProperty(ConfigType type) {
		// list gives listOrderCode, aud gives audOrderCode and qoga gives qogaOrderCode.
		return type == ConfigType.global ? "orderCode" : type.name() + "OrderCode";
	}

	/**
	 * 配置类型对应的排序语句：先按该类型的排序号，再按全局排序号
	 */
	private String orderBy(ConfigType type) {
		if (type == ConfigType.global) {
			return " order by orderCode";
		}
		// For aud this gives " order by audOrderCode, orderCode", so rows tied on the page code
		// fall back to the global order.
		return " order by " + orderProperty(type) + ", orderCode";
	}
}
