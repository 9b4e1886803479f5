/*
 * Tests the data-migration controller through MockMvc. Each test seeds configuration rows in the
 * test database and posts a migrate request whose target is an H2 file database under target/. It
 * then opens that file directly over JDBC to count and read the copied rows. targetUrl, withTarget
 * and migrate build and send the request, and query and count read the target afterwards. Each
 * test names its own target file, so the tests don't read one another's copies.
 */
package bap.ct.datamigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import bap.core.enums.AggregateFunType;
import bap.ct.CtTestBase;
import bap.ct.businessconfig.domain.BtnInfo;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.PathInfo;
import bap.ct.businessconfig.domain.StatisticsInfo;
import bap.ct.businessconfig.domain.ValidationRule;
import bap.ct.businessconfig.domain.enums.ButtonType;
import bap.ct.businessconfig.domain.enums.PathType;
import bap.ct.businessconfig.service.FieldConfigService;
import bap.ct.globalconfig.domain.GlobalConfig;
import bap.ct.globalconfig.domain.enums.ConfigKey;

import java.io.File;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class DataOperatorControllerTest extends CtTestBase {

	/**
	 * Used only by the dictionary test, to create a custom field config that points at a field of
	 * another entity.
	 */
	@Autowired
	private FieldConfigService fieldConfigService;

	/** An H2 file database under target/; DROP_RESTRICT=FALSE lets SchemaExport drop the tables of an earlier run. */
	private static String targetUrl(String name) {
		return "jdbc:h2:file:" + new File("target/migration/" + name).getAbsolutePath() + ";MODE=MySQL;DROP_RESTRICT=FALSE";
	}

	/**
	 * Adds the five connection parameters the controller reads. User "sa" with an empty password
	 * matches the login that query later opens the same file with.
	 */
	private static MockHttpServletRequestBuilder withTarget(MockHttpServletRequestBuilder request, String driver, String url) {
		return request.param("driver", driver).param("url", url).param("user", "sa").param("pass", "")
				.param("dialect", "org.hibernate.dialect.H2Dialect");
	}

	/**
	 * The controller answers "yes" or "no" as plain text. With no ids the entityBusinessIDs
	 * parameter is left out entirely, and the last assertion of the copy test expects "no" for
	 * that case.
	 */
	private String migrate(String target, String... ids) throws Exception {
		MockHttpServletRequestBuilder request = withTarget(post("/ct/dataoperator/dataMigrate"), "org.h2.Driver", targetUrl(target));
		if (ids.length > 0) {
			// The varargs form sends one value per id under the same parameter name.
			request.param("entityBusinessIDs", ids);
		}
		return mvc.perform(request).andReturn().getResponse().getContentAsString();
	}

	private FieldConfig fieldConfig(String entityConfigId, String fieldName) {
		// Takes the first match and throws IndexOutOfBoundsException when the entity config has no
		// field of that name.
		return (FieldConfig) baseDao.findByHql("from FieldConfig where entityConfigID = ? and fieldInfo.name = ?", entityConfigId, fieldName).get(0);
	}

	/** The first column of the first row of the query on the target, or null without rows. */
	private static Object query(String target, String sql, Object... params) throws Exception {
		// Each call opens its own connection to the target file, so every read sees what the
		// migration left there.
		try (Connection conn = DriverManager.getConnection(targetUrl(target), "sa", "");
				PreparedStatement statement = conn.prepareStatement(sql)) {
			// JDBC parameters are numbered from 1, hence i + 1.
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// Lob columns come back as text
				return rs.getObject(1) instanceof Clob ? rs.getString(1) : rs.getObject(1);
			}
		}
	}

	/**
	 * The sql argument is the tail after "from", e.g. count(t, "ct_entity_business") runs "select
	 * count(*) from ct_entity_business". The count arrives as some Number type, which is why it is
	 * widened with longValue.
	 */
	private static long count(String target, String sql, Object... params) throws Exception {
		return ((Number) query(target, "select count(*) from " + sql, params)).longValue();
	}

	/**
	 * The page is expected to show the test database URL, the new business as an option value
	 * together with its code, and one input for each of the five connection fields.
	 */
	@Test
	public void indexShowsTheUrlTheBusinessesAndTheConnectionForm() throws Exception {
		EntityBusiness business = baseDao.get(EntityBusiness.class, newBusiness("Dept"));
		String html = mvc.perform(get("/ct/dataoperator")).andReturn().getResponse().getContentAsString();
		assertTrue(html.contains("jdbc:h2:mem:ct;MODE=MySQL;DB_CLOSE_DELAY=-1"));
		assertTrue(html.contains("value=\"" + business.getId() + "\""));
		assertTrue(html.contains(business.getEntityBusinessCode()));
		for (String field : new String[] {"driver", "url", "user", "pass", "dialect"}) {
			assertTrue(field, html.contains("name=\"" + field + "\""));
		}
	}

	@Test
	public void testConnectionTellsAReachableTargetFromABadOne() throws Exception {
		// Three cases: a reachable H2 file gives 1, a URL no loaded driver accepts gives 0, and a
		// driver class that can't be loaded gives 0.
		assertEquals(1, result(withTarget(post("/ct/dataoperator/testConnection"), "org.h2.Driver", targetUrl("connection"))));
		assertEquals(0, result(withTarget(post("/ct/dataoperator/testConnection"), "org.h2.Driver", "jdbc:nothing:here")));
		assertEquals(0, result(withTarget(post("/ct/dataoperator/testConnection"), "no.such.Driver", targetUrl("connection"))));
	}

	private int result(MockHttpServletRequestBuilder request) throws Exception {
		return new JSONObject(mvc.perform(request).andReturn().getResponse().getContentAsString()).getInt("result");
	}

	@Test
	public void dataMigrateCopiesTheBusinessAndWhatItRefersTo() throws Exception {
		// The setup values carry apostrophes, semicolons and quoted pattern letters: the
		// description, the button script, the rule JSON and the date pattern. The later assertions
		// compare each of them verbatim in the target.
		EntityBusiness business = baseDao.get(EntityBusiness.class, newBusiness("Product"));
		String id = business.getId();
		business.setDescription("Product's page");
		baseDao.update(business);
		String ec = entityConfigId(business.getId());
		baseDao.save(new PathInfo("ct/dynamicpage/product", "list", PathType.list, id));
		baseDao.save(new BtnInfo(ButtonType.CUSTOM_BTN, true, "Print", "alert('hi; there')", 30, id));
		StatisticsInfo sum = new StatisticsInfo();
		sum.setName("total");
		sum.setFunType(AggregateFunType.sum);
		sum.setFieldName("price");
		sum.setEntityBusinessID(id);
		baseDao.save(sum);
		ValidationRule rule = new ValidationRule();
		rule.setFieldConfigID(fieldConfig(ec, "name").getId());
		rule.setContent("{\"rules\":[{\"name\":\"required\",\"msg\":\"can't be empty; fill it\"}]}");
		baseDao.save(rule);
		GlobalConfig pattern = new GlobalConfig();
		pattern.setKey(ConfigKey.DATE_PATTERN);
		pattern.setValue("yyyy-MM-dd'T'HH:mm");
		baseDao.saveOrUpdate(pattern);

		assertEquals("yes", migrate("job3", id));

		// All reads below go to the same file that migrate wrote.
		String t = "job3";
		assertEquals("Product's page", query(t, "select description from ct_entity_business where id = ?", id));
		assertEquals(1L, count(t, "ct_entity_business"));
		assertEquals(1L, count(t, "ct_path_info where entitybusinessid = ? and type = 1", id));
		// Three button rows are expected for the business, although the test saves only the Print
		// button itself.
		assertEquals(3L, count(t, "ct_btn_info where entitybusinessid = ?", id));
		assertEquals(4, query(t, "select type from ct_btn_info where name = 'Print'"));
		assertEquals("alert('hi; there')", query(t, "select jscript from ct_btn_info where name = 'Print'"));
		assertEquals(AggregateFunType.sum.ordinal(), query(t, "select funtype from ct_statistics_info where entitybusinessid = ?", id));
		assertEquals(1L, count(t, "ct_cssjs_info where entitybusinessid = ?", id));
		// its own entity config and those of the related Dept and Tag
		assertEquals(3L, count(t, "ct_entity_config"));
		// Source and target field-config counts must match: the source is counted by HQL, the
		// target by SQL on the copied table.
		assertEquals(baseDao.getCountByHql("select count(*) from FieldConfig where entityConfigID = ?", ec),
				count(t, "ct_field_config where entityconfigid = ?", ec));
		// The entity rows of Product and of the two entities it relates to are all copied.
		assertEquals(3L, count(t, "ct_entity_info where id in (?, ?, ?)", entityId("Product"), entityId("Dept"), entityId("Tag")));
		assertEquals(baseDao.getCountByHql("select count(*) from FieldInfo where entityID = ?", entityId("Product")),
				count(t, "ct_field_info where entityid = ?", entityId("Product")));
		assertEquals(1L, count(t, "ct_upload_config"));
		assertEquals(rule.getContent(), query(t, "select content from ct_validation_rule where id = ?", rule.getId()));
		assertEquals(pattern.getValue(), query(t, "select value from ct_global_config where configkey = 'DATE_PATTERN'"));

		assertEquals("no", migrate("job3"));
	}

	@Test
	public void moreThanAThousandIdsAreReadInBatches() throws Exception {
		String[] ids = new String[2500];
		for (int i = 0; i < ids.length; i++) {
			// Yields "none" plus 28 zero-padded digits, e.g. i = 7 gives
			// "none0000000000000000000000000007".
			ids[i] = String.format("none%028d", i);
		}
		ids[1000] = newBusiness("Dept");
		ids[2499] = newBusiness("Tag");
		assertEquals("yes", migrate("batches", ids));
		assertEquals(2L, count("batches", "ct_entity_business where id in (?, ?)", ids[1000], ids[2499]));
		assertEquals(2L, count("batches", "ct_entity_config where entitybusinessid in (?, ?)", ids[1000], ids[2499]));
	}

	@Test
	public void customDataFieldsBringTheirDictionaryFields() throws Exception {
		EntityBusiness tags = baseDao.get(EntityBusiness.class, newBusiness("Tag"));
		String ec = entityConfigId(tags.getId());
		String deptName = (String) baseDao.findByHql("select id from FieldInfo where entityID = ? and name = ?", entityId("Dept"), "name").get(0);
		String parent = fieldConfig(ec, "name").getId();
		// The arguments are parallel arrays of names, field-info ids, labels and parent
		// field-config ids; the id of the first returned config is kept.
		String custom = fieldConfigService.saveCustomFieldConfigs(ec, new String[] {"dept"}, new String[] {deptName},
				new String[] {"部门名称"}, new String[] {parent}).get(0).getId();

		assertEquals("yes", migrate("dictionary", tags.getId()));
		assertEquals(1L, count("dictionary", "ct_entity_info where id = ?", entityId("Dept")));
		// the dictionary field alone, not the rest of Dept
		assertEquals(Arrays.asList(deptName), Arrays.asList(query("dictionary", "select id from ct_field_info where entityid = ?", entityId("Dept"))));
		assertEquals(1L, count("dictionary", "ct_field_info where entityid = ?", entityId("Dept")));
		// The custom config keeps its column type and its link to the parent config in the target.
		assertEquals(4, query("dictionary", "select columntype from ct_field_config where id = ?", custom));
		assertEquals(parent, query("dictionary", "select customfieldparentid from ct_field_config where id = ?", custom));
	}
}
