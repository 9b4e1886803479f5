/*
 * Tests the entity builder: the project-path checks, the build action that writes a Java source
 * into the project folder, compiling and loading that source to inspect its members, the lookup
 * and naming endpoints, and FieldInfo's import registration. Each test gets fresh folders from the
 * TemporaryFolder rule and sets one of them as the project path before building. compile returns a
 * class loader over the sources it compiles, and reflection on the loaded classes checks the
 * generated fields and methods.
 */
package bap.ct.entitybuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import bap.ct.CtTestBase;
import bap.ct.entitybuilder.domain.BuildEntity;
import bap.ct.entitybuilder.formbean.FieldInfo;
import bap.ct.entitybuilder.support.Pinyin;
import bap.ct.projectinfo.domain.ProjectInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONString;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class EntityBuilderTest extends CtTestBase {

	/**
	 * Gives each test new folders and removes them after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String call(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Stores the folder as the project path; the endpoint must answer "yes".
	 */
	private void setProjectPath(File folder) throws Exception {
		assertEquals("yes", call(post("/ct/projectinfo/set_config").param("path", folder.getPath())));
	}

	/**
	 * flags sets all four options (audit create, audit modify, upload, deleted) together. The
	 * table name is "t_" plus the lower-cased class name, e.g. HuoPin gives t_huopin.
	 */
	private JSONObject build(String pkg, String cls, int idPloy, String fields, boolean flags) throws Exception {
		String flag = String.valueOf(flags);
		return new JSONObject(call(post("/ct/entitybuilder/action").param("packageName", pkg).param("className", cls)
				.param("classDesc", "测试实体").param("tableName", "t_" + cls.toLowerCase()).param("idPloy", "" + idPloy)
				.param("fieldInfoStr", fields).param("hasAuditCreate", flag).param("hasAuditModify", flag)
				.param("hasUpload", flag).param("hasDeleted", flag)));
	}

	@Test
	public void entityBuilderRoutes() throws Exception {
		// Without a ProjectInfo row, the show page reports the missing path without the build
		// form, and a build fails.
		baseDao.delete(ProjectInfo.class, ProjectInfo.SINGLE_ID);
		assertThat(call(get("/ct/entitybuilder/show")), "源工程路径没有设置", "buildForm");
		assertFalse(build("a.b", "NoPath", 0, "名称", false).getBoolean("result"));
		// A path that was valid when set but whose folder was deleted afterwards is reported as
		// invalid.
		File gone = tmp.newFolder();
		setProjectPath(gone);
		assertTrue(gone.delete());
		assertThat(call(get("/ct/entitybuilder/show")), "源工程路径无效", "buildForm");

		File project = tmp.newFolder();
		setProjectPath(project);
		assertThat(call(get("/ct/entitybuilder/show")), "<h1>实体生成器</h1>", "sysNoty");
		// Entries are separated by ';' and their parts by '|', with the label first and a type
		// code second. Relation entries name the target entity in the fourth part.
		String fields = "名称|s|50||true;数量|i;启用|b;到货日期|d;合同文件|u;所属部门|m2o||Dept|true;负责部门|o2o||Dept;标签|m2m||Tag";
		JSONObject result = build("com.example.kucun", "HuoPin", 0, fields, true);
		assertTrue(result.getBoolean("result"));
		BuildEntity saved = baseDao.get(BuildEntity.class, result.getString("id"));
		assertEquals(fields, result.getString("fieldInfoStr"));
		assertEquals(fields, saved.getFieldInfoStr());
		assertTrue(saved.getHasUpload() && saved.getHasDeleted());

		// The source is written under src/main/java in the folders of the package.
		File source = new File(project, "src/main/java/com/example/kucun/HuoPin.java");
		Class<?> cls = compile(tmp.newFolder(), source).loadClass("com.example.kucun.HuoPin");
		Object huoPin = cls.newInstance();
		// With both audit flags set, the creator getter returns "anonymous", and the no-argument
		// modifier setters fill the modifier fields that the JSON then shows.
		assertEquals("anonymous", cls.getMethod("getChuangJR").invoke(huoPin));
		cls.getMethod("setXiuGR").invoke(huoPin);
		cls.getMethod("setXiuGShJ").invoke(huoPin);
		cls.getMethod("setMingCheng", String.class).invoke(huoPin, "螺丝");
		JSONObject json = new JSONObject(((JSONString) huoPin).toJSONString());
		assertEquals("螺丝", json.getString("mingCheng"));
		assertEquals("anonymous", json.getString("xiuGR"));
		assertEquals(0, json.getInt("deleted"));
		assertEquals("mingCheng", cls.getMethod("getRcsField").invoke(huoPin));
		// getDeclaredField throws NoSuchFieldException when a field is absent, so this loop
		// asserts that each one exists.
		for (String field : new String[] {"shuLiang", "qiYong", "daoHuoRiQi", "heTongWenJian", "suoShuBuMen",
				"fuZeBuMen", "biaoQian", "attachments", "chuangJShJ"}) {
			cls.getDeclaredField(field);
		}

		// saving a loaded build again keeps its creation time
		baseDao.execNoResultHql("update BuildEntity set createTime = ? where id = ?", "2020-01-02 03:04:05", saved.getId());
		assertTrue(new JSONObject(call(post("/ct/entitybuilder/action").param("id", saved.getId()).param("packageName", "com.example.kucun")
				.param("className", "HuoPin").param("fieldInfoStr", "名称|s"))).getBoolean("result"));
		assertEquals("2020-01-02 03:04:05", baseDao.get(BuildEntity.class, saved.getId()).getCreateTime());

		JSONArray builds = new JSONArray(call(post("/ct/entitybuilder/loadBuildEnitys")));
		assertTrue(builds.toString().contains(result.getString("id")));
		assertThat(call(post("/ct/entitybuilder/load_entityinfos")), "<option value=\"Dept\"", "<option value=\"HuoPin\"");
		// Three cases: a class that exists in that package gives "same", the same class name in
		// another package gives "diff", and the newly built HuoPin gives "no".
		assertEquals("same", call(post("/ct/entitybuilder/validate_entityName").param("packageName", "bap.ct.sample.domain").param("className", "Dept")));
		assertEquals("diff", call(post("/ct/entitybuilder/validate_entityName").param("packageName", "com.example").param("className", "Dept")));
		assertEquals("no", call(post("/ct/entitybuilder/validate_entityName").param("packageName", "com.example.kucun").param("className", "HuoPin")));
		// Three styles: attr gives lower camel case, bag gives all lower case, class gives upper
		// camel case.
		assertEquals("yongHuMingCheng", call(post("/ct/entitybuilder/hanzi2pinyin/attr").param("hanzi", "用户名称")));
		assertEquals("yonghuguanli", call(post("/ct/entitybuilder/hanzi2pinyin/bag").param("hanzi", "用户管理")));
		assertEquals("DingDanMingXi", call(post("/ct/entitybuilder/hanzi2pinyin/class").param("hanzi", "订单明细")));
	}

	/**
	 * Passes only when text contains present and lacks absent; the failure message shows the whole
	 * text.
	 */
	private static void assertThat(String text, String present, String absent) {
		assertTrue(text, text.contains(present) && !text.contains(absent));
	}

	@Test
	public void integerIdAndRelationToUnscannedEntityInSamePackage() throws Exception {
		File project = tmp.newFolder();
		setProjectPath(project);
		assertTrue(build("com.example.gongdan", "GongDan", 1, "标题|s|100||true", false).getBoolean("result"));
		// the related entity is not scanned yet: no import, found in the same package
		assertTrue(build("com.example.gongdan", "ChuLi", 1, "工单|m2o||GongDan;说明", true).getBoolean("result"));
		File dir = new File(project, "src/main/java/com/example/gongdan");
		ClassLoader loader = compile(tmp.newFolder(), new File(dir, "GongDan.java"), new File(dir, "ChuLi.java"));
		Field id = loader.loadClass("com.example.gongdan.GongDan").getDeclaredField("id");
		assertEquals(Integer.class, id.getType());
		assertEquals(loader.loadClass("com.example.gongdan.GongDan"),
				loader.loadClass("com.example.gongdan.ChuLi").getDeclaredField("gongDan").getType());
	}

	@Test
	public void namesFromChineseText() {
		assertEquals("yongHuMingCheng", Pinyin.attr("用户名称"));
		assertEquals("yongHuID", Pinyin.attr("用户ID"));
		assertEquals("mingChengQuan", Pinyin.attr("名称（全）"));
		assertEquals("_2HaoLou", Pinyin.attr("2号楼"));
		assertEquals("lvSe", Pinyin.attr("绿色"));
		assertEquals("yonghuguanli", Pinyin.bag("用户 管理"));
		assertEquals("DingDanInfo", Pinyin.className("订单 info"));
		assertEquals("suoShuBuMen", new FieldInfo(new BuildEntity(), "所属 部门").getName());
	}

	@Test
	public void fieldTypesRelationsAndFlagsAddImports() {
		BuildEntity entity = new BuildEntity();
		FieldInfo field = new FieldInfo(entity, "字段");
		field.setType("x");
		assertEquals("String", field.getType());
		assertTrue(entity.getImportInfo().isEmpty());
		field.setType("d");
		field.setType("u");
		field.setType("m2m");
		field.setType("m2o");
		field.setReleation("Dept");
		field.setReleation("NoSuchEntity");
		entity.setHasAuditCreate(true);
		entity.setHasAuditModify(true);
		List<Object> imports = new ArrayList<>(entity.getImportInfo());
		for (String name : new String[] {"java.util.Date", "java.util.List", "java.util.Set",
				"bap.plugin.upload.domain.Attach", "bap.plugin.upload.UploadStaticUtils", "javax.persistence.Transient",
				"bap.core.annotation.AttachField", "javax.persistence.ManyToMany", "javax.persistence.ManyToOne",
				"javax.persistence.FetchType", "javax.persistence.JoinColumn", "bap.ct.sample.domain.Dept"}) {
			assertTrue(name, imports.contains(name));
		}
		assertEquals(1, Collections.frequency(imports, "bap.util.DateUtil"));
		assertEquals(1, Collections.frequency(imports, "bap.util.AuthInfoUtil"));
		// an unknown relation registers no usable import; the template skips it
		assertTrue(imports.contains(null));
	}
}
