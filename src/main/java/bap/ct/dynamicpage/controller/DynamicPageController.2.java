package bap.ct.dynamicpage.controller;

import bap.core.config.util.web.CurrentInfo;
import bap.core.controller.BaseController;
import bap.core.ct.CTProcesser;
import bap.core.ct.CustomFieldParser;
import bap.core.dao.cache.CacheContract;
import bap.ct.businessconfig.domain.BtnInfo;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.enums.ButtonType;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.businessconfig.domain.enums.ConfigType;
import bap.ct.businessconfig.domain.enums.PageShowType;
import bap.ct.businessconfig.service.BusinessConfigService;
import bap.ct.core.util.freemarker.ConvertBapDateStrMethod;
import bap.ct.core.util.freemarker.TemplateProcessor;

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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.util.HtmlUtils;

@SuppressWarnings("Duplicates")
@Controller("ct_dynamicpagecontroller")
@RequestMapping("ct/dynamicpage")
public class DynamicPageController extends BaseController {

	/**
	 * One processor instance is shared by every request this controller handles.
	 */
	private TemplateProcessor templateProcessor = TemplateProcessor.INSTANCE;
	/**
	 * Joined with a file name to form the template path, for example "/static_dynamic/list.ftl".
	 */
	private final String staticDynamicPrefix = "/static_dynamic/";

	@Autowired
	private BusinessConfigService businessConfigService;

	//实体实例配置code 访问地址
	@SuppressWarnings("unchecked")
	@GetMapping("{entityBusinessCode}")
	public void showByCode(Map<String, Object> model, @PathVariable("entityBusinessCode") String entityBusinessCode, HttpServletResponse response, HttpServletRequest request) throws IOException {
		List<String> anotherObjs = baseDao.findByHql("select id from EntityBusiness where entityBusinessCode = ?",entityBusinessCode);
		if(anotherObjs.size()>0){
			// Only the first matching id is used when several rows share the code. The model
			// passed in is forwarded unchanged.
			showList(model, anotherObjs.get(0), response);
		}else{
			request.setCharacterEncoding("UTF-8");
			// The code comes from the URL path, so it is HTML-escaped before it is echoed back in
			// the message.
			response.getWriter().write("请确认 【ct_entity_business】表中是否有【entitybusinesscode = "+HtmlUtils.htmlEscape(entityBusinessCode)+"】的记录。");
		}
	}

	/**
	 * 显示列表
	 * @param model model
	 * @param entityBusinessID 实体实例配置id
	 * @param response response
	 */
	@GetMapping("{entityBusinessID}/list")
	public void showList(Map<String, Object> model, @PathVariable("entityBusinessID") String entityBusinessID, HttpServletResponse response) {
		// This cacheable query skips soft-deleted rows. If no row matches, get(0) throws
		// IndexOutOfBoundsException out of the handler.
		EntityBusiness entityBusiness = (EntityBusiness)this.baseDao.findByHql(CacheContract.CACHEABLE,"from EntityBusiness where id=? and isDelete = false", entityBusinessID).get(0);
		EntityConfig entityConfig = entityBusiness.getEntityConfig();

		List qoga_showList = this.businessConfigService.getShowFields(entityConfig.getId(), ConfigType.qoga, PageShowType.isSearch, true);
		List list_showList = this.businessConfigService.getShowFields(entityConfig.getId(), ConfigType.list, PageShowType.isListShow, true);
		// Links are built from the list columns, so they follow the same field order and filter.
		List linkList = this.businessConfigService.buildLinks(list_showList);

		Map hm = new HashMap<>();
		hm.put("searchList", qoga_showList);
		hm.put("list_showList", list_showList);
		hm.put("linkList", linkList);
		hm.put("requestAttributeHtml", CTProcesser.generateRequestHtml());
		renderTemplate(entityBusiness, this.staticDynamicPrefix + "list.ftl", hm, response);
	}

	/**
	 * 显示添加页面
	 * @param entityBusinessID 实体实例配置id
	 * @param response response
	 */
	@GetMapping("{entityBusinessID}/add")
	public void showAdd(@PathVariable("entityBusinessID") String entityBusinessID, HttpServletResponse response) {
		EntityBusiness entityBusiness = this.baseDao.getUniqueByPks(CacheContract.CACHEABLE, EntityBusiness.class, new String[]{"id","isDelete"}, new Object[]{entityBusinessID,false});

		EntityConfig entityConfig = entityBusiness.getEntityConfig();
		List add_showList = this.businessConfigService.getShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isAddShow, true);

		Map hm = new HashMap<>();
		hm.put("add_showList", add_showList);
		renderTemplate(entityBusiness, this.staticDynamicPrefix + "add.ftl", hm, response);
	}

	/**
	 * 显示详细页面
	 * @param entityBusinessID 实体实例配置id
	 * @param objID 业务表id
	 * @param response response
	 * @throws ClassNotFoundException
	 */
	@GetMapping("{entityBusinessID}/detail/{objID}")
	public void showDetail(@PathVariable("entityBusinessID") String entityBusinessID, @PathVariable("objID") String objID, HttpServletResponse response) throws ClassNotFoundException {
		EntityBusiness entityBusiness = (EntityBusiness)this.baseDao.findByHql(CacheContract.CACHEABLE,"from EntityBusiness where id=? and isDelete = false", entityBusinessID).get(0);
		EntityConfig entityConfig = entityBusiness.getEntityConfig();

		List detail_showList = this.businessConfigService.getShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isDetailShow, true);

		Map map = new HashMap<>();
		//增加按钮信息
		if(entityBusiness.getIsAdd()){
			// Each button lookup runs only when its flag is set, so the template sees the key
			// missing rather than null when the action is disabled.
			map.put("addBtnInfo", this.baseDao.getUniqueByPks(CacheContract.CACHEABLE, BtnInfo.class, new String[]{"type","entityBusinessID"}, new Object[]{ButtonType.ADD_BTN,entityBusinessID}));
		}
		//修改按钮信息
		if(entityBusiness.getIsUpdate()){
			map.put("updateBtnInfo", this.baseDao.getUniqueByPks(CacheContract.CACHEABLE, FieldConfig.class, new String[]{"entityConfigID","columnType"}, new Object[]{entityConfig.getId(),ColumnType.UPDATE_LINK}));
		}
		//删除按钮信息
		if(entityBusiness.getIsDel()){
			map.put("delBtnInfo", this.baseDao.getUniqueByPks(CacheContract.CACHEABLE, BtnInfo.class, new String[]{"type","entityBusinessID"}, new Object[]{ButtonType.DELETE_BTN,entityBusinessID}));
		}

		map.put("detail_showList", detail_showList);
		map.put("objID", objID);

			// renderTemplate already catches its own exceptions, so this block only covers the
			// call itself.
			try {
			renderTemplate(entityBusiness, this.staticDynamicPrefix + "detail.ftl", map, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示修改页面
	 * @param entityBusinessID 实体实例配置id
	 * @param objID 业务表id
	 * @param response response
	 * @throws ClassNotFoundException
	 */
	@GetMapping("{entityBusinessID}/update/{objID}")
	public void showUpdate(@PathVariable("entityBusinessID") String entityBusinessID, @PathVariable("objID") String objID, HttpServletResponse response) throws ClassNotFoundException {
		EntityBusiness entityBusiness = (EntityBusiness)this.baseDao.findByHql(CacheContract.CACHEABLE,"from EntityBusiness where id=? and isDelete = false", entityBusinessID).get(0);
		EntityConfig entityConfig = entityBusiness.getEntityConfig();
		List modify_showList = this.businessConfigService.getShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isUpdateShow, true);

		Map hm = new HashMap<>();
		hm.put("modify_showList", modify_showList);
		hm.put("objID", objID);
		try {
		    renderTemplate(entityBusiness, this.staticDynamicPrefix + "update.ftl", hm, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//datepicker日期格式转换为bap日期格式
	@PostMapping(value = "convertToBapDateStr/{dateStr_pattern}/{dateStr_value}")
	public void convertDateStr(@PathVariable("dateStr_pattern") String dateStr_pattern, @PathVariable("dateStr_value") String dateStr_value, PrintWriter pw) {
		// The arguments are passed as value and then pattern, the reverse of their order in the
		// path.
		pw.print(CTProcesser.convertToBapDateStr(dateStr_value, dateStr_pattern));
	}

	private void renderTemplate(EntityBusiness entityBusiness, String templateName, Map<String, Object> model, HttpServletResponse response) {
		try {
			// Set the encoding before getWriter(), because the Servlet API ignores
			// setCharacterEncoding once the writer has been obtained.
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html");
			PrintWriter pw = response.getWriter();
			// These shared keys are put after the caller's entries, so a caller that uses the same
			// key name has its value overwritten here.
			model.put("ftlType", "d");
			model.put("param", CurrentInfo.getRequest().getParameterMap());
			model.put("bp", CurrentInfo.getRequest().getContextPath());
			model.put("entityBusiness", entityBusiness);
			model.put("desName", entityBusiness.getEntityConfig().getEntityInfo().getDescription());
			model.put("convertBapDateStr", new ConvertBapDateStrMethod());
			model.put("parseCustomField", new CustomFieldParser());
			// Passes the token from the current scope so forms rendered by the template can submit
			// it back.
			model.put("_csrf", CurrentInfo.getValueFromScope("_csrf"));
			templateProcessor.process(templateName, model, pw);
		} catch (Exception e) {
			// Template errors are only printed, not rethrown, so the client may get a partly
			// written page with no error status.
			e.printStackTrace();
		}
	}
}
