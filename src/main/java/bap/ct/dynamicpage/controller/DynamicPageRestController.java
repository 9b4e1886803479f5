/*
 * Serves list, read, create, update, delete and statistics requests for one configured entity
 * business. Before each handler runs, loadEntityBusiness resolves the business from the path
 * segment and stores it in the model under "entityBusiness". It looks the business up by code when
 * isEB_Code is true and by id otherwise. Handlers take the business as a bound parameter or read
 * it from the model and delegate to DynamicPageService. Results are wrapped by RESTUtil, and
 * exceptions are logged and returned as error responses.
 */
package bap.ct.dynamicpage.controller;

import bap.core.controller.BaseController;
import bap.core.ct.CTProcesser;
import bap.core.ct.WhereStatementWrapper;
import bap.core.formbean.Page;
import bap.core.logger.LoggerBox;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.service.BusinessConfigService;
import bap.ct.dynamicpage.service.DynamicPageService;
import bap.util.rest.RESTUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 动态页面api操作的Controller
 * <p>
 */
@Controller
@RequestMapping("rest/ct/dynamicpage/{entityBusinessID}")
public class DynamicPageRestController extends BaseController {

	@Autowired
	private BusinessConfigService businessConfigService;

	@Autowired
	private DynamicPageService dynamicPageService;

	/**
	 * Spring runs this before every handler in the controller, so all endpoints share the same
	 * business lookup.
	 */
	@ModelAttribute("entityBusiness")
	public EntityBusiness loadEntityBusiness(Model model,
			@RequestParam(value = "isEB_Code",required = false)Boolean isEB_Code,
			@PathVariable("entityBusinessID") String ebID) {
		// A missing or false isEB_Code means the path value is treated as an id.
		if (isEB_Code != null && isEB_Code)
			return businessConfigService.findByCode(ebID);
		return businessConfigService.findById(ebID);
	}

	// findByPage
	@GetMapping
	public ResponseEntity<String> list(
			@ModelAttribute("entityBusiness") EntityBusiness entityBusiness,
			Page page) {
		try {
			String entityInfoName = entityBusiness.getEntityConfig()
					.getEntityInfo().getName();
			String where = entityBusiness.getInitWhere();
			if(entityBusiness.getIsDel()&&entityBusiness.getDelType()==1){
				where=CTProcesser.generateInitWhere4LogicDel(where);
			}
			WhereStatementWrapper wrapper = CTProcesser.parseWhere2Wrapper(page.searchCondition,where);
			// The search condition is replaced by the combined statement so that
			// getSearchCondition returns the full where clause; its parameters are kept separately
			// in where_data.
			page.searchCondition = wrapper.getStatement();
			Object[] where_data = wrapper.getParams();
			//合并orderstr
			page.orderCondition = CTProcesser.rewriteOrderStr(page.orderCondition,entityBusiness.getInitOrder());
			// The count runs first, and rows are queried only when it is above zero; otherwise
			// page.data is left unchanged.
			page.total = dynamicPageService.countByHql("select count(*) from "+ entityInfoName + page.getSearchCondition(),where_data);
			// A pageStyle of 1 loads a single page using page and pageSize. A null or any other
			// pageStyle loads every matching row.
			if (page.total > 0)
				if(entityBusiness.getPageStyle() != null && entityBusiness.getPageStyle() == 1)
					page.data = dynamicPageService.pageByHql("from "+ entityInfoName + page.getSearchCondition() + page.getOrderCondition(),
							page.getPage(), page.getPageSize(),where_data);
				else
					page.data = dynamicPageService.findByHql("from "+ entityInfoName + page.getSearchCondition() + page.getOrderCondition(),where_data);
			return RESTUtil.GET.ok(page.toJSONString());
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("取得分页数据出错", e);
			return RESTUtil.GET.error(e);
		}
	}

	// get one by id
	@GetMapping("{id}")
	public ResponseEntity<String> get(Model model, @PathVariable("id") String id) {
		try {
			// The business is read from the model that loadEntityBusiness filled, not bound as a
			// parameter.
			return RESTUtil.GET.ok(dynamicPageService.getRecordJson((EntityBusiness)model.asMap().get("entityBusiness"),id));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("取得单个实体数据出错。", e);
			return RESTUtil.GET.error(e);
		}
	}

	// update
	@PutMapping("{id}")
	public ResponseEntity<String> update(Model model,
			@PathVariable("id") String id) {
		try {
			// The service's return value becomes the PUT response body.
			return RESTUtil.PUT.ok(dynamicPageService.update((EntityBusiness) model.asMap().get("entityBusiness"),id));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("更新操作出现错误。", e);
			return RESTUtil.PUT.error(e);
		}
	}

	// create
	@PostMapping
	public ResponseEntity<String> add(
			@ModelAttribute("entityBusiness") EntityBusiness entityBusiness) {
		try {
			// Only the resolved business is passed to save; the service's return value becomes the
			// response body.
			return RESTUtil.POST.ok(dynamicPageService.save(entityBusiness));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("增加操作出现错误。", e);
			return RESTUtil.POST.error(e);
		}
	}

	// delete by ID
	@DeleteMapping
	public ResponseEntity<String> delete(Model model,
			@RequestParam(value = "id", required = false) String[] ids) {
		try {
			// The ids parameter is optional, and the service's boolean result chooses between the
			// ok and error responses.
			if (dynamicPageService.delete(
					(EntityBusiness) model.asMap().get("entityBusiness"),
					ids))
				return RESTUtil.DELETE.ok();
			else
				return RESTUtil.DELETE.error();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("删除操作出现错误。", e);
			return RESTUtil.DELETE.error(e);
		}
	}
	
	@GetMapping("statistics")
	public ResponseEntity<String> statistics(@ModelAttribute("entityBusiness") EntityBusiness entityBusiness,Page page){
		try {
			// The page's request parameters are passed along to the service's statistics query.
			return RESTUtil.GET.ok(dynamicPageService.statistics(entityBusiness,page));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("得到统计数据出现错误。", e);
			return RESTUtil.GET.error(e);
		}
	}
	
}
