/*
 * Generates Java source files and JSP pages for one entity business configuration from FreeMarker
 * templates, and answers the POST with a plain "yes" or "no". createComponent loads the
 * EntityBusiness by id and gathers its field lists from FieldConfigService and baseDao. It then
 * stores the list-page path through savePath and renders the controller, rest controller and
 * service files. After those it renders the list JSP and, when createType is 0, add, update and
 * detail JSPs according to the business flags. One shared map feeds the three Java templates,
 * while each JSP gets a clone of a small base map plus only the entries it needs.
 */
package bap.ct.staticpage.controller;

import bap.core.constants.BusinessConstants;
import bap.core.controller.BaseController;
import bap.core.ct.CustomFieldParser;
import bap.ct.CTVersion;
import bap.ct.businessconfig.domain.BtnInfo;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.PathInfo;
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

@Controller("ct_staticpagecontroller")
@RequestMapping("ct/staticpage")
public class StaticPageController extends BaseController {
	
	/**
	 * Root folder of the templates, put in front of every template name, e.g. "/static_dynamic/" +
	 * "java/controller.ftl" gives "/static_dynamic/java/controller.ftl".
	 */
	private final String staticDynamicPath = "/static_dynamic/";//静态代码生成freemarker 模板路径
	
	@Autowired
	private FieldConfigService fieldConfigService;
	/**
	 * 创建相应的controller restController service 以及 jsp页面
	 * @param ebId
	 * @param staticPageInfo
	 * @param response
	 * @throws IOException 
	 */
	@PostMapping(value="createComponent/{entityBusinessID}")
	public void createComponent(
			@PathVariable("entityBusinessID") String ebId,
			StaticPageInfo staticPageInfo,
			HttpServletResponse response
			) throws IOException
	{
		// Must run before getWriter, because the servlet writer takes its charset when it is
		// obtained.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		// Any exception in this block, including the IllegalArgumentException from a failed
		// Assert, ends in "no". Files already written before the failure are left on disk by this
		// method.
		try
		{
			// A value of 0 also generates add, update and detail pages; any other value produces
			// only the Java files and the list page.
			int createType = staticPageInfo.getCreateType();
			/**
			 * 获取这个实体的业务配置信息
			 */
			EntityBusiness entityBusiness = 
					baseDao.get(EntityBusiness.class, ebId);

			/**
			 * 获取这个实体的配置信息
			 */
			EntityConfig entityConfig = entityBusiness.getEntityConfig();
			EntityInfo entityInfo = entityConfig.getEntityInfo();
			
			
			/**
			 * 查询需要导出到qoga的字段个数和字段名 
			 */
			List<FieldConfig> searchList = fieldConfigService.findShowFields(	entityConfig.getId(), ConfigType.qoga,PageShowType.isSearch,true);
			// linkList is derived from list_showList, so the list fields have to be loaded before
			// it.
			List<FieldConfig> list_showList = fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.list, PageShowType.isListShow,true);
			List<FieldConfig> linkList = fieldConfigService.findLinkFields(list_showList);
			List<FieldConfig> add_showList = fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isAddShow,true);
			List<FieldConfig> modify_showList = fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isUpdateShow,true);
			List<FieldConfig> detail_showList = fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isDetailShow,true);
			// These relation lists come back untyped and are handed to the templates unchanged.
			List<?> add_showList_rel = fieldConfigService.findAddShowRelFields(	entityConfig.getId(), ConfigType.aud, PageShowType.isAddShow,true);
			List<?> modify_showList_rel = fieldConfigService.findAddShowRelFields(	entityConfig.getId(), ConfigType.aud, PageShowType.isUpdateShow,true);
			
				
			/**
			 * 获取附加实体的配置
			 */
			List<FieldConfig> attachFieldInfos = baseDao.findByHql("from FieldConfig where entityConfigID = ? and fieldInfo.isAttach = ?", entityConfig.getId(),true);
			/**
			 *  数据库中获取项目信息
			 */
			String projectPath = ProjectInfo.getProjectPathFromDB();
			// A single shared renderer instance is used for every file this request writes.
			FreeMarkerUtil freeMarkerUtil = CtFreeMarkerUtil.INSTANCE;
			
			
			
			
			
			/**
			 *  实体信息、路径信息
			 */
			String entityPath = entityInfo.getPath();
			String entityName = entityInfo.getName();
			
			String requestMappingStr = staticPageInfo.getControllerRequest();
			String controllerPackageName = staticPageInfo.getControllerPackage();
			String controllerName = staticPageInfo.getControllerClass();
			String restControllerName = staticPageInfo.getRestControllerClass();
			String servicePackageName = staticPageInfo.getServicePackage();
			String serviceName = staticPageInfo.getServiceClass();
			// Loads the entity class from its path so the templates can be told whether the id is
			// an integer.
			boolean isAutoIncrementPK = ScanEntityUtil.hasIntegerId(ScanEntityUtil.loadClass(entityPath));
			
			// 获取文件的相对路径
			String tempPath =staticPageInfo.getControllerPath()+"/"+controllerPackageName.replace(".","/")+"/";
			// The controller and the rest controller share one directory. For example, base
			// "src/main/java", package "a.b" and class "FooController" give
			// "src/main/java/a/b/FooController.java".
			String controllerPath = tempPath+controllerName+".java";
			String restControllerPath = tempPath+restControllerName+".java";
			// The service uses its own base path and package, so it can land outside the
			// controller directory.
			String servicePath = staticPageInfo.getServicePath()+"/"+servicePackageName.replace(".","/")+"/"+serviceName+".java";
			String jspPath = staticPageInfo.getJspPath();
			
			
			/**
			 *  保存路径信息
			 */
			savePath(ebId,requestMappingStr,PathType.list);
			
			// This map holds all the entries for the three Java templates. The JSP pages use their
			// own smaller maps built below.
			Map<String,Object> dataModel = new HashMap<String,Object>();
			dataModel.put("entityPath", entityPath);
			dataModel.put("entityName", entityName);
			dataModel.put("controllerPackageName",controllerPackageName);
			dataModel.put("controllerName", controllerName);
			dataModel.put("restControllerName", restControllerName);
			dataModel.put("servicePackageName", servicePackageName);
			dataModel.put("serviceName", serviceName);
			dataModel.put("requestMappingStr", requestMappingStr);
			dataModel.put("jspRelativePath", jspPath);
			dataModel.put("add_showList_rel", add_showList_rel);
			dataModel.put("add_showList", add_showList);
			dataModel.put("modify_showList_rel", modify_showList_rel);
			dataModel.put("modify_showList", modify_showList);
			dataModel.put("detail_showList", detail_showList);
			dataModel.put("attachFieldInfos", attachFieldInfos);
			dataModel.put("searchList", searchList);
			dataModel.put("list_showList", list_showList);
			dataModel.put("entityBusiness", entityBusiness);
			dataModel.put("version", CTVersion.getVersion());
			dataModel.put("isAutoIncrementPK", isAutoIncrementPK);
			dataModel.put("createType", createType);
			// Exposes the static members of BusinessConstants to the templates through
			// FreeMarker's static model wrapper, so templates can read its constants by name.
			dataModel.put("BusinessConstants", new BeansWrapperBuilder(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS).build().getStaticModels().get(BusinessConstants.class.getName()));
			
			/**
			 *  生成controller、restController、service
			 */
			Assert.isTrue(freeMarkerUtil.process(staticDynamicPath+"java/controller.ftl", dataModel,controllerPath));
			Assert.isTrue(freeMarkerUtil.process(staticDynamicPath+"java/restController.ftl", dataModel,restControllerPath));
			Assert.isTrue(freeMarkerUtil.process(staticDynamicPath+"java/service.ftl", dataModel,servicePath));
			
			/**
			 *  创建JSP页面
			 */
			HashMap<String,Object> jspDataModel = new HashMap<>();
			// These are plain string values. FreeMarker prints interpolated strings as they are
			// without evaluating them again, so "$" and "${bp}" reach the output literally.
			jspDataModel.put("ftlType", "s");
			jspDataModel.put("DC", "$");
			jspDataModel.put("bp", "${bp}");
			jspDataModel.put("version", CTVersion.getVersion());
			jspDataModel.put("entityBusiness", entityBusiness);	
			// jspPath is joined without a separator, so it must end with "/". For example, "user/"
			// gives ".../WEB-INF/jsp/user/list.jsp".
			String jspPathAll = projectPath+"/src/main/webapp/WEB-INF/jsp/"+jspPath;
			
			
			// clone makes a shallow copy, so the entries each page adds stay out of the base map
			// and out of the other pages' maps, while the list values themselves are shared.
			Map<String,Object> list_showListMap = (Map<String, Object>) jspDataModel.clone();
			list_showListMap.put("searchList", searchList);
			list_showListMap.put("list_showList", list_showList);
			list_showListMap.put("linkList", linkList);
			list_showListMap.put("parseCustomField", new CustomFieldParser());
			// The list page is written for every createType, before the createType check.
			Assert.isTrue(freeMarkerUtil.process(staticDynamicPath+"list.ftl", list_showListMap, jspPathAll+"list.jsp"));
			
			
			if(entityBusiness.getIsShowStatistics())
			{
				
			}
			if(createType == 0)// 表示只简单的创建一些基本的页面信息，如增删改查等
			{
				if(entityBusiness.getIsAdd())
				{
					Map<String,Object> addDataModel = (Map<String, Object>) jspDataModel.clone();
					addDataModel.put("requestMappingStr", requestMappingStr);
					addDataModel.put("add_showList", add_showList);
					addDataModel.put("entityName", entityName);
					Assert.isTrue(freeMarkerUtil.process(staticDynamicPath+"add.ftl", addDataModel, jspPathAll+"add.jsp"));
				}
				if(entityBusiness.getIsUpdate())
				{
					Map<String,Object> updateDataModel = (Map<String, Object>) jspDataModel.clone();
					updateDataModel.put("requestMappingStr", requestMappingStr);
					updateDataModel.put("modify_showList", modify_showList);
					updateDataModel.put("entityName", entityName);
					Assert.isTrue(freeMarkerUtil.process(staticDynamicPath+"update.ftl", updateDataModel, jspPathAll+"update.jsp"));
				}
				if(entityBusiness.getIsDetail())
				{
					Map<String,Object> detailDataModel = (Map<String, Object>) jspDataModel.clone();
					// Each button entry is added only when its action is enabled, so the detail
					// template receives just the buttons that apply.
					if(entityBusiness.getIsAdd()){
						detailDataModel.put("addBtnInfo", baseDao.getUniqueByPks(BtnInfo.class,new String[]{"type","entityBusinessID"},new Object[]{ButtonType.ADD_BTN,ebId}));
					}
					
					if(entityBusiness.getIsUpdate()){
						// The update entry is looked up in FieldConfig by entity config id and the
						// UPDATE_LINK column type, not in BtnInfo like the add and delete entries.
						detailDataModel.put("updateBtnInfo",baseDao.getUniqueByPks(FieldConfig.class,new String[]{"entityConfigID","columnType"},new Object[]{entityConfig.getId(),ColumnType.UPDATE_LINK}));
					}
					
					if(entityBusiness.getIsDel()){
						detailDataModel.put("delBtnInfo", baseDao.getUniqueByPks(BtnInfo.class,new String[]{"type","entityBusinessID"},new Object[]{ButtonType.DELETE_BTN,ebId}));
					}
					
					detailDataModel.put("detail_showList", detail_showList);
					detailDataModel.put("entityName", entityName);
					Assert.isTrue(freeMarkerUtil.process(staticDynamicPath+"detail.ftl", detailDataModel, jspPathAll+"detail.jsp"));
				}
				
				
			}
			
			// Reached only when every process call before it returned true.
			out.print("yes");
		
		}catch(Exception e)
		{
			// The client receives only "no"; the details are printed as a stack trace.
			out.print("no");
			e.printStackTrace();
		}
	}
	/**
	 * 初始化或更新静态页面路径信息
	 * @param ebId
	 * @param path
	 * @param pathType
	 */
	@Transactional
	private void savePath(String ebId,String path,PathType pathType){
		// For example, path "ct/user" with PathType.list gives "/ct/user/list" and a list remark.
		// Other path types keep "/ct/user" with an empty remark.
		StringBuffer fullPath = new StringBuffer("/"+path);//这儿是相对路径
		StringBuffer remark = new StringBuffer();
		if(pathType == PathType.list) //这就是列表界面的路径 
		{
			fullPath.append("/list");
			remark.append("静态列表路径");
		}
		
		// Each entity business has at most one PathInfo, looked up by entityBusinessID. An
		// existing record has only its path changed; its remark and type are kept.
		PathInfo pathInfo = baseDao.getUniqueByPk(PathInfo.class, "entityBusinessID", ebId);
		try
		{
			if(pathInfo == null)
			{
				baseDao.save(new PathInfo(fullPath.toString(),remark.toString(), pathType, true, ebId));
			}else{
				pathInfo.setPath(fullPath.toString());
				baseDao.update(pathInfo);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			// The RuntimeException propagates into createComponent's catch, so a path failure
			// yields "no" before any file is generated.
			throw new RuntimeException("保存或者更新静态页面的路径信息 时出错!!");
		}
	}
	
	
	
	
}
