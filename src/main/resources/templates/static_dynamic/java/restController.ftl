<#--
  生成的 REST 控制器：与 DynamicPageRestController 相同的接口，只针对一个实体，路径 rest/<requestMappingStr>：
  GET 列表（Page 的 page、pageSize、searchCondition、orderCondition）、GET statistics、GET {id}、POST 新增、PUT {id} 修改、
  DELETE（参数 id，可多个）。新增、修改按表单字段配置从请求取值：基本字段按字段名（日期为 yyyy-MM-dd HH:mm:ss，
  日期控件的字符串字段按配置的格式转为存储格式），一对一、多对一为 <字段名>.id，多对多为多个 <字段名>，附件字段为文件id；
  主键不从请求取值；修改人、修改时间（xiuGR、xiuGShJ）调用实体的无参 setter。
  模型：controllerPackageName、restControllerName、servicePackageName、serviceName、entityPath、entityName、
  requestMappingStr、add_showList、modify_showList、version。
-->
<#macro bindFields fields>
<#assign allowed = []>
<#list fields as f>
<#if f.fieldInfo?? && (f.columnType!"") == "ENTITY_FIELD" && f.type == "Base" && !f.fieldInfo.isAttach && !f.fieldInfo.isAudit && f.fieldInfo.name != "id">
<#assign allowed = allowed + [f.fieldInfo.name]>
</#if>
</#list>
<#if allowed?has_content>
		ServletRequestDataBinder binder = new ServletRequestDataBinder(entity);
		binder.setAllowedFields(<#list allowed as n>"${n}"<#sep>, </#list>);
		binder.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), true));
		binder.bind(request);
		if (binder.getBindingResult().hasErrors()) {
			throw new IllegalArgumentException(binder.getBindingResult().getAllErrors().toString());
		}
</#if>
		Map<String, String[]> attachments = new HashMap<String, String[]>();
<#list fields as f>
<#if f.fieldInfo?? && (f.columnType!"") == "ENTITY_FIELD">
<#assign name = f.fieldInfo.name>
<#assign setter = "set" + name?cap_first>
<#if f.fieldInfo.isAttach>
		attachments.put("${name}", request.getParameterValues("${name}"));
<#elseif f.fieldInfo.isAudit>
<#if name == "xiuGR" || name == "xiuGShJ">
		entity.${setter}();
</#if>
<#elseif f.type == "Base">
<#if allowed?seq_contains(name) && f.fieldInfo.dataType == "String" && (f.formFieldType!"") == "date">
		if (entity.get${name?cap_first}() != null && !entity.get${name?cap_first}().trim().isEmpty()) {
			entity.${setter}(CTProcesser.convertToBapDateStr(entity.get${name?cap_first}().trim(), "${f.audDatePattern?j_string}"));
		}
</#if>
<#elseif f.type == "ManyToOne" || f.type == "OneToOne">
		entity.${setter}(service.getRelated(${f.fieldInfo.relaEntity.path}.class, request.getParameter("${name}.id")));
<#elseif f.type == "ManyToMany">
<#assign list = ["List", "Collection", "Iterable"]?seq_contains(f.fieldInfo.dataType)>
		entity.${setter}(related(${f.fieldInfo.relaEntity.path}.class, request.getParameterValues("${name}"),
				new <#if list>ArrayList<#else>HashSet</#if><${f.fieldInfo.relaEntity.path}>()));
</#if>
</#if>
</#list>
		return attachments;
</#macro>
package ${controllerPackageName};

import bap.core.controller.BaseController;
import bap.core.ct.CTProcesser;
import bap.core.formbean.Page;
import bap.core.logger.LoggerBox;
import bap.util.rest.RESTUtil;
import ${entityPath};
import ${servicePackageName}.${serviceName};

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.json.JSONString;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * ${entityName} 的 REST 接口
 * <p>
 * 由代码生成器生成（版本 ${version}）。
 */
@Controller
@RequestMapping("rest/${requestMappingStr?j_string}")
public class ${restControllerName} extends BaseController {

	@Autowired
	private ${serviceName} service;

	// findByPage
	@GetMapping
	public ResponseEntity<String> list(Page page) {
		try {
			return RESTUtil.GET.ok(service.findPage(page).toJSONString());
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("取得分页数据出错", e);
			return RESTUtil.GET.error(e);
		}
	}

	@GetMapping("statistics")
	public ResponseEntity<String> statistics(Page page) {
		try {
			return RESTUtil.GET.ok(service.statistics(page));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("得到统计数据出现错误。", e);
			return RESTUtil.GET.error(e);
		}
	}

	// get one by id
	@GetMapping("{id}")
	public ResponseEntity<String> get(@PathVariable("id") String id) {
		try {
			return RESTUtil.GET.ok(toJson(service.get(id)));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("取得单个实体数据出错。", e);
			return RESTUtil.GET.error(e);
		}
	}

	// update
	@PutMapping("{id}")
	public ResponseEntity<String> update(@PathVariable("id") String id, HttpServletRequest request) {
		try {
			${entityName} entity = service.get(id);
			return RESTUtil.PUT.ok(toJson(service.update(entity, bindUpdate(entity, request))));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("更新操作出现错误。", e);
			return RESTUtil.PUT.error(e);
		}
	}

	// create
	@PostMapping
	public ResponseEntity<String> add(HttpServletRequest request) {
		try {
			${entityName} entity = new ${entityName}();
			return RESTUtil.POST.ok(toJson(service.save(entity, bindAdd(entity, request))));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("增加操作出现错误。", e);
			return RESTUtil.POST.error(e);
		}
	}

	// delete by ID
	@DeleteMapping
	public ResponseEntity<String> delete(@RequestParam(value = "id", required = false) String[] ids) {
		try {
			if (ids != null && service.delete(ids)) {
				return RESTUtil.DELETE.ok();
			}
			return RESTUtil.DELETE.error();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("删除操作出现错误。", e);
			return RESTUtil.DELETE.error(e);
		}
	}

	/**
	 * 新增表单的字段赋给实体，返回附件字段的文件id
	 */
	private Map<String, String[]> bindAdd(${entityName} entity, HttpServletRequest request) {
<@bindFields add_showList/>
	}

	/**
	 * 修改表单的字段赋给实体，返回附件字段的文件id
	 */
	private Map<String, String[]> bindUpdate(${entityName} entity, HttpServletRequest request) {
<@bindFields modify_showList/>
	}

	/**
	 * 多对多字段：按主键取得各关联实体
	 */
	private <T, C extends Collection<T>> C related(Class<T> cls, String[] ids, C target) {
		if (ids != null) {
			for (String id : ids) {
				T related = service.getRelated(cls, id);
				if (related != null) {
					target.add(related);
				}
			}
		}
		return target;
	}

	private static String toJson(Object entity) {
		return entity instanceof JSONString ? ((JSONString) entity).toJSONString() : new JSONObject(entity).toString();
	}
}
