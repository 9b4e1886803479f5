/*
 * Serves generated HTML pages for one configured business entity: list, add, detail and update
 * views, plus an entry that turns an entity code into an id. Each page handler loads the
 * EntityBusiness record that is not marked deleted and takes its EntityConfig. It asks
 * FieldConfigService for the fields flagged visible for that kind of page and puts them in a fresh
 * model map under a page-specific key. renderTemplate then adds request and entity data to the map
 * and runs the matching FreeMarker template from jspBasePath into the response. All handlers share
 * the singleton template processor.
 */
package bap.ct.wx.dynamicpage.controller;

import bap.core.config.util.web.CurrentInfo;
import bap.core.controller.BaseController;
import bap.core.ct.CustomFieldParser;
import bap.core.dao.cache.CacheContract;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.enums.ConfigType;
import bap.ct.businessconfig.domain.enums.PageShowType;
import bap.ct.businessconfig.service.FieldConfigService;
import bap.ct.core.util.freemarker.BapDateConvertMethod;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.util.HtmlUtils;

@Controller(value = "ct_wx_dynamicpagecontroller")
@RequestMapping(value = "ct/wx/dynamicpage")
public class DynamicPageController extends BaseController {

	/**
	 * Shared instance of the template engine; its process call reports failure by returning false
	 * instead of throwing, and renderTemplate turns that into an error status.
	 */
	private CtFreeMarkerUtil templateProcessor = CtFreeMarkerUtil.INSTANCE;

	//不要忘记加 “/”
	private final String jspBasePath = "/wx_static_dynamic/jsp/";
	@Autowired
    private FieldConfigService fieldConfigService;

	/**
	 * 根据实体业务code来 显示列表界面
	 * @param map
	 * @param entityBusinessCode
	 * @param response
	 * @throws IOException
	 */
	@GetMapping( value = {"{entityBusinessCode}"})
	public void index(Map<String, Object> map, @PathVariable("entityBusinessCode") String entityBusinessCode,HttpServletResponse response,HttpServletRequest request ) throws IOException {
		// The path value is bound as a positional HQL parameter, and only the id column is
		// selected; if several records share the code, the first returned one is used.
		List entityBusinessIds = this.baseDao.findByHql("select id from EntityBusiness where entityBusinessCode = ?", entityBusinessCode);
        if(entityBusinessIds.size() > 0){
            // Delegates to the list handler with the resolved id, passing on this request's model
            // map; the request argument is not used.
            listPage(map,(String) entityBusinessIds.get(0),response);
        }else{
            response.setContentType("text/html;charset=UTF-8");
            // The code is HTML-escaped before it is echoed back, so text typed into the URL is
            // shown as text rather than interpreted as markup.
            response.getWriter().write("请确认 【ct_entity_business】表中是否有【entitybusinesscode = "+HtmlUtils.htmlEscape(entityBusinessCode)+"】的记录。");
        }
	}

	/**
	 * 动态的 列表界面（根据实体业务ID和 实体代码生成前台对应实体的界面）
	 * @param map
	 */
	@GetMapping( value = {"{entityBusinessID}/list"})
	public void listPage(Map<String, Object> map, @PathVariable("entityBusinessID") String entityBusinessID,HttpServletResponse response) {
		// If no non-deleted record has this id, get(0) throws on the empty result and the request
		// fails before anything is written.
		EntityBusiness entityBusiness = (EntityBusiness) this.baseDao.findByHql(CacheContract.CACHEABLE, "from EntityBusiness where id=? and isDelete = false", entityBusinessID).get(0);
		EntityConfig entityConfig = entityBusiness.getEntityConfig();
		// Picks the fields configured for the list view (ConfigType.list) whose isListShow flag
		// applies.
		List showFieldList =
                fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.list, PageShowType.isListShow, true);
		Map<String,Object> mapJsp = new HashMap<>();
		//用于页面的 列表显示字段
		mapJsp.put("list_showList",showFieldList);
        // The template receives the "$" character as the value DC instead of as literal text in
        // its own source.
        mapJsp.put("DC","$");
		renderTemplate(entityBusiness, this.jspBasePath + "list.ftl", mapJsp, response);
	}

    /**
     * 动态 添加界面
     * @param entityBusinessID
     * @param response
     */
	@GetMapping( value = {"{entityBusinessID}/add"})
	public void addPage(@PathVariable("entityBusinessID") String entityBusinessID,HttpServletResponse response) {
		// Looks the record up by the id and isDelete = false pair through getUniqueByPks, rather
		// than by the HQL query the other handlers use.
		EntityBusiness entityBusiness = this.baseDao.getUniqueByPks(CacheContract.CACHEABLE, EntityBusiness.class, new String[]{"id","isDelete"}, new Object[]{entityBusinessID, false});
		EntityConfig entityConfig = entityBusiness.getEntityConfig();
		// Add, detail and update pages all read the aud configuration and differ only in the show
		// flag: isAddShow here, isDetailShow and isUpdateShow below.
		List showFieldList = fieldConfigService.findShowFields(entityConfig.getId(),  ConfigType.aud, PageShowType.isAddShow, true);
		Map<String, Object> mapJsp = new HashMap<>();
		//用于页面的 添加显示字段
		mapJsp.put("add_showList", showFieldList);
        mapJsp.put("DC","$");
		renderTemplate(entityBusiness, this.jspBasePath + "add.ftl", mapJsp, response);
	}

	/**
	 * 动态 详情界面
	 * @param entityBusinessID
	 * @param response
	 */
	@GetMapping( value = {"{entityBusinessID}/detail/{objID}"})
	public void detailPage(@PathVariable("entityBusinessID") String entityBusinessID, @PathVariable("objID") String objID, HttpServletResponse response) throws ClassNotFoundException {
		EntityBusiness entityBusiness = (EntityBusiness) this.baseDao.findByHql(CacheContract.CACHEABLE, "from EntityBusiness where id=? and isDelete = false", entityBusinessID).get(0);

		EntityConfig entityConfig = entityBusiness.getEntityConfig();
		List showFieldList = fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isDetailShow, true);
		Map<String,Object> mapJsp = new HashMap<>();
		//用于页面的 详情显示字段
		mapJsp.put("detail_showList" , showFieldList);
		// Only the object id goes to the page; the record itself is not loaded here.
		mapJsp.put("objID" , objID);
		mapJsp.put("DC" , "$");
		try {
			renderTemplate(entityBusiness, this.jspBasePath + "detail.ftl", mapJsp, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 动态 更新界面
	 * @param entityBusinessID
	 * @param objID
	 * @param response
	 * @throws ClassNotFoundException
	 */
	@GetMapping( value = {"{entityBusinessID}/update/{objID}"})
	public void updatePage(@PathVariable("entityBusinessID") String entityBusinessID, @PathVariable("objID") String objID, HttpServletResponse response) throws ClassNotFoundException {
		EntityBusiness entityBusiness = (EntityBusiness) this.baseDao.findByHql(CacheContract.CACHEABLE, "from EntityBusiness where id=? and isDelete = false", entityBusinessID).get(0);
		EntityConfig entityConfig = entityBusiness.getEntityConfig();
		List showFieldList = fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isUpdateShow, true);
		Map<String,Object> mapJsp = new HashMap<>();
		//用于页面的 修改显示字段
		mapJsp.put("modify_showList" , showFieldList);
		// Same model shape as the detail page, but the field list is stored under modify_showList
		// for update.ftl.
		mapJsp.put("objID" , objID);
		mapJsp.put("DC" , "$");
		try {
			renderTemplate(entityBusiness, this.jspBasePath + "update.ftl", mapJsp, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 渲染动态模板
	 * @param eb 实体业务类
	 * @param filePath 要渲染的文件的路径
	 * @param mapJsp 要传入页面的属性
	 */
	private void renderTemplate(EntityBusiness eb, String filePath, Map<String, Object> mapJsp, HttpServletResponse response) {
		// Encoding and content type are set before getWriter() because the servlet writer fixes
		// its charset when it is first obtained. Any failure from here on is printed and answered
		// with the error status, unless what was already written has been sent.
		try {
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter writer = response.getWriter();
			// A fixed marker value that every template rendered here receives.
			mapJsp.put("ftlType", "d");
			// The request is taken from CurrentInfo rather than passed in, so the template sees
			// the query parameters of the request being handled.
			mapJsp.put("param", CurrentInfo.getRequest().getParameterMap());
			// Context path, available to the template as bp.
			mapJsp.put("bp", CurrentInfo.getRequest().getContextPath());
			mapJsp.put("entityBusiness", eb);
			// Display name comes from the entity info's description, reached through the config; a
			// null link in this chain ends in the catch below.
			mapJsp.put("desName", eb.getEntityConfig().getEntityInfo().getDescription());
			// Method objects placed in the model so the template can call them while rendering.
			mapJsp.put("convertBapDateStr", new BapDateConvertMethod());
            mapJsp.put("parseCustomField",new CustomFieldParser());
            // CSRF token read from the current scope and exposed to the template.
            mapJsp.put("_csrf",CurrentInfo.getValueFromScope("_csrf"));
			// Rendering writes straight into the response writer, so output produced before a
			// failure may already have been sent with the normal status.
			if (!templateProcessor.process(filePath, mapJsp, writer)) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

}
