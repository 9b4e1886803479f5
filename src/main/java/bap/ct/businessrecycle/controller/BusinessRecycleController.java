/*
 * Spring MVC controller for a recycle bin of entity businesses. A GET returns one page as JSON, a
 * DELETE removes the checked entries, a POST restores them, and "show" fills a FreeMarker list
 * page. Each data action hands its parameters to BusinessRecycleService, turns the boolean result
 * or an exception into a status or text reply, and logs failures through LoggerBox.
 */
package bap.ct.businessrecycle.controller;

import bap.core.controller.BaseController;
import bap.core.ct.CTProcesser;
import bap.core.logger.LoggerBox;
import bap.ct.businessrecycle.service.BusinessRecycleService;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;

import java.io.PrintWriter;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("ct/businessrecycle")
public class BusinessRecycleController extends BaseController {

	private CtFreeMarkerUtil templateProcessor = CtFreeMarkerUtil.INSTANCE;

	@Autowired
	private BusinessRecycleService businessRecycleService;

	/**
	 * Same string as the class-level mapping; it goes to the list template as "requestMapping".
	 */
	private String requestPath = "ct/businessrecycle";// 请求目录

	@RequestMapping(value = "entitybusinesss", method = RequestMethod.GET)
	public ResponseEntity<String> listEntityBusiness(
			@RequestParam(value = "pageSize", required = false) Integer pageSize,
			@RequestParam(value = "page", required = false) Integer page,
			@RequestParam(value = "searchCondition", required = false) String searchCondition,
			@RequestParam(value = "orderCondition", required = false) String orderCondition) {

		try {
			// Any of the four parameters may be null, since none is required, and they reach the
			// service unchanged.
			String entityBusinessPage = businessRecycleService.findPage(pageSize, page,
					searchCondition, orderCondition);
			// The page is JSON text; without a charset it would be written as ISO-8859-1.
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
			return new ResponseEntity<String>(entityBusinessPage, headers, HttpStatus.OK);
		} catch (Exception e) {
			// The error body holds a status entry and the exception text, and the response itself
			// is sent with status 500.
			JSONObject object = new JSONObject();
			object.put("statusCode", HttpStatus.INTERNAL_SERVER_ERROR).put("errorMessage",
					e.toString());
			LoggerBox.EXCEPTION_LOGGER.record("取得分页数据出错", e);
			return new ResponseEntity<String>(object.toString(), HttpStatus.INTERNAL_SERVER_ERROR);
		}

	}

	@RequestMapping(value = "entitybusinesss", method = RequestMethod.DELETE)
	public ResponseEntity<String> deleteEntityBusiness(
			@RequestParam(value = "ck_ids", required = false) String[] ckIds) throws JSONException {
		// The default error body is built before the try, so a false result from the service
		// returns it with an empty errorMessage.
		JSONObject object = new JSONObject();
		object.put("statusCode", HttpStatus.INTERNAL_SERVER_ERROR);
		object.put("errorMessage", "");

		try {
			boolean result = businessRecycleService.deleteByIds(ckIds);
			if (result) {
				// On success the reply is 204 with an empty body.
				return new ResponseEntity<String>("", HttpStatus.NO_CONTENT);
			} else {
				return new ResponseEntity<String>(object.toString(), HttpStatus.INTERNAL_SERVER_ERROR);
			}
		} catch (Exception e) {
			// Only a Hibernate constraint violation wrapped as the cause gets the fixed marker
			// "ConstraintViolation", so a client can tell it apart from other failures.
			if (e.getCause() instanceof org.hibernate.exception.ConstraintViolationException) {
				object.put("errorMessage", "ConstraintViolation");
			} else {
				object.put("errorMessage", e.toString());
			}
			LoggerBox.EXCEPTION_LOGGER.record("删除操作出现错误", e);
			return new ResponseEntity<String>(object.toString(), HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	@RequestMapping(value = "show", method = RequestMethod.GET)
	@ResponseBody
	public void showList(Map<String, Object> map) {
		// The list template reads these two entries along with whatever the map already holds.
		map.put("requestMapping", requestPath);
		map.put("requestAttributeHtml", CTProcesser.generateRequestHtml());
		templateProcessor.processWeb("configftl/businessconfig/recycle/list", map);
	}

	/**
	 * 还原删除
	 * 
	 * @param ckIds
	 */
	@RequestMapping(value = "restore", method = RequestMethod.POST)
	public void restoreEntityBusiness(PrintWriter writer,
			@RequestParam(value = "ck_ids", required = false) String[] ckIds) {
		try {
			// The reply is plain text, "yes" or "no". An exception also prints "no", so a client
			// sees only these two outcomes.
			boolean result = businessRecycleService.restoreByIds(ckIds);
			if (result) {
				writer.print("yes");
			} else {
				writer.print("no");
			}
		} catch (Exception e) {
			writer.print("no");
			LoggerBox.EXCEPTION_LOGGER.record("还原删除实体业务时出错。", e);
		}
	}

}
