/*
 * Builds and maintains entity-business configuration trees through baseDao. resolveEntity creates
 * a new tree for a scanned entity. The three find*List methods compare an entity configuration's
 * ENTITY_FIELD rows with the entity's live FieldInfo rows, syncEntity applies that comparison, and
 * copy duplicates a whole tree under a new code. buildFieldConfig and saveFieldConfig are used as
 * a pair both at creation and during sync: the first builds an unsaved FieldConfig that carries
 * its FieldInfo, and the second saves it together with its related entity configuration, upload
 * configuration and OrgSelConfig. Children point at parents by string ID, which exists only once
 * the parent is saved, so each method saves a parent before the rows that reference it.
 */
package bap.ct.businessconfig.service;

import bap.core.service.BaseService;
import bap.ct.businessconfig.domain.BtnInfo;
import bap.ct.businessconfig.domain.CssJsInfo;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.OrgSelConfig;
import bap.ct.businessconfig.domain.PathInfo;
import bap.ct.businessconfig.domain.StatisticsInfo;
import bap.ct.businessconfig.domain.UploadConfig;
import bap.ct.businessconfig.domain.ValidationRule;
import bap.ct.businessconfig.domain.enums.ButtonType;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.businessconfig.domain.enums.FormFieldType;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.domain.FieldInfo;
import bap.ct.scanentity.domain.FieldType;
import bap.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 实体业务配置服务：查找实体业务配置，为扫描到的实体新建业务配置，
 * 将业务配置与实体的最新字段信息同步，以及克隆业务配置。
 */
@Service
public class BusinessConfigService extends BaseService {

	/** 修改链接列的描述 */
	private static final String UPDATE_LINK_DESC = "修改";
	/** 增加按钮的名称 */
	private static final String ADD_BTN_NAME = "增加";
	/** 删除按钮的名称 */
	private static final String DELETE_BTN_NAME = "删除";
	/** 克隆时业务代号的后缀 */
	private static final String COPY_SUFFIX = "_copy";
	/** 日期字段的数据类型名称 */
	private static final String DATE_TYPE = "Date";

	/**
	 * 按主键取得未删除的实体业务配置
	 * 
	 * @return 不存在或已放入回收站时为 null
	 */
	public EntityBusiness findById(String id) {
		// An empty id returns null without running a query.
		if (StringUtil.isEmpty(id)) {
			return null;
		}
		return baseDao.getUniqueByPks(EntityBusiness.class, new String[] {"id", "isDelete"},
				new Object[] {id, false});
	}

	/**
	 * 按业务代号取得未删除的实体业务配置，代号按小写存储，故先转为小写再比较
	 * 
	 * @return 不存在或已放入回收站时为 null
	 */
	public EntityBusiness findByCode(String code) {
		// Empty input returns here, before toLowerCase, so null never reaches that call.
		if (StringUtil.isEmpty(code)) {
			return null;
		}
		return baseDao.getUniqueByPks(EntityBusiness.class, new String[] {"entityBusinessCode", "isDelete"},
				new Object[] {code.toLowerCase(), false});
	}

	/**
	 * 为指定的实体信息新建一个实体业务配置：业务配置、实体配置、每个字段的字段配置（关系型字段另有关联实体配置）、
	 * 修改链接列、增加与删除按钮、css/js 引用信息、附件字段的上传配置以及组织机构字段的选择控件配置，
	 * 全部在一个事务中保存。
	 * 
	 * @param entityInfoID
	 *            实体信息ID
	 * @return 保存后的实体业务配置
	 * @throws IllegalArgumentException
	 *             实体信息不存在或已删除
	 */
	@Transactional
	public EntityBusiness resolveEntity(String entityInfoID) {
		// A missing or logically deleted entity aborts before anything is written, so no partial
		// tree is left behind.
		EntityInfo entityInfo = baseDao.get(EntityInfo.class, entityInfoID);
		if (entityInfo == null || entityInfo.getIsDelete()) {
			throw new IllegalArgumentException("实体信息不存在或已被删除：" + entityInfoID);
		}

		// 实体业务配置
		EntityBusiness business = new EntityBusiness();
		// Falls back to the entity name: an entity named Order with no description gets the
		// description Order.
		business.setDescription(StringUtil.isEmpty(entityInfo.getDescription()) ? entityInfo.getName()
				: entityInfo.getDescription());
		// The code is the lowercased entity name, made unique against every existing business:
		// Order becomes order, or order_1 if order is taken.
		business.setEntityBusinessCode(uniqueCode(entityInfo.getName().toLowerCase()));
		// Saved before any child so its id can be written into their entityBusinessID keys.
		baseDao.save(business);
		String businessID = business.getId();

		// 实体配置
		EntityConfig entityConfig = new EntityConfig(businessID, entityInfo.getId());
		baseDao.save(entityConfig);
		String entityConfigID = entityConfig.getId();
		// Attaches the saved configuration to the returned business so callers can reach it from
		// the result.
		business.setEntityConfig(entityConfig);

		// 字段配置，按初始化顺序编排全局排序号
		int orderCode = 0;
		// Fields get consecutive global order codes from 0, in initOrder then name order, and each
		// is saved along with its related rows.
		for (FieldInfo fieldInfo : findLiveFieldInfos(entityInfo.getId())) {
			saveFieldConfig(buildFieldConfig(fieldInfo, entityConfigID, orderCode++));
		}

		// 修改链接列，排在所有字段之后
		FieldConfig updateLink = new FieldConfig(entityConfigID, UPDATE_LINK_DESC, 0, ColumnType.UPDATE_LINK,
				true, null, null);
		// The update link takes the code after the last field: with three fields holding 0, 1 and
		// 2, the link gets 3; with no fields it gets 0.
		updateLink.setOrderCode(orderCode);
		baseDao.save(updateLink);

		// 增加与删除按钮
		baseDao.save(new BtnInfo(ButtonType.ADD_BTN, true, ADD_BTN_NAME, "", 0, businessID));
		// Only add and delete buttons are created here; no export, refresh or custom button rows
		// are made.
		baseDao.save(new BtnInfo(ButtonType.DELETE_BTN, true, DELETE_BTN_NAME, "", 1, businessID));

		// css与js引用信息
		baseDao.save(new CssJsInfo(businessID));

		return business;
	}

	/**
	 * 实体配置与其实体的字段信息是否不一致（有待删除、待增加或待更新的字段配置）
	 */
	@Transactional(readOnly = true)
	public boolean isNeedToBeSync(EntityConfig entityConfig) {
		// A null configuration counts as in sync. The checks short-circuit, so the add and update
		// queries run only while the earlier lists are empty.
		if (entityConfig == null) {
			return false;
		}
		return !findDeleteList(entityConfig).isEmpty() || !findAddList(entityConfig).isEmpty()
				|| !findUpdateList(entityConfig).isEmpty();
	}

	/**
	 * 待删除的字段配置：实体字段类型的字段配置中，对应字段信息已不存在或已被逻辑删除的
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List<FieldConfig> findDeleteList(EntityConfig entityConfig) {
		// Null input gives an empty mutable list rather than null.
		if (entityConfig == null) {
			return new ArrayList<FieldConfig>();
		}
		// Only ENTITY_FIELD rows are candidates, so link columns and custom data fields are never
		// removed by sync; a row whose fieldID is null is always listed.
		return (List<FieldConfig>) baseDao.findByHql("from FieldConfig fc where fc.entityConfigID = ?"
				+ " and fc.columnType = ? and (fc.fieldID is null or not exists (select fi.id from FieldInfo fi"
				+ " where fi.id = fc.fieldID and fi.isDelete = false)) order by fc.orderCode",
				entityConfig.getId(), ColumnType.ENTITY_FIELD);
	}

	/**
	 * 待增加的字段配置：实体中尚无字段配置的有效字段，按新建业务时的规则构建，未保存；
	 * 全局排序号接在现有字段配置之后
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List<FieldConfig> findAddList(EntityConfig entityConfig) {
		List<FieldConfig> addList = new ArrayList<FieldConfig>();
		if (entityConfig == null) {
			return addList;
		}
		String entityConfigID = entityConfig.getId();
		// A live field counts as missing only if no ENTITY_FIELD row of this configuration points
		// at it. The ordering matches findLiveFieldInfos, so sync numbers new fields the same way
		// creation does.
		List<FieldInfo> fieldInfos = (List<FieldInfo>) baseDao.findByHql("from FieldInfo fi where fi.entityID = ?"
				+ " and fi.isDelete = false and not exists (select fc.id from FieldConfig fc"
				+ " where fc.entityConfigID = ? and fc.columnType = ? and fc.fieldID = fi.id)"
				+ " order by fi.initOrder, fi.name",
				entityConfig.getEntityID(), entityConfigID, ColumnType.ENTITY_FIELD);
		// Returning early skips the max query when nothing is missing.
		if (fieldInfos.isEmpty()) {
			return addList;
		}
		// The max covers every row of the configuration, links and custom fields included, so new
		// codes follow all of them.
		List<?> max = baseDao.findByHql("select max(fc.orderCode) from FieldConfig fc where fc.entityConfigID = ?",
				entityConfigID);
		// An aggregate over no rows comes back as a single null, which starts numbering at 0.
		// Otherwise numbering starts one past the max: a max of 5 gives 6 and 7 to two new fields.
		int orderCode = max.isEmpty() || max.get(0) == null ? 0 : ((Number) max.get(0)).intValue() + 1;
		for (FieldInfo fieldInfo : fieldInfos) {
			// The configurations are built but not saved; syncEntity saves them through
			// saveFieldConfig.
			addList.add(buildFieldConfig(fieldInfo, entityConfigID, orderCode++));
		}
		return addList;
	}

	/**
	 * 待更新的字段配置：对应字段信息有效，但字段类型或是否被映射一方已与字段配置不一致的。
	 * 每项为 {"old": 现有字段配置, "new": 按字段信息重新构建的字段配置（未保存，保留原有各排序号）}
	 */
	@Transactional(readOnly = true)
	public List<Map<String, FieldConfig>> findUpdateList(EntityConfig entityConfig) {
		List<Map<String, FieldConfig>> updateList = new ArrayList<Map<String, FieldConfig>>();
		if (entityConfig == null) {
			return updateList;
		}
		// Pairs each ENTITY_FIELD row with its live FieldInfo; rows whose field is gone or deleted
		// are left to findDeleteList.
		List<?> rows = baseDao.findByHql("select fc, fi from FieldConfig fc, FieldInfo fi"
				+ " where fc.fieldID = fi.id and fc.entityConfigID = ? and fc.columnType = ?"
				+ " and fi.isDelete = false order by fc.orderCode",
				entityConfig.getId(), ColumnType.ENTITY_FIELD);
		for (Object row : rows) {
			Object[] pair = (Object[]) row;
			FieldConfig oldConfig = (FieldConfig) pair[0];
			FieldInfo fieldInfo = (FieldInfo) pair[1];
			// Only a change of type or isMappedBy triggers a rebuild; other FieldInfo changes,
			// such as description or dataType, are not compared here.
			if (oldConfig.getType() == fieldInfo.getType()
					&& oldConfig.getIsMappedBy() == fieldInfo.getIsMappedBy()) {
				continue;
			}
			// The rebuilt configuration keeps the old global order code, with null read as 0, and
			// the next three lines carry over the list, aud and qoga codes. Every other setting
			// comes fresh from buildFieldConfig.
			FieldConfig newConfig = buildFieldConfig(fieldInfo, oldConfig.getEntityConfigID(),
					oldConfig.getOrderCode() == null ? 0 : oldConfig.getOrderCode());
			newConfig.setListOrderCode(oldConfig.getListOrderCode());
			newConfig.setAudOrderCode(oldConfig.getAudOrderCode());
			newConfig.setQogaOrderCode(oldConfig.getQogaOrderCode());
			// LinkedHashMap keeps old before new; syncEntity reads both entries by key.
			Map<String, FieldConfig> map = new LinkedHashMap<String, FieldConfig>();
			map.put("old", oldConfig);
			map.put("new", newConfig);
			updateList.add(map);
		}
		return updateList;
	}

	/**
	 * 在一个事务中同步实体配置：删除待删除的字段配置，保存待增加的字段配置（连同关联实体配置、上传配置和选择控件配置），
	 * 以重新构建的字段配置替换待更新的字段配置。
	 * 
	 * @return 1 表示同步中止（实体配置或其实体不存在，或实体已被删除），未做任何修改；0 表示同步完成
	 */
	@Transactional
	public int syncEntity(String entityConfigID) {
		EntityConfig entityConfig = baseDao.get(EntityConfig.class, entityConfigID);
		if (entityConfig == null) {
			return 1;
		}
		EntityInfo entityInfo = baseDao.get(EntityInfo.class, entityConfig.getEntityID());
		if (entityInfo == null || entityInfo.getIsDelete()) {
			return 1;
		}

		// All three lists are computed before any write, so the deletions below cannot change
		// which fields count as missing or which order codes they get.
		List<FieldConfig> deleteList = findDeleteList(entityConfig);
		List<FieldConfig> addList = findAddList(entityConfig);
		List<Map<String, FieldConfig>> updateList = findUpdateList(entityConfig);

		for (FieldConfig fieldConfig : deleteList) {
			baseDao.delete(FieldConfig.class, fieldConfig.getId());
		}
		// New configurations go through saveFieldConfig, so related entity configurations, upload
		// configurations and OrgSelConfig rows are created just as in resolveEntity.
		for (FieldConfig fieldConfig : addList) {
			saveFieldConfig(fieldConfig);
		}
		for (Map<String, FieldConfig> pair : updateList) {
			// An update is a delete followed by an insert, so the rebuilt configuration gets a new
			// id rather than reusing the old one.
			baseDao.delete(FieldConfig.class, pair.get("old").getId());
			saveFieldConfig(pair.get("new"));
		}
		return 0;
	}

	/**
	 * 克隆指定的实体业务配置：业务配置（新的唯一代号，创建时间为当前时间）、实体配置、全部字段配置
	 * （关联实体配置一并克隆，自定义数据字段的根对象指向克隆后的字段配置）、按钮、统计项、路径、css/js 引用信息，
	 * 以及各字段的上传配置、选择控件配置和验证规则，全部在一个事务中保存。
	 * 
	 * @return 克隆出的实体业务配置
	 * @throws IllegalArgumentException
	 *             实体业务配置不存在
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public EntityBusiness copy(String entityBusinessID) {
		// The proxy is unwrapped first so clone copies the real entity class rather than the
		// proxy; unproxy passes null through, which reaches the check below.
		EntityBusiness source = unproxy(baseDao.get(EntityBusiness.class, entityBusinessID));
		if (source == null) {
			throw new IllegalArgumentException("实体业务配置不存在：" + entityBusinessID);
		}

		// 实体业务配置
		EntityBusiness business = source.clone();
		// Clearing the id makes save insert a new row instead of writing over the source.
		business.setId(null);
		// A source code of order becomes order_copy, or order_copy_1 if that is already taken.
		business.setEntityBusinessCode(uniqueCode(source.getEntityBusinessCode() + COPY_SUFFIX));
		business.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Cleared here and set below to the first cloned entity configuration, so the copy never
		// refers to the source's configuration.
		business.setEntityConfig(null);
		baseDao.save(business);
		String businessID = business.getId();

		// 实体配置及其字段配置
		List<EntityConfig> entityConfigs = (List<EntityConfig>) baseDao.findByHql(
				"from EntityConfig where entityBusinessID = ?", entityBusinessID);
		// This matches only configurations whose entityBusinessID is the source business.
		// Related-entity configurations saved with a null business id are cloned per field inside
		// copyFieldConfig instead.
		for (EntityConfig sourceConfig : entityConfigs) {
			EntityConfig entityConfig = unproxy(sourceConfig).clone();
			entityConfig.setId(null);
			entityConfig.setEntityBusinessID(businessID);
			entityConfig.setEntityBusiness(business);
			baseDao.save(entityConfig);
			// When the source has several entity configurations, the first one in query order
			// becomes the copy's main configuration.
			if (business.getEntityConfig() == null) {
				business.setEntityConfig(entityConfig);
			}
			// Passes the source configuration's id so field configurations are read from the
			// source and written under the clone.
			copyFieldConfigs(sourceConfig.getId(), entityConfig);
		}

		// 按钮
		for (Object o : baseDao.findByHql("from BtnInfo where entityBusinessID = ?", entityBusinessID)) {
			BtnInfo btnInfo = unproxy((BtnInfo) o).clone();
			btnInfo.setId(null);
			btnInfo.setEntityBusinessID(businessID);
			btnInfo.setEntityBusiness(business);
			baseDao.save(btnInfo);
		}
		// 统计项
		for (Object o : baseDao.findByHql("from StatisticsInfo where entityBusinessID = ?",
				entityBusinessID)) {
			StatisticsInfo statisticsInfo = unproxy((StatisticsInfo) o).clone();
			statisticsInfo.setId(null);
			statisticsInfo.setEntityBusinessID(businessID);
			statisticsInfo.setEntityBusiness(business);
			baseDao.save(statisticsInfo);
		}
		// 路径
		for (Object o : baseDao.findByHql("from PathInfo where entityBusinessID = ?", entityBusinessID)) {
			PathInfo pathInfo = unproxy((PathInfo) o).clone();
			pathInfo.setId(null);
			pathInfo.setEntityBusinessID(businessID);
			pathInfo.setEntityBusiness(business);
			baseDao.save(pathInfo);
		}
		// css与js引用信息
		for (Object o : baseDao.findByHql("from CssJsInfo where entityBusinessID = ?", entityBusinessID)) {
			CssJsInfo cssJsInfo = unproxy((CssJsInfo) o).clone();
			cssJsInfo.setId(null);
			cssJsInfo.setEntityBusinessID(businessID);
			cssJsInfo.setEntityBusiness(business);
			baseDao.save(cssJsInfo);
		}
		return business;
	}

	/**
	 * 将源实体配置的全部字段配置克隆到新的实体配置下。先克隆非自定义数据字段，
	 * 再克隆自定义数据字段，使其根对象ID指向克隆后的字段配置（根对象不在本实体配置中时保留原ID）。
	 */
	@SuppressWarnings("unchecked")
	private void copyFieldConfigs(String sourceEntityConfigID, EntityConfig entityConfig) {
		// Ordered by global order code so the clones are inserted in the same order as the source.
		List<FieldConfig> sourceFields = (List<FieldConfig>) baseDao.findByHql(
				"from FieldConfig where entityConfigID = ? order by orderCode", sourceEntityConfigID);
		// 源字段配置ID -> 克隆后的字段配置
		Map<String, FieldConfig> copied = new HashMap<String, FieldConfig>();
		// 源关联实体配置ID -> 克隆后的关联实体配置
		Map<String, EntityConfig> copiedRela = new HashMap<String, EntityConfig>();
		List<FieldConfig> customFields = new ArrayList<FieldConfig>();
		// The first pass copies every field without a parent, including every possible root.
		// Custom fields wait for the second pass so that their parent's clone is already in
		// copied.
		for (FieldConfig sourceField : sourceFields) {
			if (StringUtil.isEmpty(sourceField.getCustomFieldParentID())) {
				copied.put(sourceField.getId(), copyFieldConfig(unproxy(sourceField), entityConfig, copiedRela, copied));
			} else {
				customFields.add(sourceField);
			}
		}
		for (FieldConfig sourceField : customFields) {
			copied.put(sourceField.getId(), copyFieldConfig(unproxy(sourceField), entityConfig, copiedRela, copied));
		}
	}

	/**
	 * 克隆并保存一个字段配置及其上传配置、选择控件配置和验证规则
	 */
	private FieldConfig copyFieldConfig(FieldConfig sourceField, EntityConfig entityConfig,
			Map<String, EntityConfig> copiedRela, Map<String, FieldConfig> copied) {
		// Child rows are looked up later by this source id, after the clone has been given its own
		// id.
		String sourceID = sourceField.getId();
		FieldConfig fieldConfig = sourceField.clone();
		fieldConfig.setId(null);
		fieldConfig.setEntityConfigID(entityConfig.getId());
		fieldConfig.setEntityConfig(entityConfig);

		// 关联实体配置随字段配置级联删除，故每个克隆的字段配置需要自己的关联实体配置
		String relaID = sourceField.getRelaEntityConfigID();
		if (!StringUtil.isEmpty(relaID)) {
			// copiedRela is created per entity configuration, so two fields of one configuration
			// that name the same related configuration share a single clone.
			EntityConfig relaConfig = copiedRela.get(relaID);
			if (relaConfig == null) {
				// If the source related configuration no longer exists, nothing is cloned and the
				// field keeps the source's related configuration ID from clone.
				EntityConfig sourceRela = unproxy(baseDao.get(EntityConfig.class, relaID));
				if (sourceRela != null) {
					// The clone keeps the source's entityBusinessID (null for those made by
					// saveFieldConfig) and its entityID; EntityConfig.clone drops its field list.
					relaConfig = sourceRela.clone();
					relaConfig.setId(null);
					baseDao.save(relaConfig);
					copiedRela.put(relaID, relaConfig);
				}
			}
			if (relaConfig != null) {
				fieldConfig.setRelaEntityConfigID(relaConfig.getId());
				fieldConfig.setRelaEntityConfig(relaConfig);
			}
		}

		// 自定义数据字段的根对象
		FieldConfig parent = copied.get(sourceField.getCustomFieldParentID());
		if (parent != null) {
			fieldConfig.setCustomFieldParentID(parent.getId());
			fieldConfig.setCustomFieldParent(parent);
		}
		// Saved before its children so that fieldConfigID below holds the new row's id.
		baseDao.save(fieldConfig);
		String fieldConfigID = fieldConfig.getId();

		// Upload configurations, OrgSelConfig rows and validation rules of the source field are
		// each cloned and pointed at the new field configuration.
		for (Object o : baseDao.findByHql("from UploadConfig where fieldConfigID = ?", sourceID)) {
			UploadConfig uploadConfig = unproxy((UploadConfig) o).clone();
			uploadConfig.setId(null);
			uploadConfig.setFieldConfigID(fieldConfigID);
			uploadConfig.setFieldConfig(fieldConfig);
			baseDao.save(uploadConfig);
		}
		for (Object o : baseDao.findByHql("from OrgSelConfig where fieldConfigID = ?", sourceID)) {
			OrgSelConfig orgSelConfig = unproxy((OrgSelConfig) o).clone();
			orgSelConfig.setId(null);
			orgSelConfig.setFieldConfigID(fieldConfigID);
			orgSelConfig.setFieldConfig(fieldConfig);
			baseDao.save(orgSelConfig);
		}
		for (Object o : baseDao.findByHql("from ValidationRule where fieldConfigID = ?", sourceID)) {
			ValidationRule validationRule = unproxy((ValidationRule) o).clone();
			validationRule.setId(null);
			validationRule.setFieldConfigID(fieldConfigID);
			validationRule.setFieldConfig(fieldConfig);
			baseDao.save(validationRule);
		}
		return fieldConfig;
	}

	/**
	 * 按字段信息构建一个字段配置（未保存）。关系型字段的关联实体配置在保存时创建；
	 * 日期型基础字段使用日期控件，附件字段使用上传控件。
	 */
	private FieldConfig buildFieldConfig(FieldInfo fieldInfo, String entityConfigID, int orderCode) {
		// Falls back to the field name when the field has no description.
		String description = StringUtil.isEmpty(fieldInfo.getDescription()) ? fieldInfo.getName()
				: fieldInfo.getDescription();
		FieldConfig fieldConfig = new FieldConfig(fieldInfo.getId(), fieldInfo.getType(), entityConfigID, null,
				description, fieldInfo.getIsMappedBy());
		fieldConfig.setOrderCode(orderCode);
		// The attached FieldInfo is what saveFieldConfig reads for type, relation and attachment
		// flags.
		fieldConfig.setFieldInfo(fieldInfo);
		if (fieldInfo.getType() == FieldType.Base && DATE_TYPE.equals(fieldInfo.getDataType())) {
			fieldConfig.setFormFieldType(FormFieldType.date);
		}
		// This runs after the date check, so an attached Date field ends up with upload, not date.
		if (fieldInfo.getIsAttach()) {
			fieldConfig.setFormFieldType(FormFieldType.upload);
		}
		return fieldConfig;
	}

	/**
	 * 保存由 buildFieldConfig 构建的字段配置：关系型字段先保存其关联实体的实体配置，
	 * 附件字段另存上传配置，组织机构字段（部门、用户、角色）另存选择控件配置。
	 */
	private void saveFieldConfig(FieldConfig fieldConfig) {
		// Requires a configuration built by buildFieldConfig; without an attached FieldInfo the
		// next line fails.
		FieldInfo fieldInfo = fieldConfig.getFieldInfo();
		if (fieldInfo.getType() != FieldType.Base) {
			// Non-Base fields get a fresh related entity configuration with no business id, saved
			// first so its id can be stored on the field configuration.
			EntityConfig relaConfig = new EntityConfig(null, fieldInfo.getRelaEntityID());
			baseDao.save(relaConfig);
			fieldConfig.setRelaEntityConfigID(relaConfig.getId());
			fieldConfig.setRelaEntityConfig(relaConfig);
		}
		baseDao.save(fieldConfig);
		if (fieldInfo.getIsAttach()) {
			// Needs the field configuration's id, so it comes after the save above; isDeleteFile
			// keeps its default of true.
			baseDao.save(new UploadConfig(fieldConfig.getId()));
		}
		// 只有关系型字段可能是组织机构字段；关联实体缺失时 isDUR 无法判断，视为非组织机构字段
		if (fieldInfo.getType() != FieldType.Base && fieldInfo.getRelaEntity() != null) {
			// A non-negative isDUR result is passed to OrgSelConfig; a negative one means no
			// selector configuration is saved.
			int dur = fieldInfo.isDUR();
			if (dur >= 0) {
				baseDao.save(new OrgSelConfig(dur, fieldConfig.getId()));
			}
		}
	}

	/**
	 * 实体的有效字段（未逻辑删除），按初始化顺序排列
	 */
	@SuppressWarnings("unchecked")
	private List<FieldInfo> findLiveFieldInfos(String entityInfoID) {
		// Uses the same filter and order as findAddList's field query, so creation and sync number
		// fields alike.
		return (List<FieldInfo>) baseDao.findByHql(
				"from FieldInfo where entityID = ? and isDelete = false order by initOrder, name",
				entityInfoID);
	}

	/**
	 * 取得未被占用的业务代号：先用 base，已被占用（含回收站中的业务）时依次尝试 base_1、base_2……
	 */
	private String uniqueCode(String base) {
		// The count has no isDelete condition, so the codes of businesses in the recycle bin stay
		// reserved.
		String code = base.toLowerCase();
		int i = 1;
		while (baseDao.getCountByHql("select count(*) from EntityBusiness where entityBusinessCode = ?",
				code) > 0) {
			// Suffixes are added to the base rather than stacked, giving user, user_1, user_2, and
			// so on, with one count query per attempt.
			code = base.toLowerCase() + "_" + i++;
		}
		return code;
	}

	/**
	 * 取得 Hibernate 代理背后的实体对象，使 clone() 复制的是实体本身
	 */
	@SuppressWarnings("unchecked")
	private static <T> T unproxy(T entity) {
		if (entity instanceof HibernateProxy) {
			// getImplementation initializes the proxy if needed, so the returned object has its
			// state loaded.
			return (T) ((HibernateProxy) entity).getHibernateLazyInitializer().getImplementation();
		}
		// Objects that are not proxies, and null, pass through unchanged.
		return entity;
	}
}
