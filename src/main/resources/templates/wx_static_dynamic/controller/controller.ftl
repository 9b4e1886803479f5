<#--
  生成的微信端页面控制器（类名 <...>WXController）：路径 wx/<requestMappingStr> 下的 list、add、update/{id}、detail/{id}，视图为 <jspRelativePath>list 等
  （由宿主的视图解析器对应到 WEB-INF/jsp 下生成的 JSP；新增、修改、详细页面只在业务允许时生成）。
  放入模型：修改、详细页面的 objID（记录主键）与 entity（该记录）；新增、修改页面每个关系型字段的可选记录 <字段名>List。
  数据由 rest/<requestMappingStr> 的 REST 控制器读写，其路径也以 restRequestMappingStr 放入模型；requestMappingStr 也放入模型
  （生成的 JSP 由这两个键得到 REST 与页面的路径）。
  模型：controllerPackageName、controllerName、servicePackageName、serviceName、entityPath、entityName、requestMappingStr、
  restRequestMappingStr、jspRelativePath（wx/ 开头）、add_showList_rel、modify_showList_rel、entityBusiness、version。
-->
<#macro relationOptions fields>
<#list fields as f>
<#if f.fieldInfo?? && f.staticRcsHqlStr??>
		model.addAttribute("${f.fieldInfo.name}List", service.findByHql(${f.staticRcsHqlStr}));
</#if>
</#list>
</#macro>
package ${controllerPackageName};

import bap.core.controller.BaseController;
import bap.core.ct.CTProcesser;
import ${servicePackageName}.${serviceName};

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * ${entityName} 的微信端页面
 * <p>
 * 由代码生成器生成（版本 ${version}）。
 */
@Controller
@RequestMapping("wx/${requestMappingStr?j_string}")
public class ${controllerName} extends BaseController {

	@Autowired
	private ${serviceName} service;

	/** 页面读写数据的 REST 路径 */
	@ModelAttribute("restRequestMappingStr")
	public String restRequestMappingStr() {
		return "${restRequestMappingStr?j_string}";
	}

	/** 页面路径 wx/ 之后的部分 */
	@ModelAttribute("requestMappingStr")
	public String requestMappingStr() {
		return "${requestMappingStr?j_string}";
	}

	@GetMapping("list")
	public String list() {
		return "${jspRelativePath?j_string}list";
	}
<#if entityBusiness.isAdd>

	@GetMapping("add")
	public String add(Model model) {
<@relationOptions add_showList_rel/>
		return "${jspRelativePath?j_string}add";
	}
</#if>
<#if entityBusiness.isUpdate>

	@GetMapping("update/{id}")
	public String update(@PathVariable("id") String id, Model model) {
		model.addAttribute("objID", id);
		model.addAttribute("entity", service.get(id));
<@relationOptions modify_showList_rel/>
		return "${jspRelativePath?j_string}update";
	}
</#if>
<#if entityBusiness.isDetail>

	@GetMapping("detail/{id}")
	public String detail(@PathVariable("id") String id, Model model) {
		model.addAttribute("objID", id);
		model.addAttribute("entity", service.get(id));
		return "${jspRelativePath?j_string}detail";
	}
</#if>
}
