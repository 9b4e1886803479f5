/*
 * Generates source files for the mobile (WeChat) side of one configured entity business from
 * FreeMarker templates: a controller, a REST controller, a service, and list, add, update and
 * detail JSP pages. createComponent loads the business, its entity config and its field configs,
 * and derives class names and target paths from the submitted StaticPageInfo. It fills one shared
 * data map for the three Java templates and one base map that is copied for each JSP. Pages are
 * written in a fixed order, and any failure ends the run with "no" as the response body.
 */
package bap.ct.wx.staticpage.controller;

import bap.core.constants.BusinessConstants;
import bap.core.controller.BaseController;
import bap.core.ct.CustomFieldParser;
import bap.ct.CTVersion;
import bap.ct.businessconfig.domain.BtnInfo;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.enums.ButtonType;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.businessconfig.domain.enums.ConfigType;
import bap.ct.businessconfig.domain.enums.PageShowType;
import bap.ct.businessconfig.domain.enums.PathType;
import bap.ct.businessconfig.service.FieldConfigService;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.projectinfo.domain.ProjectInfo;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.staticpage.formbean.StaticPageInfo;
import bap.util.freemarker.FreeMarkerUtil;

import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 类描述：微信端页面及代码生成的Controller
 */
@Controller("ct_wx_staticpagecontroller")
@RequestMapping("ct/wx/staticpage")
public class WxStaticPageController extends BaseController {
	
	/**
	 * Template root for WeChat-specific templates; the controller and every JSP page come from
	 * here.
	 */
	private final String WX_STATIC_DYNAMIC_DIR = "/wx_static_dynamic/";
	/**
	 * Template root shared with the non-WeChat generator; the REST controller and service
	 * templates come from here.
	 */
	private final String STATIC_DYNAMIC_DIR = "/static_dynamic/";
	
	@Autowired
	private FieldConfigService fieldConfigService;
	
	/**
	 * Writes "yes" or "no" as the whole response body instead of a view. Files written before a
	 * failing step stay on disk, because no step is undone.
	 */
	@SuppressWarnings("unchecked")
	@PostMapping("createComponent/{entityBusinessID}")
	public void createComponent(@PathVariable("entityBusinessID") String entityBusinessID, StaticPageInfo staticPageInfo, HttpServletResponse response) throws IOException {
		// Must come before getWriter, since the servlet API ignores a character encoding set after
		// the writer has been obtained.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		try {
			int createType = 0;
			// 查询出要生成文件的相关配置
			EntityBusiness eb = baseDao.get(EntityBusiness.class, entityBusinessID);
			EntityConfig ec = eb.getEntityConfig();
			EntityInfo ei = ec.getEntityInfo();
			// Each field list is filtered by entity config id, config type and one show flag.
			// linkList is derived from the list-page fields only.
			List<FieldConfig> list_showList = fieldConfigService.findShowFields(ec.getId(), ConfigType.list, PageShowType.isListShow, true);
			List<FieldConfig> linkList = fieldConfigService.findLinkFields(list_showList);
			List<FieldConfig> add_showList = fieldConfigService.findShowFields(ec.getId(), ConfigType.aud, PageShowType.isAddShow, true);
			List<FieldConfig> modify_showList = fieldConfigService.findShowFields(ec.getId(), ConfigType.aud, PageShowType.isUpdateShow, true);
			List<FieldConfig> detail_showList = fieldConfigService.findShowFields(ec.getId(), ConfigType.aud, PageShowType.isDetailShow, true);
			List<FieldConfig> add_showList_rel = fieldConfigService.findAddShowRelFields(ec.getId(), ConfigType.aud, PageShowType.isAddShow, true);
			List<FieldConfig> modify_showList_rel = fieldConfigService.findAddShowRelFields(ec.getId(), ConfigType.aud, PageShowType.isUpdateShow, true);
			String projectPath = ProjectInfo.getProjectPathFromDB();
			//freemarkerutil 对象
			FreeMarkerUtil freeMarkerUtil = CtFreeMarkerUtil.INSTANCE;
			String entityPath = ei.getPath();
			String entityName = ei.getName();
			String controllerRequest = staticPageInfo.getControllerRequest();
			String controllerPackage = staticPageInfo.getControllerPackage();
			String restControllerClass = staticPageInfo.getRestControllerClass();
			String servicePackage = staticPageInfo.getServicePackage();
			String serviceClass = staticPageInfo.getServiceClass();
			String controllerClass = staticPageInfo.getControllerClass();
			// 改成WXController（类名中没有Controller时直接加在后面）
			int controllerIndex = controllerClass.indexOf("Controller");
			// Keeps the text before the first "Controller" and appends "WXController". For
			// example, "UserController" becomes "UserWXController", "UserControllerImpl" also
			// becomes "UserWXController", and "Order" (index -1) becomes "OrderWXController".
			controllerClass = (controllerIndex < 0 ? controllerClass : controllerClass.substring(0, controllerIndex)) + "WXController";
			// Loads the entity class from its stored path and checks whether its id is an integer
			// type, so the templates can vary how the primary key is handled.
			boolean isAutoIncrementPK = ScanEntityUtil.hasIntegerId(ScanEntityUtil.loadClass(entityPath));
			// Package dots become directory separators. For example, controller path "/p/src" with
			// package "a.b" gives "/p/src/a/b/", and with the class name the target is
			// "/p/src/a/b/UserWXController.java".
			String controllerPathPrefix = staticPageInfo.getControllerPath() + "/" + controllerPackage.replace(".", "/") + "/";
			String controllerTargetPath = controllerPathPrefix + controllerClass + ".java";
			String restControllerTargetPath = controllerPathPrefix + restControllerClass + ".java";
			String servicePathPrefix = staticPageInfo.getServicePath() + "/" + servicePackage.replace(".", "/") + "/";
			String serviceTargetPath = servicePathPrefix + serviceClass + ".java";
			// Page names are appended to this prefix with no separator, so the submitted JSP path
			// needs its own trailing slash. For example, "user/" gives
			// ".../WEB-INF/jsp/wx/user/list.jsp".
			String jspPathPrefix = "wx/" + staticPageInfo.getJspPath();
			// Called once per run with the controller request and PathType.list, before any
			// template is processed.
			saveRequestMapping(entityBusinessID, controllerRequest, PathType.list);
			Map<String, Object> freeMarkerData = new HashMap<String, Object>();
			// 设置freeMarker模板中的参数
			freeMarkerData.put("entityPath", entityPath);
			freeMarkerData.put("entityName", entityName);
			freeMarkerData.put("controllerPackageName", controllerPackage);
			freeMarkerData.put("controllerName", controllerClass);
			freeMarkerData.put("restControllerName", restControllerClass);
			freeMarkerData.put("requestMappingStr", controllerRequest);
			// Uses the same request mapping as the controller with "rest/" in front, so the REST
			// controller is served under a separate URL prefix.
			freeMarkerData.put("restRequestMappingStr", "rest/" + staticPageInfo.getControllerRequest());
			freeMarkerData.put("jspRelativePath", jspPathPrefix);
			freeMarkerData.put("add_showList_rel", add_showList_rel);
			freeMarkerData.put("add_showList", add_showList);
			freeMarkerData.put("modify_showList_rel", modify_showList_rel);
			freeMarkerData.put("modify_showList", modify_showList);
			freeMarkerData.put("detail_showList", detail_showList);
			freeMarkerData.put("list_showList", list_showList);
			freeMarkerData.put("entityBusiness", eb);
			freeMarkerData.put("version", CTVersion.getVersion());
			freeMarkerData.put("isAutoIncrementPK", isAutoIncrementPK);
			freeMarkerData.put("createType", createType);
			// Exposes the static members of BusinessConstants to templates through a BeansWrapper
			// static model, because a plain object in the data map would not expose them.
			freeMarkerData.put("BusinessConstants", new BeansWrapperBuilder(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS).build()
						.getStaticModels().get(BusinessConstants.class.getName()));
			freeMarkerData.put("servicePackageName", servicePackage);
			freeMarkerData.put("serviceName", serviceClass);
			// 开始生成
			// 1.生成Controller
			Assert.isTrue(freeMarkerUtil.process(WX_STATIC_DYNAMIC_DIR + "controller/controller.ftl", freeMarkerData,
					controllerTargetPath));
			// 2.生成RestController
			Assert.isTrue(freeMarkerUtil.process(STATIC_DYNAMIC_DIR + "java/restController.ftl", freeMarkerData,
					restControllerTargetPath));
			// 3、生成Service
			Assert.isTrue(freeMarkerUtil.process(STATIC_DYNAMIC_DIR + "java/service.ftl", freeMarkerData,
					serviceTargetPath));
			// 4.生成JSP页面  
			Map<String, Object> baseJSPMap = new HashMap<String, Object>();
			baseJSPMap.put("ftlType", "s");
			baseJSPMap.put("DC", "$");
			baseJSPMap.put("bp", "${bp}");
			baseJSPMap.put("version", CTVersion.getVersion());
			baseJSPMap.put("entityBusiness", eb);
			String jspPathPrefixFull = projectPath + "/src/main/webapp/WEB-INF/jsp/" + jspPathPrefix;
			// Each page gets a shallow copy of the base map, so keys added for one page (field
			// lists, entity name) do not carry over into the next page's data.
			Map<String, Object> tempJspMap = (Map<String, Object>) ((HashMap<String, Object>) baseJSPMap).clone();
			tempJspMap.put("list_showList", list_showList);
			tempJspMap.put("linkList", linkList);
			tempJspMap.put("parseCustomField", new CustomFieldParser());
			// 生成列表页面
			Assert.isTrue(freeMarkerUtil.process(WX_STATIC_DYNAMIC_DIR + "jsp/list.ftl", tempJspMap, jspPathPrefixFull + "list.jsp"));
			// createType is set to 0 above, so this branch runs. The entity business flags then
			// decide which of the add, update and detail pages are written.
			if (createType == 0) {
				// 生成添加页面
				if (eb.getIsAdd()) {
					tempJspMap = (Map<String, Object>) ((HashMap<String, Object>) baseJSPMap).clone();
					tempJspMap.put("requestMappingStr", controllerRequest);
					tempJspMap.put("add_showList", add_showList);
					tempJspMap.put("entityName", entityName);
					Assert.isTrue(freeMarkerUtil.process(WX_STATIC_DYNAMIC_DIR + "jsp/add.ftl", tempJspMap,
							jspPathPrefixFull + "add.jsp"));
				}
				if (eb.getIsUpdate()) {
					tempJspMap = (Map<String, Object>) ((HashMap<String, Object>) baseJSPMap).clone();
					tempJspMap.put("requestMappingStr", controllerRequest);
					tempJspMap.put("modify_showList", modify_showList);
					tempJspMap.put("entityName", entityName);
					Assert.isTrue(freeMarkerUtil.process(WX_STATIC_DYNAMIC_DIR + "jsp/update.ftl", tempJspMap,
							jspPathPrefixFull + "update.jsp"));
				}
				if (eb.getIsDetail()) {
					tempJspMap = (Map<String, Object>) ((HashMap<String, Object>) baseJSPMap).clone();
					// 装特殊字段
					if (eb.getIsAdd())
						tempJspMap.put("addBtnInfo", baseDao.getUniqueByPks(BtnInfo.class,
								new String[] { "type", "entityBusinessID" },
								new Object[] { ButtonType.ADD_BTN, entityBusinessID }));
					// The update entry is looked up by entity config id and the UPDATE_LINK column
					// type, not by button type and business id like the other two.
					if (eb.getIsUpdate())
						tempJspMap.put("updateBtnInfo",
								baseDao.getUniqueByPks(FieldConfig.class, new String[] { "entityConfigID", "columnType" },
										new Object[] { ec.getId(), ColumnType.UPDATE_LINK }));
					if (eb.getIsDel())
						tempJspMap.put("delBtnInfo", baseDao.getUniqueByPks(BtnInfo.class,
								new String[] { "type", "entityBusinessID" },
								new Object[] { ButtonType.DELETE_BTN, entityBusinessID }));
					tempJspMap.put("detail_showList", detail_showList);
					tempJspMap.put("entityName", entityName);
					Assert.isTrue(
							freeMarkerUtil.process(WX_STATIC_DYNAMIC_DIR + "jsp/detail.ftl", tempJspMap, jspPathPrefixFull + "detail.jsp"));
				}
			}
			// Reached only if every template that runs returns true.
			out.print("yes");
		} catch (Exception e) {
			// Any exception lands here, including a null business when the id matches no record.
			// The cause is printed to standard error only; the client receives just "no".
			out.print("no");
			e.printStackTrace();
		}
	}

	/**
	 * Takes the business id, the request mapping and a path type, and is called once from
	 * createComponent with PathType.list.
	 */
	@Transactional
	private void saveRequestMapping(String entityBusinessID , String requestMapping , PathType pathType ){
		// 目前不做任何处理
	}
}
