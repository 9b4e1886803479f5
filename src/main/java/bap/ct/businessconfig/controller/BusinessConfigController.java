/*
 * Serves the pages and AJAX actions that edit per-entity business configuration: entity business
 * records, field configs, buttons, statistics, validation rules, upload and org-selection
 * settings, and CSS/JS info. View endpoints load records through baseDao or a service, fill
 * dataMap and render a FreeMarker template through templateProcessor. Write endpoints answer with
 * a short text body, mostly "yes" or "no", and catch every exception instead of letting it reach
 * the caller. The single-field update endpoints share one pattern: Spring binds the request into a
 * throwaway domain object, and the field named by field_name is read by reflection and written
 * with one HQL update. setOrderCode is the one method that opens its own Hibernate session and
 * transaction.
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
import bap.ct.scanentity.domain.FieldInfo;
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
import javax.servlet.http.HttpServletResponse;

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
 * 实体业务信息配置控制器
 */
@RestController
@RequestMapping("ct/businessconfig")
public class BusinessConfigController extends BaseController {

	/**
	 * Lets request strings bind to these four enum types when Spring fills form objects such as
	 * FieldConfig, StatisticsInfo or BtnInfo in this controller's handlers.
	 */
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		binder.registerCustomEditor(FormFieldType.class, new FormFieldTypeEditor());
		binder.registerCustomEditor(ListAlignment.class, new ListAlignmentEditor());
		binder.registerCustomEditor(ColumnType.class, new ColumnTypeEditor());
		binder.registerCustomEditor(AggregateFunType.class, new AggregateFunTypeEditor());
	}

	/**
	 * Shared singleton used by every view method. Each call takes a template path under
	 * configftl/businessconfig and the dataMap the method has filled.
	 */
	private CtFreeMarkerUtil templateProcessor = CtFreeMarkerUtil.INSTANCE;
	@Autowired
	private BusinessConfigService businessConfigService;
	@Autowired
	private ArchiveService archiveService;
	@Autowired
	private FieldConfigService fieldConfigService;
	@Autowired
	private ScanEntityService scanEntityService;

	/**
	 * 业务信息配置列表展示页面
	 */
	@GetMapping("show_entityBusiness_list")
	public void showEntityBusinessList(Map<String, Object> dataMap) {
		// The template gets the logical-delete field name as a fixed string. It is not read from
		// any entity.
		dataMap.put("LOGIC_DELETE_FIELD_NAME", "deleted");
		templateProcessor.processWeb("configftl/businessconfig/show_entityBusiness_list", dataMap);
	}

	/**
	 * 业务信息配置列表展示
	 */
	@PostMapping("entityBusinessList")
	public void entityBusinessList(Map<String, Object> dataMap) {
		// Only rows whose isDelete flag is false are listed, newest first, so records soft-deleted
		// by deleteEntityBusiness drop out of this list.
		List<EntityBusiness> entityBusinesses = baseDao.findByHql("from EntityBusiness where isDelete = false order by createTime DESC");
		dataMap.put("entityBusinesses", entityBusinesses);
		templateProcessor.processWeb("configftl/businessconfig/entityBusinessList", dataMap);
	}

	/**
	 * 显示实体业务信息配置
	 */
	@GetMapping("show_entityBusiness/{businessId}")
	public void showEntityBusiness(@PathVariable("businessId") String businessId, Map<String, Object> dataMap, PrintWriter writer) {
		// The record must have an EntityConfig with an EntityInfo, because the steps below read
		// both without checking for null.
		EntityBusiness entityBusiness = baseDao.get(EntityBusiness.class, businessId);
		EntityConfig entityConfig = entityBusiness.getEntityConfig();

		// 获取数据库中工程路径
		String projectPathFromDB = ProjectInfo.getProjectPathFromDB();
		// The project-path checks run before anything else. If the path is empty or missing on
		// disk, the body is only a small div with a marker word and no template is rendered.
		if (StringUtil.isEmpty(projectPathFromDB)) {
			writer.print("<div>");
			writer.print("path_is_empty");
			writer.print("</div>");
			return;
		}
		File projectPath = new File(projectPathFromDB);
		if (!projectPath.exists()) {
			writer.print("<div>");
			writer.print("path_is_invalid");
			writer.print("</div>");
			return;
		}

		// 判断是否需要同步
		boolean needToBeSync = businessConfigService.isNeedToBeSync(entityConfig);
		// Passed to the template as a flag so the page can offer the sync flow (showSyncInfo, then
		// sync).
		dataMap.put("need_to_be_sync", needToBeSync);

		// 获取实体类的字段属性配置
		String entityConfigId = entityConfig.getId();
		// Only the global-type field configs are loaded here. The list, aud and qoga tabs load
		// their own sets through their own endpoints.
		List<FieldConfig> fieldConfigs4Global = fieldConfigService.findFieldConfigs(entityConfigId, ConfigType.global);

		// 获取实体类相关信息
		EntityInfo entityInfo = entityConfig.getEntityInfo();
		// The path is a dotted class path, and the package prefix is everything before ".domain.".
		// For example "a.b.domain.Order" gives "a.b". If ".domain." is absent, indexOf returns -1
		// and substring throws StringIndexOutOfBoundsException.
		String path = entityInfo.getPath();
		String name = entityInfo.getName();
		// 获取项目包路径前缀
		String servicePackagePrefix = path.substring(0, path.indexOf(".domain."));

		// The names below derive from the entity name. For name "Order": serviceClass is
		// "OrderService", controllerClass is "OrderController", controllerRequest is "order" and
		// jspPath is "static_page/order/". Both source paths are the project path plus
		// "/src/main/java/".
		dataMap.put("entityBusiness", entityBusiness);
		dataMap.put("fieldConfig_global", fieldConfigs4Global);
		dataMap.put("eFormFieldType", FormFieldType.values());
		dataMap.put("listAligments", ListAlignment.values());
		dataMap.put("aggregateFunTypes", AggregateFunType.values());

		// 实体类服务类路径
		dataMap.put("servicePath", projectPathFromDB + "/src/main/java/");
		// 实体类服务类包
		dataMap.put("servicePackage", servicePackagePrefix + ".service");
		// 实体服务类名称
		dataMap.put("serviceClass", name + "Service");

		// 实体类控制器类路径
		dataMap.put("controllerPath", projectPathFromDB + "/src/main/java/");
		// 实体类控制器类包
		dataMap.put("controllerPackage", servicePackagePrefix + ".controller");
		// 实体类控制器名称
		dataMap.put("controllerClass", name + "Controller");
		// 实体类RESTController名称
		dataMap.put("restControllerClass", name + "RESTController");
		// 实体类控制器类请求
		dataMap.put("controllerRequest", name.toLowerCase());
		// 实体相关jsp页面所在包的名称
		dataMap.put("jspPath", "static_page/" + StringUtil.uncapitalize(name) + "/");

		templateProcessor.processWeb("configftl/businessconfig/new_entityBusiness", dataMap);
	}

	/**
	 * 展示路径信息
	 */
	@GetMapping("pathInfoConfig/{businessId}")
	public void pathInfoConfig(@PathVariable("businessId") String businessId, Map<String, Object> dataMap) {
		// Only the record itself goes to the template. No field configs are loaded for this tab.
		EntityBusiness entityBusiness = baseDao.get(EntityBusiness.class, businessId);
		dataMap.put("entityBusiness", entityBusiness);
		templateProcessor.processWeb("configftl/businessconfig/pathInfoConfig", dataMap);
	}

	/**
	 * 根据实体业务信息配置获取实体列表字段信息展示
	 */
	@GetMapping("listConfig/{businessId}")
	public void listConfig(@PathVariable("businessId") String businessId, Map<String, Object> dataMap) {
		EntityBusiness entityBusiness = baseDao.get(EntityBusiness.class, businessId);
		String entityConfigId = entityBusiness.getEntityConfig().getId();

		// listConfig, audConfig and qogaConfig follow one pattern and differ only in the
		// ConfigType, the dataMap key and the template. Each tab reads its own field config set
		// and the whetherToInit flag for that type.
		List<FieldConfig> fieldConfigs4List = fieldConfigService.findFieldConfigs(entityConfigId, ConfigType.list);
		// Passed through to the template as computed by the service for this config type and
		// entity config.
		boolean whetherToInit = fieldConfigService.isWhetherToInit(ConfigType.list, entityConfigId);

		dataMap.put("entityBusiness", entityBusiness);
		dataMap.put("fieldConfig_list", fieldConfigs4List);
		dataMap.put("listAligments", ListAlignment.values());
		dataMap.put("whetherToInit", whetherToInit);
		templateProcessor.processWeb("configftl/businessconfig/listConfig", dataMap);
	}

	/**
	 * 根据实体业务信息配置获取实体aud字段信息展示
	 */
	@GetMapping("audConfig/{businessId}")
	public void audConfig(@PathVariable("businessId") String businessId, Map<String, Object> dataMap) {
		EntityBusiness entityBusiness = baseDao.get(EntityBusiness.class, businessId);
		String entityConfigId = entityBusiness.getEntityConfig().getId();

		List<FieldConfig> fieldConfigs4Aud = fieldConfigService.findFieldConfigs(entityConfigId, ConfigType.aud);
		boolean whetherToInit = fieldConfigService.isWhetherToInit(ConfigType.aud, entityConfigId);

		dataMap.put("entityBusiness", entityBusiness);
		dataMap.put("fieldConfig_aud", fieldConfigs4Aud);
		dataMap.put("eFormFieldType", FormFieldType.values());
		dataMap.put("whetherToInit", whetherToInit);
		templateProcessor.processWeb("configftl/businessconfig/audConfig", dataMap);
	}

	/**
	 * 根据实体业务信息配置获取实体qoga字符串字段信息展示
	 */
	@GetMapping("qogaConfig/{businessId}")
	public void qogaConfig(@PathVariable("businessId") String businessId, Map<String, Object> dataMap) {
		EntityBusiness entityBusiness = baseDao.get(EntityBusiness.class, businessId);
		String entityConfigId = entityBusiness.getEntityConfig().getId();

		List<FieldConfig> fieldConfigs4Qoga = fieldConfigService.findFieldConfigs(entityConfigId, ConfigType.qoga);
		boolean whetherToInit = fieldConfigService.isWhetherToInit(ConfigType.qoga, entityConfigId);

		dataMap.put("entityBusiness", entityBusiness);
		dataMap.put("fieldConfig_qoga", fieldConfigs4Qoga);
		dataMap.put("whetherToInit", whetherToInit);
		templateProcessor.processWeb("configftl/businessconfig/qogaConfig", dataMap);
	}

	/**
	 * 展示归档实体信息
	 */
	@GetMapping("archiveEntityInfo_list")
	public void archiveEntityInfoList(Map<String, Object> dataMap) {
		// Archived entity infos come from ArchiveService and are rendered as a plain list with no
		// filtering here.
		List<EntityInfo> archiveEntityInfoList = archiveService.getArchiveEntityInfos();
		dataMap.put("archiveEntityInfoList", archiveEntityInfoList);
		templateProcessor.processWeb("configftl/businessconfig/archiveEntityInfo", dataMap);
	}

	/**
	 * 新建实体类业务信息配置
	 */
	@PostMapping("new_entityBusiness/{entityID}")
	public void newEntityBusiness(Map<String, Object> dataMap, @PathVariable("entityID") String entityID, PrintWriter writer) {
		try {
			// The response body is only the id of the EntityBusiness returned by resolveEntity. On
			// any exception it is "no" instead.
			EntityBusiness entityBusiness = businessConfigService.resolveEntity(entityID);
			writer.print(entityBusiness.getId());
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 更新实体类业务信息
	 */
	@PostMapping("update_entityBusiness/{entityBusinessID}")
	public void updateEntityBusiness(PrintWriter writer,
			@RequestParam(value = "field_name", required = false) String fieldName, EntityBusiness entityBusiness,
			@PathVariable("entityBusinessID") String entityBusinessId) throws IOException {

		try {
			// getDeclaredField finds only fields declared on EntityBusiness itself, not inherited
			// ones. An unknown or missing field_name throws, and the body becomes "no".
			Field mappedField = EntityBusiness.class.getDeclaredField(fieldName);
			// Needed to read the field if it is not public. Spring has already bound the request
			// parameter with the same name into entityBusiness.
			mappedField.setAccessible(true);
			// The value comes from the bound throwaway object, not from the stored row. For
			// example, field_name=entityBusinessCode with entityBusinessCode=X gives the value X.
			Object mappedValue = mappedField.get(entityBusiness);

			// The Java field name doubles as the HQL property name, so this only works where the
			// two match. Zero rows updated, for example an unknown id, yields "no".
			int updatedCount = baseDao.execNoResultHql("update EntityBusiness set " + fieldName + " = ? where id = ?", mappedValue, entityBusinessId);
			if (updatedCount > 0) {
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 更新实体字段属性信息
	 */
	@PostMapping("update_fieldInfo/{fieldConfigID}")
	public void updateFieldInfo(PrintWriter writer, @RequestParam(value = "field_name", required = false) String fieldName,
			FieldConfig fieldConfig, @PathVariable("fieldConfigID") String fieldConfigId) throws IOException {
		try {
			// Same reflective single-field update as updateEntityBusiness, applied to FieldConfig,
			// with the value taken from the bound fieldConfig.
			Field mappedField = FieldConfig.class.getDeclaredField(fieldName);
			mappedField.setAccessible(true);
			Object mappedValue = mappedField.get(fieldConfig);

			// The property named by field_name is set on the one FieldConfig row with this id. The
			// body is "yes" only if at least one row changed.
			int updatedCount = baseDao.execNoResultHql("update FieldConfig set " + fieldName + " = ? where id = ?", mappedValue, fieldConfigId);
			if (updatedCount > 0) { // 更新成功
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 更新关联对象的属性信息
	 */
	@PostMapping("update_relfieldInfo/{fieldID}")
	public void updateRelFieldInfo(PrintWriter writer, @PathVariable("fieldID") String fieldID,
			@RequestParam(value = "isListShow", required = false) boolean isListShow,
			@RequestParam(value = "descirption", required = false) String description) throws IOException {
		try {
			// Both columns are written in one statement. The description value is read from the
			// request parameter spelled "descirption", so clients must send that name.
			String hql = "update FieldConfig set isListShow = ?,description =? where id = ?";
			int updatedCount = baseDao.execNoResultHql(hql, isListShow, description, fieldID);
			if (updatedCount > 0) { // 更新成功
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 删除实体类业务信息
	 */
	@PostMapping("delete_entityBusiness/{entityBusinessID}")
	public void deleteEntityBusiness(PrintWriter writer, @PathVariable("entityBusinessID") String entityBusinessId,
			@RequestParam("isHardDel") boolean isHardDel) {
		try {
			if (isHardDel) { // 物理删除
				// A hard delete removes the row through baseDao and answers "yes" without a count
				// check. The soft path below only flips isDelete and checks the row count.
				baseDao.delete(EntityBusiness.class, entityBusinessId);
				writer.print("yes");
			} else { // 逻辑删除
				int updatedCount = baseDao.execNoResultHql("update EntityBusiness set isDelete = true where id = ?", entityBusinessId);
				if (updatedCount > 0) { // 删除成功
					writer.print("yes");
				} else {
					writer.print("no");
				}
			}

		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 设置排序号
	 */
	@PostMapping("setOrderCode")
	public void setOrderCode(PrintWriter writer, @RequestParam(value = "orderCodes", required = false) String[] orderCodes, HttpServletRequest request) {
		Session session = null;
		Transaction tx = null;
		int count = 0;
		try {
			// Uses a private session and transaction instead of baseDao, so all order updates
			// commit or roll back together.
			session = baseDao.getSessionFactory().openSession();
			tx = session.beginTransaction();
			// orderCodes[0] carries the column after its first underscore, and each later element
			// carries an id after its first underscore. For example ["h_buttonIndex","b_12","b_7"]
			// sets BtnInfo 12 to orderCode 0 and 7 to 1. With no underscore, indexOf gives -1, so
			// the whole string is used.
			String orderColumn = orderCodes[0].substring(orderCodes[0].indexOf("_") + 1);
			if (orderColumn.equals("buttonIndex")) { // 按钮排序
				// Position i becomes the new order value for the id in element i+1. The header
				// element itself is skipped.
				for (int i = 0; i < orderCodes.length - 1; i++) {
					String hql = "update BtnInfo set orderCode = ? where id = ?";
					count += session.createQuery(hql).setParameter(0, i).setParameter(1, orderCodes[i + 1].substring(orderCodes[i + 1].indexOf("_") + 1))
							.executeUpdate();
				}
			} else if (orderColumn.equals("statisticsIndex")) { // 统计信息排序
				// Same scheme as the button branch, applied to StatisticsInfo.orderCode.
				for (int i = 0; i < orderCodes.length - 1; i++) {
					String hql = "update StatisticsInfo set orderCode = ? where id = ?";
					count += session.createQuery(hql).setParameter(0, i).setParameter(1, orderCodes[i + 1].substring(orderCodes[i + 1].indexOf("_") + 1))
							.executeUpdate();
				}
			} else {
				// 排序字段名直接拼接进HQL，只允许合法的属性名
				if (!orderColumn.matches("[A-Za-z_][A-Za-z0-9_]*")) {
					throw new IllegalArgumentException("Invalid order field: " + orderColumn);
				}
				// For field configs the column differs per tab, so the validated header name is
				// placed straight into the update.
				for (int i = 0; i < orderCodes.length - 1; i++) {
					String hql = "update FieldConfig set " + orderColumn + " = ? where id = ?";
					count += session.createQuery(hql).setParameter(0, i).setParameter(1, orderCodes[i + 1].substring(orderCodes[i + 1].indexOf("_") + 1))
							.executeUpdate();
				}
			}
			// Each id must update exactly one row so the total matches the number of ids.
			// Otherwise the whole batch is rolled back. With ["h_buttonIndex","b_12","b_7"], count
			// must be 2.
			if (count == orderCodes.length - 1) {
				writer.print("yes");
				tx.commit();
			} else {
				writer.print("no");
				tx.rollback();
			}
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
			// Any failure, including a null orderCodes or a bad column name, undoes the partial
			// updates. The session has already been opened at that point, so tx is set.
			if (tx != null) {
				tx.rollback();
				tx = null;
			}
		} finally {
			// The session is always closed here because it was opened by this method and not
			// managed by baseDao.
			if (session != null && session.isOpen()) {
				session.close();
				session = null;
			}
		}

	}

	/**
	 * 删除字段配置
	 */
	@PostMapping("delete_fieldConfig/{fieldConfigID}")
	public void deleteFieldConfig(PrintWriter writer, @PathVariable("fieldConfigID") String fieldConfigID) {
		try {
			// Hard-deletes the field config. Failures go to the exception logger, not to stack
			// traces.
			baseDao.delete(FieldConfig.class, fieldConfigID);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("删除字段信息配置发生异常。", e);
		}
	}

	/**
	 * 配置验证规则
	 */
	@GetMapping("configValidationRule/{fieldConfigID}")
	public void configValidationRule(@PathVariable("fieldConfigID") String fieldConfigID, Map<String, Object> dataMap) {
		// The rule is looked up by its fieldConfigID column. When none exists, the FieldConfig is
		// loaded directly, so the template always receives the field while validationRule stays
		// null.
		ValidationRule validationRule = baseDao.getUniqueByPk(ValidationRule.class, "fieldConfigID", fieldConfigID);
		FieldConfig fieldConfig = null;
		if (validationRule == null) {
			fieldConfig = baseDao.get(FieldConfig.class, fieldConfigID);
		} else {
			fieldConfig = validationRule.getFieldConfig();
		}

		dataMap.put("validationRule", validationRule);
		dataMap.put("fieldConfig", fieldConfig);
		templateProcessor.processWeb("configftl/businessconfig/validationConfig", dataMap);
	}

	/**
	 * 验证规则更新或持久化
	 */
	@PostMapping("update_validationRule")
	public void updateValidationRule(PrintWriter writer, ValidationRule validationRule) {
		try {
			// One endpoint serves both a rule's first save and later edits of the bound
			// ValidationRule.
			baseDao.saveOrUpdate(validationRule);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 子实体信息列表展示高级配置显示
	 */
	@GetMapping("show_list_advancedConfig/{fieldConfigID}")
	public void showListAdvancedConfig(@PathVariable("fieldConfigID") String fieldConfigID, Map<String, Object> dataMap) {
		// The three advanced-config views load the same FieldConfig by id and differ only in the
		// template they render.
		FieldConfig fieldConfig = baseDao.load(FieldConfig.class, fieldConfigID);
		dataMap.put("fieldConfig", fieldConfig);
		templateProcessor.processWeb("configftl/businessconfig/list_advancedConfig", dataMap);
	}

	/**
	 * 子实体qoga列表展示高级配置显示
	 */
	@GetMapping("show_qoga_advancedConfig/{fieldConfigID}")
	public void showQogaAdvancedConfig(@PathVariable("fieldConfigID") String fieldConfigID, Map<String, Object> dataMap) {
		FieldConfig fieldConfig = baseDao.load(FieldConfig.class, fieldConfigID);
		dataMap.put("fieldConfig", fieldConfig);
		templateProcessor.processWeb("configftl/businessconfig/qoga_advancedConfig", dataMap);
	}

	/**
	 * Advanced settings view for the aud tab, matching the list and qoga variants above.
	 */
	@GetMapping("show_aud_advancedConfig/{fieldConfigID}")
	public void showAudAdvancedConfig(@PathVariable("fieldConfigID") String fieldConfigID, Map<String, Object> dataMap) {
		FieldConfig fieldConfig = baseDao.load(FieldConfig.class, fieldConfigID);
		dataMap.put("fieldConfig", fieldConfig);
		templateProcessor.processWeb("configftl/businessconfig/aud_advancedConfig", dataMap);
	}

	/**
	 * 手动添加属性配置展示
	 */
	@GetMapping("add_fieldLink_show/{entityConfigID}")
	public void addFieldLinkShow(@PathVariable("entityConfigID") String entityConfigID, Map<String, Object> dataMap) {
		// Only the owning entity config id is passed on. The form needs nothing else from the
		// database.
		dataMap.put("entityConfigID", entityConfigID);
		templateProcessor.processWeb("configftl/businessconfig/add_fieldLink", dataMap);
	}

	/**
	 * 手动添加属性配置动作
	 */
	@PostMapping("add_fieldLink_action")
	public void addFieldLinkAction(FieldConfig fieldConfig, Map<String, Object> dataMap, PrintWriter writer) {
		try {
			// The FieldConfig is built by Spring from the form fields. After saving, the same
			// object is rendered as a result fragment, and on failure the body is "no" instead of
			// HTML.
			baseDao.save(fieldConfig);
			dataMap.put("fieldConfig", fieldConfig);
			dataMap.put("listAligments", ListAlignment.values());
			templateProcessor.processWeb("configftl/businessconfig/add_fieldLink_result", dataMap);
		} catch (Exception e) {
			e.printStackTrace();
			writer.print("no");
		}
	}

	/**
	 * 手动添加button信息配置展示
	 */
	@GetMapping("add_btnInfo_show/{entityBusinessID}")
	public void addBtnInfoShow(@PathVariable("entityBusinessID") String entityBusinessID, Map<String, Object> dataMap) {
		dataMap.put("entityBusinessID", entityBusinessID);
		templateProcessor.processWeb("configftl/businessconfig/add_btnInfo", dataMap);
	}

	/**
	 * 手动添加button信息配置动作
	 */
	@PostMapping("add_btnInfo_action")
	public void addBtnInfoAction(BtnInfo btnInfo, Map<String, Object> dataMap, PrintWriter writer) {
		try {
			// Trimming happens before save, so a missing jScript makes getjScript() null, throws
			// here, and nothing is saved. The body is then "no".
			btnInfo.setjScript(btnInfo.getjScript().trim());
			baseDao.save(btnInfo);
			dataMap.put("btnInfo", btnInfo);
			templateProcessor.processWeb("configftl/businessconfig/add_btnInfo_result", dataMap);
		} catch (Exception e) {
			e.printStackTrace();
			writer.print("no");
		}
	}

	/**
	 * 更新按钮信息
	 */
	@PostMapping("update_btnInfo/{btnInfoId}")
	public void updateBtnInfo(PrintWriter writer, @RequestParam(value = "field_name", required = false) String fieldName, BtnInfo btnInfo,
			@PathVariable("btnInfoId") String btnInfoId) throws IOException {

		try {
			// Same reflective single-field update as updateEntityBusiness, applied to BtnInfo.
			Field mappedField = BtnInfo.class.getDeclaredField(fieldName);
			mappedField.setAccessible(true);
			Object mappedValue = mappedField.get(btnInfo);

			int updatedCount = baseDao.execNoResultHql("update BtnInfo set " + fieldName + " = ? where id = ?", mappedValue, btnInfoId);
			if (updatedCount > 0) { // 更新成功
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 删除按钮信息
	 */
	@PostMapping("delete_btnInfo/{btnInfoId}")
	public void deleteBtnInfo(PrintWriter writer, @PathVariable("btnInfoId") String btnInfoId) {
		try {
			// Deletion is physical. There is no soft-delete path for buttons.
			baseDao.delete(BtnInfo.class, btnInfoId);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("删除按钮信息配置发生异常", e);
		}
	}

	/**
	 * 手动统计信息配置展示
	 */
	@GetMapping("add_statistics_show/{entityBusinessID}")
	public void addStatisticsShow(@PathVariable("entityBusinessID") String entityBusinessID, Map<String, Object> dataMap) {
		dataMap.put("entityBusinessID", entityBusinessID);
		// The aggregate function values fill the dropdown in the add form.
		dataMap.put("aggregateFunTypes", AggregateFunType.values());
		templateProcessor.processWeb("configftl/businessconfig/add_statistics", dataMap);
	}

	/**
	 * 手动统计信息配置动作
	 */
	@PostMapping("add_statistics_action")
	public void addStatisticsAction(StatisticsInfo statisticsInfo, Map<String, Object> dataMap, PrintWriter writer) {
		try {
			// The aggregate types are passed again because the rendered result fragment also shows
			// the function choice.
			baseDao.save(statisticsInfo);
			dataMap.put("statisticsInfo", statisticsInfo);
			dataMap.put("aggregateFunTypes", AggregateFunType.values());
			templateProcessor.processWeb("configftl/businessconfig/add_statistics_result", dataMap);
		} catch (Exception e) {
			e.printStackTrace();
			writer.print("no");
		}
	}

	/**
	 * 更新统计信息
	 */
	@PostMapping("update_statistics/{statisticsId}")
	public void updateStatistics(PrintWriter writer, @RequestParam(value = "field_name", required = false) String fieldName,
			StatisticsInfo statisticsInfo, @PathVariable("statisticsId") String statisticsId) throws IOException {
		try {
			// Same reflective single-field update as updateEntityBusiness, applied to
			// StatisticsInfo.
			Field mappedField = StatisticsInfo.class.getDeclaredField(fieldName);
			mappedField.setAccessible(true);
			Object mappedValue = mappedField.get(statisticsInfo);

			int updatedCount = baseDao.execNoResultHql("update StatisticsInfo set " + fieldName + " = ? where id = ?", mappedValue, statisticsId);
			if (updatedCount > 0) { // 更新成功
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 删除统计信息
	 */
	@PostMapping("delete_statistics/{statisticsId}")
	public void deleteStatistics(PrintWriter writer, @PathVariable("statisticsId") String statisticsId) {
		try {
			// Physical delete. Failures are logged through LoggerBox and answered with "no".
			baseDao.delete(StatisticsInfo.class, statisticsId);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("删除统计信息配置发生异常", e);
		}
	}

	/**
	 * 业务编码验证
	 */
	@PostMapping("validate_code/{entityBusinessCode}")
	public void validateCode(@PathVariable("entityBusinessCode") String entityBusinessCode, PrintWriter writer) {
		try {
			// Here "yes" means the code is already taken and "no" means it is free, the reverse of
			// the other endpoints' success flags. "error" signals an exception.
			long count = baseDao
					.getCountByHql("select count(*) from EntityBusiness where entityBusinessCode = ?", entityBusinessCode);
			if (count > 0L) { // 此编码已经存在
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			e.printStackTrace();
			writer.print("error");
		}
	}

	/**
	 * 配置上传参数
	 */
	@GetMapping("configUploadParameter/{uploadConfigId}")
	public void configUploadParameter(@PathVariable("uploadConfigId") String uploadConfigId, Map<String, Object> dataMap) {
		// Loads the upload settings by their own id for the parameter form.
		UploadConfig uploadConfig = baseDao.get(UploadConfig.class, uploadConfigId);
		dataMap.put("uploadConfig", uploadConfig);
		templateProcessor.processWeb("configftl/businessconfig/uploadParameterConfig", dataMap);
	}

	/**
	 * 保存上传配置
	 */
	@PostMapping("saveUploadParameter")
	public void saveUploadParameter(UploadConfig uploadConfig, PrintWriter writer) {
		try {
			// Uses update rather than save, so the bound UploadConfig is expected to carry the id
			// of an existing row.
			baseDao.update(uploadConfig);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 显示组织结构选择配置
	 * 
	 * @param dataMap
	 */
	@GetMapping("configOrgSelParam/{orgSelConfigID}")
	public void configOrgSelParam(@PathVariable("orgSelConfigID") String orgSelConfigID, Map<String, Object> dataMap) {
		// Loads the org-selection settings by id for the parameter form.
		OrgSelConfig orgSelConfig = baseDao.get(OrgSelConfig.class, orgSelConfigID);
		dataMap.put("orgSelConfig", orgSelConfig);
		templateProcessor.processWeb("configftl/businessconfig/orgSelParamConfig", dataMap);
	}

	/**
	 * 保存组织结构选择配置
	 * 
	 * @param orgSelConfig
	 * @param writer
	 */
	@PostMapping("saveOrgSelParam")
	public void saveOrgSelParam(OrgSelConfig orgSelConfig, PrintWriter writer) {
		try {
			// As with saveUploadParameter, this updates an existing row identified by the bound
			// object's id.
			baseDao.update(orgSelConfig);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * 进行同步信息比较展示
	 * 
	 * @param entityConfigID
	 * @param dataMap
	 */
	@GetMapping("showSyncInfo/{entityConfigID}")
	public void showSyncInfo(@PathVariable("entityConfigID") String entityConfigID, Map<String, Object> dataMap) {
		EntityConfig entityConfig = baseDao.load(EntityConfig.class, entityConfigID);
		// The service produces three lists, deletions, additions and changed pairs, that the
		// template shows before the user confirms sync.
		List<FieldConfig> deleteList = businessConfigService.findDeleteList(entityConfig);
		List<FieldConfig> newAddList = businessConfigService.findAddList(entityConfig);
		List<Map<String, FieldConfig>> updateList = businessConfigService.findUpdateList(entityConfig);

		dataMap.put("deleteList", deleteList);
		dataMap.put("addList", newAddList);
		dataMap.put("updateList", updateList);

		// The id is echoed so the page can post to sync/{entityConfigID}.
		dataMap.put("entityConfigID", entityConfigID);
		templateProcessor.processWeb("configftl/businessconfig/showSyncInfo", dataMap);
	}

	/**
	 * 同步
	 * 
	 * @param entityConfigID
	 * @param writer
	 */
	@PostMapping("sync/{entityConfigID}")
	public void sync(@PathVariable("entityConfigID") String entityConfigID, PrintWriter writer) {
		try {
			// A result of 1 means the service stopped the sync and the client gets "abort". Any
			// other value counts as success.
			int result = businessConfigService.syncEntity(entityConfigID);
			if (result == 1) { // 中止操作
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
	 * 同步各个配置中只针对全局字段的排序为全局排序
	 * @param entityConfigID
	 * @param writer
	 */
	@PostMapping("syncSortIndex/{entityConfigID}/{configType}")
	public void syncSortIndex(@PathVariable("entityConfigID") String entityConfigID,
			@PathVariable("configType") String configType,PrintWriter writer){
		try {
			// 配置类型直接拼接进HQL，只允许合法的属性名
			if (!configType.matches("[A-Za-z_][A-Za-z0-9_]*")) {
				throw new IllegalArgumentException("Invalid config type: " + configType);
			}
			// For configType "list" the column is listOrderCode. Every ENTITY_FIELD row of this
			// entity config gets 0 in that column, while rows of other column types keep their
			// order.
			String hql = "update FieldConfig set "+configType+"OrderCode = 0 "
					+ "where entityConfigID = ? and columnType = ?";
			baseDao.execNoResultHql(hql,entityConfigID,ColumnType.ENTITY_FIELD);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("同步【"+configType+"】配置中的字段排序为全局排序操作发生异常。", e);
		}
	}

	/**
	 * 根据实体业务配置克隆一份配置信息
	 * 
	 * @param entityBusinessID
	 * @param writer
	 */
	@PostMapping("clone/{entityBusinessID}")
	public void cloneEntityBusiness(@PathVariable("entityBusinessID") String entityBusinessID, PrintWriter writer) {
		try {
			// All copying is done by the service. The endpoint only reports "yes" or "no".
			businessConfigService.copy(entityBusinessID);
			writer.print("yes");
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("克隆实体业务信息配置操作发生异常。", e);
		}
	}

	/**
	 * 显示实体信息配置对应的cssjs信息
	 * 
	 * @param entityBusinessID
	 * @param dataMap
	 */
	@GetMapping("cssjsInfo_show/{entityBusinessID}")
	public void cssjsInfoShow(@PathVariable("entityBusinessID") String entityBusinessID, Map<String, Object> dataMap) {
		// There is at most one CssJsInfo per business record, looked up by entityBusinessID. It
		// may be null, and the template then gets only the id.
		CssJsInfo cssjsInfo = baseDao.getUniqueByPk(CssJsInfo.class, "entityBusinessID", entityBusinessID);
		dataMap.put("cssjsInfo", cssjsInfo);
		dataMap.put("entityBusinessID", entityBusinessID);
		templateProcessor.processWeb("configftl/businessconfig/cssjsInfoConfig", dataMap);
	}

	/**
	 * 配置实体信息配置对应的cssjs信息入库
	 * 
	 * @param cssjsInfo
	 * @param writer
	 */
	@PostMapping("cssjsInfo_action")
	public void cssjsInfoAction(CssJsInfo cssjsInfo, PrintWriter writer) {
		try {
			// The body is the saved record's id, so the client can send it back with the next
			// submit.
			baseDao.saveOrUpdate(cssjsInfo); // 数据入库
			writer.print(cssjsInfo.getId());
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("修改实体信息配置对应的cssjs信息发生异常。", e);
		}
	}

	/**
	 * 返回自定义数据字段主页面
	 * 
	 * @param entityConfigID
	 * @param dataMap
	 */
	@GetMapping("add_fieldCustom_show/{entityConfigID}")
	public void addFieldCustomShow(@PathVariable("entityConfigID") String entityConfigID, Map<String, Object> dataMap) {
		// Only to-one field configs are offered as the starting points for custom fields.
		List<FieldConfig> toOneFieldConfigList = fieldConfigService.findToOneFieldConfigs(entityConfigID);
		dataMap.put("entityConfigID", entityConfigID);
		dataMap.put("toOneFieldConfigList", toOneFieldConfigList);
		templateProcessor.processWeb("configftl/businessconfig/add_fieldCustom", dataMap);
	}

	/**
	 * 存储自定义的数据字段信息
	 * 
	 * @param writer
	 * @param entityConfigID
	 * @param prefixs
	 * @param fieldIDs
	 * @param fieldInfoDescs
	 * @param fieldConfigIDs
	 * @param dataMap
	 */
	@PostMapping("add_fieldCustom_action/{entityConfigID}")
	public void addFieldCustomAction(PrintWriter writer, @PathVariable("entityConfigID") String entityConfigID,
			@RequestParam("prefixs") String[] prefixs, @RequestParam("fieldIDs") String[] fieldIDs,
			@RequestParam("fieldInfoDescs") String[] fieldInfoDescs, @RequestParam("fieldConfigIDs") String[] fieldConfigIDs,
			Map<String, Object> dataMap) {

		try {
			// The four request arrays are passed to the service unchanged. The configs it returns
			// are rendered as new rows, using the alignment choices below.
			List<FieldConfig> customFieldConfigList = fieldConfigService.saveCustomFieldConfigs(entityConfigID,
					prefixs, fieldIDs, fieldInfoDescs, fieldConfigIDs);
			dataMap.put("customFieldConfigList", customFieldConfigList);
			dataMap.put("listAligments", ListAlignment.values());
			templateProcessor.processWeb("configftl/businessconfig/add_fieldCustom_result", dataMap);
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("持久化自定义数据字段信息配置发生异常。", e);
			writer.print("no");
		}

	}

	/**
	 * 根据实体的id获取所有的基本字段和to_one字段生成下拉选择框
	 * 
	 * @param entityID
	 * @param dataMap
	 */
	@PostMapping("get_baseAndToOneField/{entityID}")
	public void getBaseAndToOneField(@PathVariable("entityID") String entityID, Map<String, Object> dataMap) {
		// The dropdown is built from the entity's base and to-one fields as the scan service
		// returns them.
		List<FieldInfo> baseAndToOneFields = scanEntityService.getBaseAndToOneFields(entityID);
		dataMap.put("baseAndToOneFieldList", baseAndToOneFields);
		templateProcessor.processWeb("configftl/businessconfig/add_fieldCustom_selectbox", dataMap);
	}

	/**
	 * 测试
	 */
	@GetMapping("test")
	public void test(PrintWriter writer, HttpServletResponse response) throws IOException {
	}
}
