/*
 * Spring MVC controller under "ct/businessconfig" that backs the business configuration pages for
 * scanned entities. These pages cover entity business records, per-type field configurations
 * (global, list, aud, qoga), buttons, statistics items, validation rules, upload and selector
 * parameters, and css/js snippets. View handlers load records through baseDao or the injected
 * services, put them into the request's dataMap under names the templates expect, and render a
 * FreeMarker template through the shared CtFreeMarkerUtil instance. Most data-changing handlers
 * answer over the PrintWriter with a short status string such as "yes", "no", an id, "abort" or
 * "error", and record exceptions in LoggerBox.EXCEPTION_LOGGER instead of letting them propagate.
 * The single-field update endpoints bind a whole object from the request, then use reflection to
 * read only the named property and write that one column with HQL. setOrderCode is the only
 * handler here that opens its own Hibernate session and transaction.
 */
package bap.ct.businessconfig.controller;

import bap.core.controller.BaseController;
import bap.core.enums.AggregateFunType;
import bap.core.logger.LoggerBox;
import bap.ct.businessconfig.domain.BtnInfo;
import bap.ct.businessconfig.domain.CssJsInfo;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.OrgSelConfig;
import bap.ct.businessconfig.domain.StatisticsInfo;
import bap.ct.businessconfig.domain.UploadConfig;
import bap.ct.businessconfig.domain.ValidationRule;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.businessconfig.domain.enums.ConfigType;
import bap.ct.businessconfig.domain.enums.FormFieldType;
import bap.ct.businessconfig.domain.enums.ListAlignment;
import bap.ct.businessconfig.editor.AggregateFunTypeEditor;
import bap.ct.businessconfig.editor.ColumnTypeEditor;
import bap.ct.businessconfig.editor.FormFieldTypeEditor;
import bap.ct.businessconfig.editor.ListAlignmentEditor;
import bap.ct.businessconfig.service.BusinessConfigService;
import bap.ct.businessconfig.service.FieldConfigService;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.projectinfo.domain.ProjectInfo;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.service.ArchiveService;
import bap.ct.scanentity.service.ScanEntityService;
import bap.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 实体类业务配置控制器。
 */
@RestController
@RequestMapping("ct/businessconfig")
public class EntityBusinessConfigController extends BaseController {

	/**
	 * Keys under which values are put into dataMap; the FreeMarker templates read values by these
	 * exact names, so changing a value means changing the templates that read it.
	 */
	private static final String ENTITY_CONFIG_ID = "entityConfigID";
	private static final String FIELD_CONFIG = "fieldConfig";
	private static final String ENTITY_BUSINESS = "entityBusiness";
	private static final String ENTITY_BUSINESS_ID = "entityBusinessID";
	private static final String WHETHER_TO_INIT = "whetherToInit";
	private static final String AGGREGATE_FUN_TYPES = "aggregateFunTypes";
	/**
	 * The value is spelled the way the templates read it; change it only together with the templates.
	 */
	private static final String LIST_ALIGNMENTS = "listAligments";
	@Autowired
	private BusinessConfigService businessConfigService;
	@Autowired
	private ArchiveService archiveService;
	@Autowired
	private FieldConfigService fieldConfigService;
	@Autowired
	private ScanEntityService scanEntityService;
	/**
	 * Shared renderer; each view handler passes it a template path under configftl/businessconfig
	 * together with the filled dataMap.
	 */
	private CtFreeMarkerUtil freeMarkerProcessor = CtFreeMarkerUtil.INSTANCE;

	/**
	 * Runs before data binding in this controller, so enum-typed properties of bound objects such
	 * as FieldConfig or StatisticsInfo are converted from request text by these editors rather
	 * than by Spring's default enum conversion.
	 */
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// 枚举类型转换器
		binder.registerCustomEditor(FormFieldType.class,
				new FormFieldTypeEditor());
		binder.registerCustomEditor(ListAlignment.class,
				new ListAlignmentEditor());
		binder.registerCustomEditor(ColumnType.class, new ColumnTypeEditor());
		binder.registerCustomEditor(AggregateFunType.class,
				new AggregateFunTypeEditor());
	}

	/* 显示实体业务配置主页面 */
	@GetMapping("show_entityBusiness_list")
	public void showEntityBusinessList(Map<String, Object> dataMap) {
		dataMap.put("LOGIC_DELETE_FIELD_NAME", "deleted");
		freeMarkerProcessor.processWeb(
				"configftl/businessconfig/show_entityBusiness_list", dataMap);
	}

	/** 显示所有实体类业务配置 */
	@PostMapping("entityBusinessList")
	public void entityBusinessList(Map<String, Object> dataMap) {
		// Only records not soft-deleted are listed, newest first; records flagged by
		// deleteEntityBusiness with isHardDel false disappear from this list but stay in the
		// table.
		List<EntityBusiness> entityBusinesses = baseDao.findByHql("from EntityBusiness where isDelete = false order by createTime DESC");
		dataMap.put("entityBusinesses", entityBusinesses);
		freeMarkerProcessor.processWeb(
				"configftl/businessconfig/entityBusinessList", dataMap);
	}

	/**
	 * 打开实体业务配置主页面
	 */
	@GetMapping("show_entityBusiness/{businessId}")
	public void showNewEntityBusiness(
			@PathVariable("businessId") String businessId,
			Map<String, Object> dataMap, PrintWriter writer) {
		EntityBusiness business = baseDao.get(EntityBusiness.class, businessId);
		EntityConfig entityConfig = business.getEntityConfig();
		// The generated code's locations all derive from this stored project path, so an empty or
		// nonexistent path ends the request with a short div marker and no template is rendered.
		String projectPath = ProjectInfo.getProjectPathFromDB();
		if (StringUtil.isEmpty(projectPath)) {
			writer.print("<div>" + "path_is_empty" + "</div>");
			return;
		}
		File file = new File(projectPath);
		if (!file.exists()) {
			writer.print("<div>" + "path_is_invalid" + "</div>");
			return;
		}
		// The service's answer goes to the page as need_to_be_sync; showSyncInfo and sync are the
		// endpoints that show and carry out that synchronisation.
		boolean needToBeSync = businessConfigService.isNeedToBeSync(entityConfig);
		dataMap.put("need_to_be_sync", needToBeSync);
		String entityConfigID = entityConfig.getId();
		// 查询实体业务对应的全局配置List
		List<FieldConfig> fieldConfig_global = fieldConfigService
				.findFieldConfigs(entityConfigID, ConfigType.global);
		// 拿到对应的实体
		EntityInfo entityInfo = entityConfig.getEntityInfo();
		String path = entityInfo.getPath();
		String entityName = entityInfo.getName();
		// Everything before ".domain." in the entity's path is taken as the base package; a path
		// without ".domain." makes indexOf return -1 and substring throws, which nothing in this
		// method catches.
		String basePackage = path.substring(0, path.indexOf(".domain."));
		dataMap.put(ENTITY_BUSINESS, business);
		dataMap.put("fieldConfig_global", fieldConfig_global);
		dataMap.put("eFormFieldType", FormFieldType.values());
		dataMap.put(LIST_ALIGNMENTS, ListAlignment.values());
		dataMap.put(AGGREGATE_FUN_TYPES, AggregateFunType.values());
		// 获取当前服务的package
		dataMap.put("servicePath", projectPath + "/src/main/java/");
		dataMap.put("servicePackage", basePackage + ".service");
		dataMap.put("serviceClass", entityName + "Service");
		// 获取当前controller的package
		dataMap.put("controllerPath", projectPath + "/src/main/java/");
		dataMap.put("controllerPackage", basePackage + ".controller");
		dataMap.put("controllerClass", entityName + "Controller");
		dataMap.put("restControllerClass", entityName + "RESTController");
		dataMap.put("controllerRequest", entityName.toLowerCase());
		// The page folder uses the uncapitalized entity name, unlike controllerRequest, which is
		// fully lower-cased.
		dataMap.put("jspPath", "static_page/"
				+ StringUtil.uncapitalize(entityName) + "/");

		// 打开页面
		freeMarkerProcessor.processWeb(
				"configftl/businessconfig/new_entityBusiness", dataMap);
	}

	/**
	 * 打开实体业务配置主页面的路径信息配置界面
	 */
	@GetMapping("pathInfoConfig/{businessId}")
	public void pathInfoConfig(@PathVariable("businessId") String businessId,
			Map<String, Object> dataMap) {
		EntityBusiness business = baseDao.get(EntityBusiness.class, businessId);
		dataMap.put(ENTITY_BUSINESS, business);
		// 打开页面
		freeMarkerProcessor.processWeb(
				"configftl/businessconfig/pathInfoConfig", dataMap);
	}

	/* 打开实体业务配置主页面的列表配置界面 */
	@GetMapping("listConfig/{businessId}")
	public void listConfig(@PathVariable("businessId") String businessId,
			Map<String, Object> dataMap) {
		EntityBusiness business = baseDao.get(EntityBusiness.class, businessId);
		String entityConfigID = business.getEntityConfig().getId();
		// 查询实体业务对应的列表配置信息List。
		List<FieldConfig> fieldConfig_list = fieldConfigService
				.findFieldConfigs(entityConfigID, ConfigType.list);
		// Argument order here is config type first and entity config id second, the reverse of
		// findFieldConfigs; the resulting flag goes to the template as whetherToInit.
		boolean whetherToInit = fieldConfigService.isWhetherToInit(
				ConfigType.list, entityConfigID);
		dataMap.put(ENTITY_BUSINESS, business);
		dataMap.put("fieldConfig_list", fieldConfig_list);
		// The list screen receives the alignment choices; the form screen instead receives
		// FormFieldType values, and the condition screen receives neither.
		dataMap.put(LIST_ALIGNMENTS, ListAlignment.values());
		dataMap.put(WHETHER_TO_INIT, whetherToInit);
		// 打开页面
		freeMarkerProcessor.processWeb(
				"configftl/businessconfig/listConfig", dataMap);
	}

	/* 打开实体业务配置主页面的表单配置界面 */
	@GetMapping("audConfig/{businessId}")
	public void audConfig(@PathVariable("businessId") String businessId,
			Map<String, Object> dataMap) {
		EntityBusiness business = baseDao.get(EntityBusiness.class, businessId);
		String entityConfigID = business.getEntityConfig().getId();
		// 查询实体业务对应的表单配置List。
		List<FieldConfig> fieldConfig_aud = fieldConfigService
				.findFieldConfigs(entityConfigID, ConfigType.aud);
		boolean whetherToInit = fieldConfigService.isWhetherToInit(
				ConfigType.aud, entityConfigID);
		dataMap.put(ENTITY_BUSINESS, business);
		dataMap.put("fieldConfig_aud", fieldConfig_aud);
		// Field-type choices for the form screen, under the same key the main page uses.
		dataMap.put("eFormFieldType", FormFieldType.values());
		dataMap.put(WHETHER_TO_INIT, whetherToInit);
		// 打开页面
		freeMarkerProcessor.processWeb("configftl/businessconfig/audConfig",
				dataMap);
	}

	/* 打开实体业务配置主页面的条件生成界面 */
	@GetMapping("qogaConfig/{businessId}")
	public void qogaConfig(@PathVariable("businessId") String businessId,
			Map<String, Object> dataMap) {
		EntityBusiness business = baseDao.get(EntityBusiness.class, businessId);
		// 获得当前实体业务配置信息对应的实体配置信息ID
		String entityConfigID = business.getEntityConfig().getId();
		// 查询实体业务对应的条件配置List。
		List<FieldConfig> fieldConfig_qoga = fieldConfigService
				.findFieldConfigs(entityConfigID, ConfigType.qoga);
		// Same sequence as listConfig and audConfig, differing only in ConfigType.qoga and the
		// data key.
		boolean whetherToInit = fieldConfigService.isWhetherToInit(
				ConfigType.qoga, entityConfigID);
		dataMap.put(ENTITY_BUSINESS, business);
		dataMap.put("fieldConfig_qoga", fieldConfig_qoga);
		dataMap.put(WHETHER_TO_INIT, whetherToInit);
		// 打开页面
		freeMarkerProcessor.processWeb("configftl/businessconfig/qogaConfig",
				dataMap);
	}

	/**
	 * 打开归档实体类信息录入及选择列表页面
	 */
	@GetMapping("archiveEntityInfo_list")
	public void archiveEntityInfoList(Map<String, Object> dataMap) {
		// The service supplies the archived entity list; no filtering happens here.
		dataMap.put("archiveEntityInfoList", archiveService
				.getArchiveEntityInfos());

		freeMarkerProcessor.processWeb(
				"configftl/businessconfig/archiveEntityInfo", dataMap);
	}

	/**
	 * 为指定的某个实体新建其业务信息配置，返回实体业务信息主键，用于执行跳转操作
	 */
	@PostMapping("new_entityBusiness/{entityID}")
	public void createEntityBusiness(Map<String, Object> dataMap,
			@PathVariable("entityID") String entityId, PrintWriter writer) {
		// On success the new record's id is the whole response body, which the page uses to
		// navigate to show_entityBusiness/{id}; any exception produces "no" instead.
		try {
			EntityBusiness entityBusiness = businessConfigService.resolveEntity(entityId);
			writer.print(entityBusiness.getId());
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("新建一个指定实体的业务员配置信息发生异常",
					e);
		}

	}

	/**
	 * 实体类配置页面对实体业务配置类单个字段的单独更新操作
	 * 
	 * @param fieldName
	 *            需要更新的字段名称
	 */
	@PostMapping("update_entityBusiness/{entityBusinessID}")
	public void updateEntityBusiness(PrintWriter writer,
			@RequestParam(value = "field_name", required = false) String fieldName,
			EntityBusiness entityBusiness,
			@PathVariable("entityBusinessID") String entityBusinessID)
			throws IOException {
		// Spring binds every request parameter into a fresh EntityBusiness; only the property
		// named by field_name is read back and written. Example: field_name=entityBusinessCode
		// with entityBusinessCode=ABC runs "update EntityBusiness set entityBusinessCode = ? where
		// id = ?" with ABC and the path id. A missing field_name (null) or a name that is not
		// declared directly on EntityBusiness throws and answers "no", as does an id matching no
		// row.
		try {
			// 利用反射获取改动的值
			Field declaredField = EntityBusiness.class
					.getDeclaredField(fieldName);
			// Lets the reflective read succeed even when the field is not public.
			declaredField.setAccessible(true);
			Object value = declaredField.get(entityBusiness);
			if (baseDao.execNoResultHql("update EntityBusiness set "
					+ fieldName + " = ? where id = ?", value, entityBusinessID) > 0) {
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER
					.record("实体类配置页面对实体业务配置类单个字段的单独更新操作发生异常", e);
		}
	}

	/**
	 * 实体类配置页面对字段配置信息类单个字段的单独更新操作
	 * 
	 * @param fieldName
	 *            需要更新的字段名称
	 */
	@PostMapping("update_fieldInfo/{fieldConfigID}")
	public void updateFieldInfo(PrintWriter writer,
			@RequestParam(value = "field_name", required = false) String fieldName,
			FieldConfig fieldConfig,
			@PathVariable("fieldConfigID") String fieldConfigID)
			throws IOException {
		// Same reflective single-column update as updateEntityBusiness, applied to FieldConfig;
		// enum fields arrive already converted by the editors registered in initBinder.
		try {
			// 利用反射获取改动的值
			Field declaredField = FieldConfig.class.getDeclaredField(fieldName);
			declaredField.setAccessible(true);
			Object value = declaredField.get(fieldConfig);
			if (baseDao.execNoResultHql("update FieldConfig set " + fieldName
					+ " = ? where id = ?", value, fieldConfigID) > 0) {
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER
					.record("实体类配置页面对字段配置信息类单个字段的单独更新操作发生异常", e);
		}
	}

	/**
	 * 对关系型字段信息进行单独的更新操作
	 */
	@PostMapping("update_relfieldInfo/{fieldID}")
	public void updateRelFieldInfo(PrintWriter writer,
			@PathVariable("fieldID") String fieldID,
			@RequestParam(value = "isListShow", required = false) boolean isListShow,
			@RequestParam(value = "descirption", required = false) String description)
			throws IOException {
		try {
			// Writes both columns in one statement; the description value comes from the request
			// parameter spelled "descirption", so clients must post that name.
			if (baseDao
					.execNoResultHql(
							"update FieldConfig set isListShow = ?,description =? where id = ?",
							isListShow, description, fieldID) > 0) {
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("更新关系型字段发生异常", e);
		}
	}

	/**
	 * 根据指定实体业务配置信息的ID，删除指定的实体业务配置信息（彻底删除或放入回收站）
	 * 
	 * @param writer
	 * @param entityBusinessID
	 *            需要被删除的指定实体业务配置信息的ID
	 * @param isHardDel
	 *            是否彻底删除
	 */
	@PostMapping("delete_entityBusiness/{entityBusinessID}")
	public void deleteEntityBusiness(PrintWriter writer,
			@PathVariable("entityBusinessID") String entityBusinessID,
			@RequestParam("isHardDel") boolean isHardDel) {
		try {
			// A hard delete answers "yes" without checking how many rows went away, whereas the
			// soft path answers "yes" only when the flag update touched at least one row.
			if (isHardDel) {
				baseDao.delete(EntityBusiness.class, entityBusinessID);
				writer.print("yes");
			} else {
				int updatedCount = baseDao
						.execNoResultHql(
								"update EntityBusiness set isDelete = true where id = ?",
								entityBusinessID);
				if (updatedCount > 0) {
					writer.print("yes");
				} else {
					writer.print("no");
				}
			}
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("删除指定的实体业务配置信息到回收站中发生异常",
					e);
		}
	}

	/**
	 * 将各个配置信息列表的排序信息值进行更新操作
	 * 
	 * @param orderCodes
	 *            传递过来的列的顺序信息
	 */
	@PostMapping("setOrderCode")
	public void setOrderCode(PrintWriter writer,
			@RequestParam(value = "orderCodes", required = false) String[] orderCodes,
			HttpServletRequest request) {

		// Expects orderCodes[0] to be a header whose text after the first '_' names what is
		// ordered, followed by one entry per item whose text after the first '_' is that item's
		// id. Entry k+1 receives orderCode k. Example: ["tbl_buttonIndex","row_a1","row_b2"] sets
		// BtnInfo a1 to 0 and b2 to 1, giving updatedCount 2.
		Session session = null;
		Transaction transaction = null;
		int updatedCount = 0;
		int orderIndex;
		// 创建新的Session对象
		try {
			// A session of its own lets all the updates below commit or roll back as one unit,
			// independent of whatever baseDao does elsewhere; the finally block closes it.
			session = baseDao.getSessionFactory().openSession();
			// 开启事务
			transaction = session.beginTransaction();
			// If a string has no '_', indexOf gives -1 and +1 makes the substring start at 0, so
			// the whole string is used. A null or empty orderCodes throws here, after the
			// transaction has begun, and the catch rolls it back.
			String orderColumn = orderCodes[0].substring(orderCodes[0]
					.indexOf('_') + 1);
			if ("buttonIndex".equals(orderColumn)) {
				for (orderIndex = 0; orderIndex < orderCodes.length - 1; orderIndex++) {
					updatedCount += session
							.createQuery("update BtnInfo set orderCode = ? where id = ?")
							.setParameter(0, orderIndex)
							.setParameter(
									1,
									orderCodes[orderIndex + 1]
											.substring(orderCodes[orderIndex + 1]
													.indexOf('_') + 1))
							.executeUpdate();
				}
			} else if ("statisticsIndex".equals(orderColumn)) {
				for (orderIndex = 0; orderIndex < orderCodes.length - 1; orderIndex++) {
					updatedCount += session
							.createQuery(
									"update StatisticsInfo set orderCode = ? where id = ?")
							.setParameter(0, orderIndex)
							.setParameter(
									1,
									orderCodes[orderIndex + 1]
											.substring(orderCodes[orderIndex + 1]
													.indexOf('_') + 1))
							.executeUpdate();
				}
			} else {
				// 排序字段名会拼接到HQL中，只允许标识符字符
				if (!orderColumn.matches("\\w+")) {
					writer.print("no");
					return;
				}
				// Here orderColumn is used directly as the FieldConfig column name, so the header
				// decides which order column is rewritten.
				for (orderIndex = 0; orderIndex < orderCodes.length - 1; orderIndex++) {
					// Example: a header "tbl_listOrderCode" would run "update FieldConfig set
					// listOrderCode = ? where id = ?" for each following entry.
					updatedCount += session
							.createQuery(
									"update FieldConfig set " + orderColumn
											+ " = ? where id = ?")
							.setParameter(0, orderIndex)
							.setParameter(
									1,
									orderCodes[orderIndex + 1]
											.substring(orderCodes[orderIndex + 1]
													.indexOf('_') + 1))
							.executeUpdate();
				}
			}
			// Every entry must have updated exactly one row in total; one id that matches nothing
			// makes the count fall short, and all updates are rolled back. With only a header, 0
			// equals 0 and the empty transaction commits with "yes".
			if (updatedCount == orderCodes.length - 1) {
				writer.print("yes");
				// 提交事务
				transaction.commit();
			} else {
				writer.print("no");
				// 回滚事务
				transaction.rollback();
			}
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("对字段配置信息进行排序发生异常", e);
			// transaction is still null when openSession or beginTransaction failed, in which case
			// there is nothing to roll back.
			if (transaction != null) {
				// 回滚事务
				transaction.rollback();
				transaction = null;
			}
		} finally {
			// 关闭session
			if (session != null && session.isOpen()) {
				session.close();
				session = null;
			}
		}
	}

	/**
	 * 删除指定的字段信息配置
	 * 
	 * @param writer
	 * @param fieldConfigID
	 *            需要被删除的字段信息配置的ID
	 */
	@PostMapping("delete_fieldConfig/{fieldConfigID}")
	public void deleteFieldConfig(PrintWriter writer,
			@PathVariable("fieldConfigID") String fieldConfigID) {
		try {
			baseDao.delete(FieldConfig.class, fieldConfigID);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("删除字段信息配置发生异常。", e);
		}
	}

	/**
	 * 对指定的字段配置信息ID，添加该字段对应的验证信息
	 * 
	 * @param fieldConfigID
	 *            需要添加验证信息的字段配置信息的ID
	 */
	@GetMapping("configValidationRule/{fieldConfigID}")
	public void configValidationRule(
			@PathVariable("fieldConfigID") String fieldConfigID,
			Map<String, Object> dataMap) {
		// At most one rule is expected per field configuration; when none exists yet, the
		// FieldConfig is loaded directly so the template gets the field with a null validationRule
		// and can offer a new rule.
		ValidationRule vr = baseDao.getUniqueByPk(
				ValidationRule.class, "fieldConfigID", fieldConfigID);
		FieldConfig fieldConfig = null;
		if (vr == null) {
			fieldConfig = baseDao.get(FieldConfig.class, fieldConfigID);
		} else {
			fieldConfig = vr.getFieldConfig();
		}
		dataMap.put("validationRule", vr);
		dataMap.put(FIELD_CONFIG, fieldConfig);
		freeMarkerProcessor.processWeb(
				"configftl/businessconfig/validationConfig", dataMap);
	}

	/**
	 * 对字段配置信息的验证规则进行保存或更新操作
	 */
	@PostMapping("update_validationRule")
	public void updateValidationRule(PrintWriter writer,
			ValidationRule validationRule) {
		try {
			// Whether this inserts or updates is decided by baseDao from the bound object, so the
			// same form serves both a new rule and an existing one.
			baseDao.saveOrUpdate(validationRule);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("保存或者更新字段配置对应的验证规则发生异常。", e);
		}
	}
	
	/**
	 * The three advanced-config views differ only in template: each loads one FieldConfig by id
	 * and exposes it as fieldConfig.
	 */
	@GetMapping("show_list_advancedConfig/{fieldConfigID}")
	public void showListAdvancedConfig(@PathVariable("fieldConfigID") String fieldConfigID, Map<String, Object> dataMap) {
		FieldConfig fieldConfig = baseDao.load(FieldConfig.class, fieldConfigID);
		dataMap.put(FIELD_CONFIG, fieldConfig);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/list_advancedConfig", dataMap);
	}
	
	@GetMapping("show_qoga_advancedConfig/{fieldConfigID}")
	public void showQogaAdvancedConfig(@PathVariable("fieldConfigID") String fieldConfigID, Map<String, Object> dataMap) {
		FieldConfig fieldConfig = baseDao.load(FieldConfig.class, fieldConfigID);
		dataMap.put(FIELD_CONFIG, fieldConfig);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/qoga_advancedConfig", dataMap);
	}
	
	@GetMapping("show_aud_advancedConfig/{fieldConfigID}")
	public void showAudAdvancedConfig(@PathVariable("fieldConfigID") String fieldConfigID, Map<String, Object> dataMap) {
		FieldConfig fieldConfig = baseDao.load(FieldConfig.class, fieldConfigID);
		dataMap.put(FIELD_CONFIG, fieldConfig);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/aud_advancedConfig", dataMap);
	}

	//增加自定义列相关操作
	@GetMapping("add_fieldLink_show/{entityConfigID}")
	public void showAddFieldLink(@PathVariable("entityConfigID") String entityConfigID, Map<String, Object> dataMap) {
		// Only the entity config id is passed; the form posts back to add_fieldLink_action.
		dataMap.put(ENTITY_CONFIG_ID, entityConfigID);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/add_fieldLink", dataMap);
	}
	
	@PostMapping("add_fieldLink_action")
	public void addFieldLinkAction(FieldConfig fieldConfig, Map<String, Object> dataMap, PrintWriter writer) {
		try {
			// On success the response is the rendered result fragment containing the saved
			// FieldConfig and alignment choices; on failure it is the bare text "no", so the
			// caller must tell the two apart.
			baseDao.save(fieldConfig);
			dataMap.put(FIELD_CONFIG, fieldConfig);
			dataMap.put(LIST_ALIGNMENTS, ListAlignment.values());
			
			freeMarkerProcessor.processWeb("configftl/businessconfig/add_fieldLink_result", dataMap);
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("执行增加自定义列的操作发生异常。", e);
		}
		
	}
	
	//添加自定义按钮相关操作
	@GetMapping("add_btnInfo_show/{entityBusinessID}")
	public void showAddBtnInfo(@PathVariable("entityBusinessID") String entityBusinessID, Map<String, Object> dataMap) {
		// Only the entity business id is passed; the form posts back to add_btnInfo_action.
		dataMap.put(ENTITY_BUSINESS_ID, entityBusinessID);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/add_btnInfo", dataMap);
	}
	
	@PostMapping("add_btnInfo_action")
	public void addBtnInfoAction(BtnInfo btnInfo, Map<String, Object> dataMap, PrintWriter writer) {
		try {
			// The script text is trimmed before saving; if the bound jScript is null, trim()
			// throws and the handler answers "no" without saving.
			btnInfo.setjScript(btnInfo.getjScript().trim());
			baseDao.save(btnInfo);
			dataMap.put("btnInfo", btnInfo);
			
			freeMarkerProcessor.processWeb("configftl/businessconfig/add_btnInfo_result", dataMap);
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("执行增加自定义按钮的操作发生异常。", e);
		}
		
	}
	
	/**
	 * 实体类配置页面对按钮配置信息类单个字段的单独更新操作
	 * 
	 * @param fieldName
	 *            需要更新的字段名称
	 */
	@PostMapping("update_btnInfo/{btnInfoId}")
	public void updateBtnInfo(PrintWriter writer,
			@RequestParam(value = "field_name", required = false) String fieldName,
			BtnInfo btnInfo,
			@PathVariable("btnInfoId") String btnInfoId)
			throws IOException {
		// Same reflective single-column update pattern, applied to BtnInfo rows.
		try {
			// 利用反射获取改动的值
			Field declaredField = BtnInfo.class.getDeclaredField(fieldName);
			declaredField.setAccessible(true);
			Object value = declaredField.get(btnInfo);
			if (baseDao.execNoResultHql("update BtnInfo set " + fieldName
					+ " = ? where id = ?", value, btnInfoId) > 0) {
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER
					.record("实体类配置页面对按钮配置信息类单个字段的单独更新操作发生异常。", e);
		}
	}
	
	/**
	 * 删除指定的按钮信息
	 * 
	 * @param writer
	 * @param btnInfoId
	 *            需要被删除的按钮信息的ID
	 */
	@PostMapping("delete_btnInfo/{btnInfoId}")
	public void deleteBtnInfo(PrintWriter writer,
			@PathVariable("btnInfoId") String btnInfoId) {
		try {
			// Answers "yes" whenever baseDao.delete returns without throwing.
			baseDao.delete(BtnInfo.class, btnInfoId);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("删除按钮信息配置发生异常", e);
		}
	}
	
	//统计项相关操作
	@GetMapping("add_statistics_show/{entityBusinessID}")
	public void showAddStatistics(@PathVariable("entityBusinessID") String entityBusinessID, Map<String, Object> dataMap) {
		dataMap.put(ENTITY_BUSINESS_ID, entityBusinessID);
		// The aggregate function choices are needed both here and in the result fragment rendered
		// by addStatisticsAction.
		dataMap.put(AGGREGATE_FUN_TYPES, AggregateFunType.values());
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/add_statistics", dataMap);
	}
	
	@PostMapping("add_statistics_action")
	public void addStatisticsAction(StatisticsInfo statisticsInfo, Map<String, Object> dataMap, PrintWriter writer) {
		try {
			// Same save-then-render pattern as the custom column and button actions, with "no" as
			// the failure body.
			baseDao.save(statisticsInfo);
			dataMap.put("statisticsInfo", statisticsInfo);
			dataMap.put(AGGREGATE_FUN_TYPES, AggregateFunType.values());
			
			freeMarkerProcessor.processWeb("configftl/businessconfig/add_statistics_result", dataMap);
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("执行增加统计项的操作发生异常", e);
		}
	}
	
	/**
	 * 实体类配置页面对统计配置信息类单个字段的单独更新操作
	 * 
	 * @param fieldName
	 *            需要更新的字段名称
	 */
	@PostMapping("update_statistics/{statisticsId}")
	public void updateStatistics(PrintWriter writer,
			@RequestParam(value = "field_name", required = false) String fieldName,
			StatisticsInfo statisticsInfo,
			@PathVariable("statisticsId") String statisticsId)
			throws IOException {
		// Same reflective single-column update pattern, applied to StatisticsInfo rows.
		try {
			// 利用反射获取改动的值
			Field declaredField = StatisticsInfo.class.getDeclaredField(fieldName);
			declaredField.setAccessible(true);
			Object value = declaredField.get(statisticsInfo);
			if (baseDao.execNoResultHql("update StatisticsInfo set " + fieldName
					+ " = ? where id = ?", value, statisticsId) > 0) {
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER
					.record("实体类配置页面对统计配置信息类单个字段的单独更新操作发生异常", e);
		}
	}
	
	/**
	 * 删除指定的统计信息
	 * 
	 * @param writer
	 * @param statisticsId
	 *            需要被删除的统计信息的ID
	 */
	@PostMapping("delete_statistics/{statisticsId}")
	public void deleteStatistics(PrintWriter writer,
			@PathVariable("statisticsId") String statisticsId) {
		try {
			// Answers "yes" whenever baseDao.delete returns without throwing.
			baseDao.delete(StatisticsInfo.class, statisticsId);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("删除统计信息配置发生异常", e);
		}
	}
	
	@PostMapping("validate_code/{entityBusinessCode}")
	public void validateCode(@PathVariable("entityBusinessCode") String entityBusinessCode, PrintWriter writer) {
		try {
			long count = baseDao.getCountByHql("select count(*) from EntityBusiness where entityBusinessCode = ?", entityBusinessCode);
			// Here "yes" means the code is already taken (count above zero) and "no" means it is
			// free; a failed query answers "error", a third value that other endpoints do not use.
			if (count > 0) {
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("error");
			LoggerBox.EXCEPTION_LOGGER.record("验证该实体业务配置的代码是否存在发生异常", e);
		}
	}
	
	//配置附件上传参数相关操作
	@GetMapping("configUploadParameter/{uploadConfigId}")
	public void configUploadParameter(@PathVariable("uploadConfigId") String uploadConfigId, Map<String, Object> dataMap) {
		// The template receives whatever baseDao.get returns for the id and builds the parameter
		// form posted to saveUploadParameter.
		UploadConfig uploadConfig = baseDao.get(UploadConfig.class, uploadConfigId);
		dataMap.put("uploadConfig", uploadConfig);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/uploadParameterConfig", dataMap);
	}
	
	@PostMapping("saveUploadParameter")
	public void saveUploadParameter(UploadConfig uploadConfig, PrintWriter writer) {
		
		try {
			// Uses baseDao.update, not saveOrUpdate, so this endpoint writes a record whose id
			// came from the form rendered by configUploadParameter.
			baseDao.update(uploadConfig);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("执行附件参数的保存操作发生异常", e);
		}
	}
	//选择框参数设置
	@GetMapping("configOrgSelParam/{orgSelConfigID}")
	public void configOrgSelParam(@PathVariable("orgSelConfigID") String orgSelConfigID, Map<String, Object> dataMap) {
		// Same load-and-render pair as the upload parameters, for selector parameters posted to
		// saveOrgSelParam.
		OrgSelConfig orgSelConfig = baseDao.get(OrgSelConfig.class, orgSelConfigID);
		dataMap.put("orgSelConfig", orgSelConfig);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/orgSelParamConfig", dataMap);
	}
	@PostMapping("saveOrgSelParam")
	public void saveOrgSelParam(OrgSelConfig orgSelConfig, PrintWriter writer) {
		
		try {
			// Persists the posted OrgSelConfig through baseDao.update, as saveUploadParameter
			// does.
			baseDao.update(orgSelConfig);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("执行参数的保存操作发生异常", e);
		}
	}
	/**
	 * 打开实体配置信息和对应的实体业务配置信息同步操作信息页面
	 */
	@GetMapping("showSyncInfo/{entityConfigID}")
	public void showSyncInfo(@PathVariable("entityConfigID") String entityConfigID, Map<String, Object> dataMap) {
		// The three lists are computed separately by the service from the same entity config, so
		// the page can preview what sync would remove, add and change before the user posts to
		// sync.
		EntityConfig entityConfig = baseDao.load(EntityConfig.class, entityConfigID);
		dataMap.put("deleteList", businessConfigService.findDeleteList(entityConfig));
		dataMap.put("addList", businessConfigService.findAddList(entityConfig));
		dataMap.put("updateList", businessConfigService.findUpdateList(entityConfig));
		dataMap.put(ENTITY_CONFIG_ID, entityConfigID);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/showSyncInfo", dataMap);
	}
	
	/**
	 * 同步实体配置信息和业务员信息
	 */
	@PostMapping("sync/{entityConfigID}")
	public void sync(@PathVariable("entityConfigID") String entityConfigID, PrintWriter writer) {
		// Any result other than 1 is reported as "yes".
		try {
			// 返回1表示同步被中止
			if (businessConfigService.syncEntity(entityConfigID) == 1) {
				writer.print("abort");
			} else {
				writer.print("yes");
			}
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("实体业务信息配置同步操作发生异常。", e);
		}
	}
	/**
	 * 将指定配置中的字段排序同步为全局排序
	 */
	@PostMapping("syncSortIndex/{entityConfigID}/{configType}")
	public void syncSortIndex(@PathVariable("entityConfigID") String entityConfigID, @PathVariable("configType") String configType, PrintWriter writer) {
		try {
			// 配置类型会拼接到HQL中，只允许标识符字符
			if (!configType.matches("\\w+")) {
				writer.print("no");
				return;
			}
			baseDao.execNoResultHql("update FieldConfig set " + configType + "OrderCode = 0 where entityConfigID = ? and columnType = ?", entityConfigID, ColumnType.ENTITY_FIELD);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("同步【" + configType + "】配置中的字段排序为全局排序操作发生异常。", e);
		}
	}
	
	/**
	 * 克隆指定的实体业务信息配置
	 */
	@PostMapping("clone/{entityBusinessID}")
	public void cloneEntityBusiness(@PathVariable("entityBusinessID") String entityBusinessID, PrintWriter writer) {
		try {
			// All copying is done by the service; only success or failure reaches the page.
			businessConfigService.copy(entityBusinessID);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("克隆实体业务信息配置操作发生异常。", e);
		}
	}
	
	//管理自定义CssJs相关操作
	@GetMapping("cssjsInfo_show/{entityBusinessID}")
	public void showCssJsInfo(@PathVariable("entityBusinessID") String entityBusinessID, Map<String, Object> dataMap) {
		// Looks up the single css/js record keyed by entity business id; the id is also passed
		// separately so the form still knows its owner when no record exists yet.
		CssJsInfo cssJsInfo = baseDao.getUniqueByPk(CssJsInfo.class, "entityBusinessID", entityBusinessID);
		dataMap.put("cssjsInfo", cssJsInfo);
		dataMap.put(ENTITY_BUSINESS_ID, entityBusinessID);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/cssjsInfoConfig", dataMap);
	}
	
	@PostMapping("cssjsInfo_action")
	public void cssJsInfoAction(CssJsInfo cssjs, PrintWriter writer) {
		try {
			// Answers with the record's id instead of "yes", so the page learns the id of a record
			// created by this save.
			baseDao.saveOrUpdate(cssjs);
			writer.print(cssjs.getId());
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("修改实体信息配置对应的cssjs信息发生异常。", e);
		}
		
	}
	
	//自定义数据字段相关操作
	@GetMapping("add_fieldCustom_show/{entityConfigID}")
	public void showAddFieldCustom(@PathVariable("entityConfigID") String entityConfigID, Map<String, Object> dataMap) {
		// The to-one field configurations of this entity config are offered in the form as
		// starting points for custom data fields.
		List<FieldConfig> toOneFieldConfigList = fieldConfigService.findToOneFieldConfigs(entityConfigID);
		
		dataMap.put(ENTITY_CONFIG_ID, entityConfigID);
		dataMap.put("toOneFieldConfigList", toOneFieldConfigList);
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/add_fieldCustom", dataMap);
	}
	
	@PostMapping("add_fieldCustom_action/{entityConfigID}")
	public void addFieldCustomAction(PrintWriter writer, @PathVariable("entityConfigID") String entityConfigID, 
			@RequestParam("prefixs") String[] prefixs, @RequestParam("fieldIDs") String[] fieldIDs, 
			@RequestParam("fieldInfoDescs") String[] fieldInfoDescs, @RequestParam("fieldConfigIDs") String[] fieldConfigIDs, 
			Map<String, Object> dataMap) {
		List<FieldConfig> customFieldConfigList = null;
		try {
			// The four parallel arrays are handed to the service unchanged, and any pairing
			// between them happens there; all four parameters are required, so a missing one fails
			// binding before this method runs.
			customFieldConfigList = fieldConfigService.saveCustomFieldConfigs(entityConfigID, prefixs, fieldIDs, fieldInfoDescs, fieldConfigIDs);
			dataMap.put("customFieldConfigList", customFieldConfigList);
			dataMap.put(LIST_ALIGNMENTS, ListAlignment.values());
			
			freeMarkerProcessor.processWeb("configftl/businessconfig/add_fieldCustom_result", dataMap);
			
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("持久化自定义数据字段信息配置发生异常。", e);
			// As with the other save-then-render actions, failure yields the plain text "no"
			// instead of the result fragment.
			writer.print("no");
		}
	}
	
	@PostMapping("get_baseAndToOneField/{entityID}")
	public void getBaseAndToOneField(@PathVariable("entityID") String entityID, Map<String, Object> dataMap) {
		// Although mapped to POST, this endpoint only reads: it renders a select-box fragment
		// listing the base and to-one fields that the scan service reports for the entity.
		dataMap.put("baseAndToOneFieldList", scanEntityService.getBaseAndToOneFields(entityID));
		
		freeMarkerProcessor.processWeb("configftl/businessconfig/add_fieldCustom_selectbox", dataMap);
	}
}
