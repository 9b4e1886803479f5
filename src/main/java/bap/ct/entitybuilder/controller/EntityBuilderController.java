/*
 * Serves the code generator's page and its AJAX calls under "ct/entitybuilder", writing each reply
 * straight to the response writer. The page is shown only after the project path stored in the
 * database is found to be set and to exist on disk. Building an entity goes through
 * EntityBuilder.save, and its result is reported as JSON. The other endpoints scan existing
 * entities, check class names for clashes, or turn Chinese text into pinyin.
 */
package bap.ct.entitybuilder.controller;

import bap.core.controller.BaseController;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.entitybuilder.service.EntityBuilderService;
import bap.ct.entitybuilder.support.EntityBuilder;
import bap.ct.entitybuilder.support.Pinyin;
import bap.ct.entitybuilder.domain.BuildEntity;
import bap.ct.projectinfo.domain.ProjectInfo;
import bap.ct.scanentity.service.ScanEntityService;
import bap.util.StringUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代码生成器的控制器
 * 
 */
@RestController
@RequestMapping("ct/entitybuilder")
public class EntityBuilderController extends
		BaseController{
	/**
	 * Shared instance that both show and loadEntityInfos use to render their FreeMarker templates.
	 */
	private CtFreeMarkerUtil freeMarkerUtil = CtFreeMarkerUtil.INSTANCE;
	@Autowired
	private ScanEntityService scanEntityService;
	@Autowired
	private EntityBuilderService entityBuilderService;
	
	/**
	 * 显示代码生成器的界面
	 * 
	 * @param out
	 *            输出流
	 */
	@GetMapping("show")
	public void show(PrintWriter out) {
		String projectPath = ProjectInfo.getProjectPathFromDB();
		// An unset path stops here with a warning script, so the generator page is never rendered.
		if (StringUtil.isEmpty(projectPath)) {
			out.print("<script>$.sysNoty.warning(\"源工程路径没有设置，请在菜单【开发环境设置】中进行设置\",0)</script>");
			return;
		}

		// A path that is set but missing from disk gets a separate warning asking the user to set
		// it again.
		File file = new File(projectPath);
		if (!file.exists()) {
			out.print("<script>$.sysNoty.warning(\"源工程路径无效，请在菜单【开发环境设置】中重新设置\",0)</script>");
			return;
		}

		freeMarkerUtil.processWeb("configftl/entitybuilder/show");
	}
	
	/**
	 * 根据buildentity生成代码
	 * @param writer 输出流
	 * @param entity 实体bean
	 * @param session HTTP会话
	 * @throws JSONException JSON异常
	 */
	@PostMapping("action")
	public void action(PrintWriter writer, //
			   BuildEntity entity, //
			   HttpSession session)throws JSONException{
		JSONObject jsonObject = null;
		try {
			// The JSON from the service is sent only when save returns true; a false return or any
			// exception sends {"result":false}.
			if (EntityBuilder.save(entity, session)) {
				jsonObject = entityBuilderService.toJson(entity);
				jsonObject.put("result", true);
			} else {
				jsonObject = new JSONObject();
				jsonObject.put("result", false);
			}
		}catch (Exception e) {
			jsonObject = new JSONObject();
			jsonObject.put("result", false);
			e.printStackTrace();
		}
		
		writer.print(jsonObject);
	}

	/**
	 * 加载生成实体的信息
	 * @param writer 输出流
	 */
	@PostMapping("loadBuildEnitys")
	public void loadBuildEntities(PrintWriter writer) {
		writer.print(entityBuilderService.loadBuildEntities());
	}
	
	
	/**
	 * 从源工程中扫描已存在的实体信息
	 * @param requestMap
	 */
	@PostMapping("load_entityinfos")
	public void loadEntityInfos(Map<String, Object> requestMap){
		// The scanned entity list goes into the model as "entityInfos" for the template.
		requestMap.put("entityInfos", scanEntityService.getEntityInfos());
		freeMarkerUtil.processWeb("configftl/entitybuilder/load_entityInfos", requestMap);
	}
	
	/**
	 * 验证实体的类名是否已经存在
	 * @param packageName 实体包名
	 * @param className 实体类名
	 * @param writer 输出流
	 */
	@PostMapping("validate_entityName")
	public void validateEntityName(@RequestParam("packageName")String packageName, //
			@RequestParam("className")String className, //
			PrintWriter writer){
		//如果不存在，返回no，否则判断全类名是否相同，相同返回same,不相同返回diff
		String fullName = scanEntityService.findFullClassName(className);
		// Example: if the lookup returns "a.b.User", packageName "a.b" prints "same", "a.c" prints
		// "diff", and an empty lookup prints "no".
		if (!StringUtil.isEmpty(fullName)) {//已经存在该类
			if (fullName.equals(packageName + "." + className)) {
				writer.print("same");
			} else {
				writer.print("diff");
			}
		} else {
			writer.print("no");
		}
	}

	/**
	 * 汉字转拼音
	 * @param writer 输出流
	 * @param type 拼音格式类型
	 * @param hanzi 汉字
	 */
	@PostMapping("hanzi2pinyin/{type}")
	public void hanzi2pinyin(PrintWriter writer, //
							@PathVariable("type")String type, //
							@RequestParam("hanzi")String hanzi){
		// Any type other than attr, bag or class leaves this empty, so an empty string is printed.
		String result = "";
		if(type.equals("attr")){
			result = Pinyin.attr(hanzi);
		}else if(type.equals("bag")){
			result = Pinyin.bag(hanzi);
		}else if(type.equals("class")){
			result = Pinyin.className(hanzi);
		}

		writer.print(result);
	}
}
