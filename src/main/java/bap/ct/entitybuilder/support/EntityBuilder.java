/*
 * Turns a BuildEntity into a saved record and a generated Java source file. save checks that a
 * project path and a class name exist, parses fieldInfoStr into FieldInfo objects and stores the
 * entity through BaseDaoUtil. It then builds the target file path and hands the FreeMarker
 * template a model of the entity, fields, import info and version. The record is saved before
 * generation, so a template failure returns false but leaves the record saved.
 */
package bap.ct.entitybuilder.support;

import bap.core.dao.BaseDaoUtil;
import bap.ct.CTVersion;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.entitybuilder.domain.BuildEntity;
import bap.ct.entitybuilder.formbean.FieldInfo;
import bap.ct.projectinfo.domain.ProjectInfo;
import bap.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * 代码生成器：保存构建实体信息，并按模板 entitybuilder/entity.ftl 生成实体类源码。
 * <p>
 * 字段信息串 {@code fieldInfoStr} 的格式：各字段以 ';' 分隔，每个字段为
 * {@code 描述|类型|长度|关联实体|是否显示}，例如
 * {@code 用户名称|s|50||true;年龄|i|||false;所属部门|m2o||Dept|true}。
 * <ul>
 * <li>描述：字段的中文描述，字段名由它转为拼音得出；为空白的字段被跳过。</li>
 * <li>类型：s 字符串、i 整数、b 布尔、d 日期、u 附件、m2m 多对多、o2o 一对一、m2o 多对一；省略时为 s。</li>
 * <li>长度：数字，省略时为255。</li>
 * <li>关联实体：关系型字段所关联实体的简单类名，没有时留空。</li>
 * <li>是否显示：true 或 false，省略时为 false。</li>
 * </ul>
 * 末尾的几项可以省略（如 {@code 备注} 或 {@code 备注|s}），第五项之后的内容被忽略。
 * 描述中不能含有 ';' 和 '|'，各项前后的空白被去掉。
 */
public final class EntityBuilder {

	/** 字段之间的分隔符 */
	private static final String FIELD_SEPARATOR = ";";
	/** 字段各项之间的分隔符 */
	private static final String PART_SEPARATOR = "\\|";
	/** 省略类型时的类型代码 */
	private static final String DEFAULT_TYPE = "s";

	private EntityBuilder() {
	}

	/**
	 * 解析字段信息，保存构建实体信息，并把实体类源码写入
	 * {@code <源工程路径>/src/main/java/<包路径>/<类名>.java}。
	 * 
	 * @param entity
	 *            构建实体信息
	 * @param session
	 *            HTTP会话（生成过程不使用）
	 * @return 源码是否生成成功；源工程路径或类名未设置时为 false，且不保存
	 */
	public static boolean save(BuildEntity entity, HttpSession session) {
		String projectPath = ProjectInfo.getProjectPathFromDB();
		// Both checks run before parsing or saving, so nothing is written when either value is
		// missing.
		if (StringUtil.isEmpty(projectPath) || StringUtil.isEmpty(entity.getClassName())) {
			return false;
		}

		List<FieldInfo> fieldInfoList = parseFieldInfos(entity);
		entity.setFieldInfoList(fieldInfoList);

		// 表单提交的空主键视为新记录
		if (StringUtil.isEmpty(entity.getId())) {
			entity.setId(null);
		} else {
			// 再次保存已有的构建实体时保留其创建时间
			List<?> createTimes = BaseDaoUtil.baseDao().findByHql("select createTime from BuildEntity where id = ?", entity.getId());
			// If no row has that id, the submitted createTime is kept.
			if (!createTimes.isEmpty()) {
				entity.setCreateTime((String) createTimes.get(0));
			}
		}
		BaseDaoUtil.baseDao().saveOrUpdate(entity);

		// Example: path "/work/app", package " com.demo " and class "User" give
		// "/work/app/src/main/java/com/demo/User.java". Without a package, the file sits directly
		// under src/main/java.
		StringBuilder file = new StringBuilder(projectPath).append("/src/main/java/");
		if (!StringUtil.isEmpty(entity.getPackageName())) {
			file.append(entity.getPackageName().trim().replace('.', '/')).append('/');
		}
		file.append(entity.getClassName().trim()).append(".java");

		Map<String, Object> model = new HashMap<String, Object>();
		model.put("entity", entity);
		model.put("fieldInfoList", fieldInfoList);
		model.put("importInfo", entity.getImportInfo());
		model.put("version", CTVersion.getVersion());
		return CtFreeMarkerUtil.INSTANCE.process("entitybuilder/entity.ftl", model, file.toString());
	}

	/**
	 * 按类注释中的格式把字段信息串解析为字段信息，字段的类型和关联实体同时登记所需的导入信息
	 */
	private static List<FieldInfo> parseFieldInfos(BuildEntity entity) {
		List<FieldInfo> fieldInfoList = new ArrayList<FieldInfo>();
		String fieldInfoStr = entity.getFieldInfoStr();
		if (StringUtil.isEmpty(fieldInfoStr)) {
			return fieldInfoList;
		}
		// split without a limit drops trailing empty fields, and the description check skips empty
		// or blank ones in the middle, so "a;;b;" gives two fields.
		for (String field : fieldInfoStr.split(FIELD_SEPARATOR)) {
			// The -1 limit keeps trailing empty items, so "年龄|i|||false" yields five parts: type
			// "i", an empty length and relation, and isShow "false".
			String[] parts = field.split(PART_SEPARATOR, -1);
			String description = parts[0].trim();
			if (description.isEmpty()) {
				continue;
			}
			String type = part(parts, 1);
			String length = part(parts, 2);
			String relation = part(parts, 3);
			String isShow = part(parts, 4);

			FieldInfo fieldInfo = new FieldInfo(entity, description);
			fieldInfo.setType(type.isEmpty() ? DEFAULT_TYPE : type);
			// An omitted length is passed on as an empty string.
			fieldInfo.setLength(length);
			fieldInfo.setReleation(relation.isEmpty() ? null : relation);
			// parseBoolean is true only for "true" in any letter case; "yes", "1" or an omitted
			// item all give false.
			fieldInfo.setIsShow(Boolean.parseBoolean(isShow));
			fieldInfoList.add(fieldInfo);
		}
		return fieldInfoList;
	}

	/**
	 * 字段的第 index 项（去掉前后空白），省略时为空串
	 */
	private static String part(String[] parts, int index) {
		return index < parts.length ? parts[index].trim() : "";
	}
}
