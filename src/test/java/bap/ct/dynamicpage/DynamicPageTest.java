/*
 * Drives the live pages, REST endpoints, statistics and Excel export of a freshly created Product
 * business through MockMvc. setUp makes the business, a dept and two tags, all tagged with a
 * random mark. Records added through add carry that mark in their names, so the like filter
 * narrows lists to the current test's rows. set changes business settings such as pageStyle and
 * delType, and the requests made after it depend on the new value. The JSON helpers turn response
 * bodies into JSONObject pages and name lists for assertions.
 */
package bap.ct.dynamicpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import bap.core.enums.AggregateFunType;
import bap.ct.CtTestBase;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.StatisticsInfo;
import bap.ct.dynamicpage.controller.DynamicPageExportController;
import bap.ct.entitybuilder.domain.BuildEntity;
import bap.ct.sample.domain.Dept;
import bap.ct.sample.domain.Product;
import bap.ct.sample.domain.Tag;
import bap.plugins.upload.utils.UploadUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.orm.hibernate4.support.OpenSessionInViewFilter;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * Live pages, REST API and Excel export of an entity business, on the sample Product (to-one Dept,
 * many-to-many Tag with Integer ids, a Date, the logical-delete flag and an attachment field).
 */
public class DynamicPageTest extends CtTestBase {

	/**
	 * Id of the Product business created in setUp; every dynamic-page URL in the tests is built
	 * from it.
	 */
	private String eb;
	/** marks this test's records, so lists can be searched down to them */
	private String mark;
	private Dept dept;
	private Tag red;
	private Tag blue;

	/**
	 * Runs before each test, so each test gets a new business and a new mark: the first 8
	 * characters of a random UUID, e.g. "3f2a9c1d".
	 */
	@Before
	public void setUp() throws Exception {
		eb = newBusiness("Product");
		mark = UUID.randomUUID().toString().substring(0, 8);
		dept = new Dept();
		dept.setName("dept-" + mark);
		baseDao.save(dept);
		red = tag("red-" + mark);
		blue = tag("blue-" + mark);
	}

	/**
	 * field_name names the setting and a parameter of the same name carries its value; the
	 * endpoint must answer "yes".
	 */
	private void set(String business, String field, String value) throws Exception {
		assertEquals("yes", body(post("/ct/businessconfig/update_entityBusiness/" + business).param("field_name", field).param(field, value)));
	}

	private Tag tag(String name) {
		Tag tag = new Tag();
		tag.setName(name);
		baseDao.save(tag);
		return tag;
	}

	private MockHttpServletResponse perform(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse();
	}

	private String body(MockHttpServletRequestBuilder request) throws Exception {
		return perform(request).getContentAsString();
	}

	/**
	 * Posts a Product with a fixed madeOn of 2024-03-05 08:30:00, the setUp dept and one
	 * attachment name "file-" + name. The tags parameter is sent only when ids are given. The
	 * created record is returned after checking for status 201.
	 */
	private JSONObject add(String name, int price, String... tagIds) throws Exception {
		MockHttpServletRequestBuilder request = post("/rest/ct/dynamicpage/" + eb).param("name", name).param("price", String.valueOf(price))
				.param("madeOn", "2024-03-05 08:30:00").param("dept.id", dept.getId()).param("files", "file-" + name);
		MockHttpServletResponse response = perform(tagIds.length > 0 ? request.param("tags", tagIds) : request);
		assertEquals(201, response.getStatus());
		return new JSONObject(response.getContentAsString());
	}

	/**
	 * Builds e.g. [{"field":"name","op":"like","value":"3f2a9c1d"}]. Names such as "p-3f2a9c1d"
	 * are found by the mark alone, so this like matches text inside the name.
	 */
	private String like(String value) {
		return new JSONArray().put(new JSONObject().put("field", "name").put("op", "like").put("value", value)).toString();
	}

	/**
	 * Extra params come as name/value pairs, e.g. list(s, "page", "2", "pageSize", "2"); an odd
	 * count runs past the array end.
	 */
	private JSONObject list(String search, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get("/rest/ct/dynamicpage/" + eb).param("searchCondition", search);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = perform(request);
		assertEquals(200, response.getStatus());
		return new JSONObject(response.getContentAsString());
	}

	/**
	 * Collects the "name" of each row of the "data" array, in response order.
	 */
	private List<String> names(JSONObject page) {
		List<String> names = new ArrayList<>();
		for (Object row : page.getJSONArray("data")) {
			names.add(((JSONObject) row).getString("name"));
		}
		return names;
	}

	@Test
	public void pagesShowTheConfiguredColumnsAndFields() throws Exception {
		String id = add("p-" + mark, 3, String.valueOf(red.getId())).getString("id");
		String code = baseDao.get(EntityBusiness.class, eb).getEntityBusinessCode();

		// The list page is reached both by business code and by business id, and both must render
		// the same configured columns and search select.
		for (String page : new String[] {body(get("/ct/dynamicpage/" + code)), body(get("/ct/dynamicpage/" + eb + "/list"))}) {
			assertTrue(page.contains("data-rest=\"/rest/ct/dynamicpage/" + eb + "\""));
			assertTrue(page.contains("data-name=\"dept.name\""));
			assertTrue(page.contains("data-name=\"tags\" data-words=\"15\" data-rcs=\"name\""));
			assertTrue(page.contains("data-date=\"yyyy-MM-dd HH:mm:ss\""));
			assertTrue(page.contains("data-col=\"UPDATE_LINK\""));
			assertFalse(page.contains("data-name=\"serialVersionUID\""));
			assertTrue(page.contains("<select data-field=\"dept.id\" data-op=\"eq\">"));
		}
		String add = body(get("/ct/dynamicpage/" + eb + "/add"));
		assertTrue(add.contains("<select name=\"dept.id\">"));
		assertTrue(add.contains(">dept-" + mark + "</option>"));
		assertTrue(add.contains("<input type=\"checkbox\" name=\"tags\" value=\"" + red.getId() + "\">red-" + mark));
		assertTrue(add.contains("name=\"madeOn\" value=\"\" data-date=\"yyyy-MM-dd HH:mm:ss\""));
		String detail = body(get("/ct/dynamicpage/" + eb + "/detail/" + id));
		assertTrue(detail.contains("data-obj-id=\"" + id + "\""));
		assertTrue(detail.contains("<td data-name=\"dept.name\"></td>"));
		assertTrue(detail.contains("id=\"updateBtn\">修改</button>"));
		String update = body(get("/ct/dynamicpage/" + eb + "/update/" + id));
		assertTrue(update.contains("data-obj-id=\"" + id + "\""));
		assertTrue(update.contains("<select name=\"dept.id\">"));

		// An unknown code renders an error text naming the table and the code instead of failing
		// the request.
		assertTrue(body(get("/ct/dynamicpage/no-such-code")).contains("请确认 【ct_entity_business】表中是否有【entitybusinesscode = no-such-code】的记录。"));
		// Pattern and value both travel in the path. A date-only pattern yields midnight, and the
		// second call parses the leap day 29.02.2024 with a dotted pattern.
		assertEquals("2024-03-05 00:00:00", body(post("/ct/dynamicpage/convertToBapDateStr/yyyy-MM-dd/2024-03-05")));
		assertEquals("2024-02-29 07:05:00", body(post("/ct/dynamicpage/convertToBapDateStr/dd.MM.yyyy HH:mm/29.02.2024 07:05")));
	}

	@Test
	public void restCreatesReadsUpdatesAndDeletesRecords() throws Exception {
		JSONObject created = add("p-" + mark, 7, String.valueOf(red.getId()), String.valueOf(blue.getId()));
		String id = created.getString("id");
		JSONObject record = new JSONObject(body(get("/rest/ct/dynamicpage/" + eb + "/" + id)));
		assertEquals(7, record.getInt("price"));
		assertEquals(dept.getName(), record.getJSONObject("dept").getString("name"));
		assertEquals(2, record.getJSONArray("tags").length());
		// madeOn is returned as epoch milliseconds; Timestamp.valueOf reads the literal in the
		// JVM's default time zone.
		assertEquals(java.sql.Timestamp.valueOf("2024-03-05 08:30:00").getTime(), record.getLong("madeOn"));

		// Empty madeOn and dept.id clear both values, and the tags list is replaced by blue alone
		// rather than merged.
		MockHttpServletResponse updated = perform(put("/rest/ct/dynamicpage/" + eb + "/" + id).param("name", "q-" + mark).param("price", "8")
				.param("madeOn", "").param("dept.id", "").param("tags", String.valueOf(blue.getId())).param("deleted", "0"));
		assertEquals(200, updated.getStatus());
		record = new JSONObject(body(get("/rest/ct/dynamicpage/" + eb + "/" + id)));
		assertEquals("q-" + mark, record.getString("name"));
		assertTrue(record.isNull("madeOn"));
		assertTrue(record.isNull("dept"));
		assertEquals(blue.getId().intValue(), record.getJSONArray("tags").getJSONObject(0).getInt("id"));

		// Transient fields other than attachments are no fields of the business: the update page sends none
		String builds = newBusiness("BuildEntity");
		BuildEntity build = new BuildEntity();
		baseDao.save(build);
		assertFalse(body(get("/ct/dynamicpage/" + builds + "/update/" + build.getId())).contains("importInfo"));
		assertEquals(200, perform(put("/rest/ct/dynamicpage/" + builds + "/" + build.getId()).param("className", "B").param("fieldInfoList", "")).getStatus());
		assertEquals(200, perform(get("/rest/ct/dynamicpage/" + builds).param("orderCondition", "className")).getStatus());

		String code = baseDao.get(EntityBusiness.class, eb).getEntityBusinessCode();
		// With isEB_Code=true the path segment is read as the business code instead of its id.
		JSONObject byCode = new JSONObject(body(get("/rest/ct/dynamicpage/" + code).param("isEB_Code", "true").param("searchCondition", like(mark))));
		assertEquals(1, byCode.getInt("total"));

		// Delete takes the id as a request parameter and answers 204; afterwards the record is
		// gone from the list and reading it by id gives 500.
		assertEquals(204, perform(delete("/rest/ct/dynamicpage/" + eb).param("id", id)).getStatus());
		assertEquals(0, list(like(mark)).getInt("total"));
		assertEquals(500, perform(get("/rest/ct/dynamicpage/" + eb + "/" + id)).getStatus());
	}

	@Test
	public void exportExcelHasAHeaderRowAndOneRowPerRecord() throws Exception {
		String first = add("a-" + mark, 1, String.valueOf(red.getId()), String.valueOf(blue.getId())).getString("id");
		add("b-" + mark, 2);
		add("c-" + mark, 3);

		// Three matching records plus the header give 4 rows. Ordered by price desc, the first
		// data row is c, whose price is 3.
		HSSFSheet sheet = export(post("/ct/dynamicpage/" + eb + "/export_excel").param("searchCondition", like(mark)).param("orderCondition", "price desc"));
		assertEquals(4, sheet.getPhysicalNumberOfRows());
		List<String> header = cells(sheet.getRow(0));
		assertEquals("[id, 名称, 价格, 生产日期, 删除标记, 部门, 标签, 附件]", header.toString());
		assertEquals("c-" + mark, sheet.getRow(1).getCell(1).getStringCellValue());

		// ck_ids limits the export to the checked ids: one record gives a header and one row. All
		// values come back as text, including the price "1" and the formatted date.
		sheet = export(post("/ct/dynamicpage/" + eb + "/export_excel").param("ck_ids", first));
		assertEquals(2, sheet.getPhysicalNumberOfRows());
		List<String> row = cells(sheet.getRow(1));
		assertEquals(first, row.get(0));
		assertEquals("1", row.get(2));
		assertEquals("2024-03-05 08:30:00", row.get(3));
		assertEquals(dept.getName(), row.get(5));
		// Either tag order is accepted because the order of the joined tag names is not fixed.
		assertTrue(row.get(6).equals(red.getName() + "," + blue.getName()) || row.get(6).equals(blue.getName() + "," + red.getName()));

		// checked rows of an Integer-id entity
		sheet = export(post("/ct/dynamicpage/" + newBusiness("Tag") + "/export_excel").param("ck_ids", String.valueOf(red.getId()), String.valueOf(blue.getId())));
		assertEquals(3, sheet.getPhysicalNumberOfRows());

		// more data cells than a workbook holds styles (4000), also through the twin export controller
		for (int i = 0; i < 510; i++) {
			Product product = new Product();
			product.setName("bulk-" + mark);
			baseDao.save(product);
		}
		MockHttpServletRequestBuilder bulk = post("/ct/dynamicpage/" + eb + "/export_excel").param("searchCondition", like("bulk-" + mark));
		assertEquals(511, export(bulk).getPhysicalNumberOfRows());
		// The export controller is built by the context's bean factory and run in a standalone
		// MockMvc. OpenSessionInViewFilter keeps a Hibernate session open for the whole request.
		OpenSessionInViewFilter filter = new OpenSessionInViewFilter();
		filter.setServletContext(wac.getServletContext());
		sheet = export(MockMvcBuilders.standaloneSetup(wac.getAutowireCapableBeanFactory().createBean(DynamicPageExportController.class))
				.addFilters(filter).build().perform(bulk).andReturn().getResponse());
		assertEquals(511, sheet.getPhysicalNumberOfRows());
		// The third row must still start at the first column.
		assertEquals(0, sheet.getRow(2).getFirstCellNum());
	}

	private HSSFSheet export(MockHttpServletRequestBuilder request) throws Exception {
		return export(perform(request));
	}

	private HSSFSheet export(MockHttpServletResponse response) throws Exception {
		// Every export is expected to carry this exact header; the body is parsed as an HSSF
		// workbook and its first sheet is returned.
		assertEquals("attach; filename=Result.xls", response.getHeader("Content-Disposition"));
		return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
	}

	private List<String> cells(Row row) {
		List<String> cells = new ArrayList<>();
		// getStringCellValue throws on numeric cells, so this helper also checks that every
		// exported cell is text.
		row.forEach(cell -> cells.add(cell.getStringCellValue()));
		return cells;
	}

	@Test
	public void wxPagesShowTheConfiguredFields() throws Exception {
		String id = add("p-" + mark, 3).getString("id");
		String code = baseDao.get(EntityBusiness.class, eb).getEntityBusinessCode();
		for (String page : new String[] {body(get("/ct/wx/dynamicpage/" + code)), body(get("/ct/wx/dynamicpage/" + eb + "/list"))}) {
			assertTrue(page.contains("name=\"viewport\""));
			assertTrue(page.contains("data-page=\"/ct/wx/dynamicpage/" + eb + "\""));
			assertTrue(page.contains("<span data-name=\"dept.name\" data-words=\"15\">部门</span>"));
		}
		assertTrue(body(get("/ct/wx/dynamicpage/" + eb + "/add")).contains("<input type=\"checkbox\" name=\"tags\" value=\"" + red.getId() + "\">"));
		assertTrue(body(get("/ct/wx/dynamicpage/" + eb + "/detail/" + id)).contains("<dd data-name=\"tags\" data-rcs=\"name\"></dd>"));
		assertTrue(body(get("/ct/wx/dynamicpage/" + eb + "/update/" + id)).contains("data-obj-id=\"" + id + "\""));
		assertTrue(body(get("/ct/wx/dynamicpage/no-such-code")).contains("请确认 【ct_entity_business】表中是否有【entitybusinesscode = no-such-code】的记录。"));
	}

	@Test
	public void listBuildsSearchAndOrderAndPagesByPageStyle() throws Exception {
		add("a-" + mark, 10);
		add("b-" + mark, 20);
		add("c-" + mark, 30);
		// Three records priced 10, 20 and 30. Adding "price >= 20" leaves b and c, which price
		// desc orders c then b. The response echoes the where and order fragments built from the
		// conditions.
		JSONArray search = new JSONArray(like(mark)).put(new JSONObject().put("field", "price").put("op", "ge").put("value", 20));
		JSONObject page = list(search.toString(), "orderCondition", "price desc");
		assertEquals(2, page.getInt("total"));
		assertEquals("[c-" + mark + ", b-" + mark + "]", names(page).toString());
		assertEquals(" where name like ? and price >= ?", page.getString("searchCondition"));
		assertEquals(" order by price desc", page.getString("orderCondition"));

		String byDept = new JSONArray().put(new JSONObject().put("field", "dept.id").put("op", "eq").put("value", dept.getId())).toString();
		assertEquals(3, list(byDept).getInt("total"));

		// Price ascending in pages of 2: page 2 holds only c. After pageStyle is set to 0, the
		// same request returns all three rows.
		page = list(like(mark), "orderCondition", "price", "page", "2", "pageSize", "2");
		assertEquals(3, page.getInt("total"));
		assertEquals("[c-" + mark + "]", names(page).toString());
		set(eb, "pageStyle", "0");
		assertEquals(3, names(list(like(mark), "orderCondition", "price", "page", "2", "pageSize", "2")).size());

		// An unknown operator, and an order condition with a semicolon and a second statement, are
		// both answered with 500.
		assertEquals(500, perform(get("/rest/ct/dynamicpage/" + eb).param("searchCondition", "[{\"field\":\"name\",\"op\":\"contains\",\"value\":\"a\"}]")).getStatus());
		assertEquals(500, perform(get("/rest/ct/dynamicpage/" + eb).param("orderCondition", "price; drop table t_product")).getStatus());
	}

	@Test
	public void integerAndStringIdsReachTheRecord() throws Exception {
		String tags = newBusiness("Tag");
		MockHttpServletResponse created = perform(post("/rest/ct/dynamicpage/" + tags).param("name", "green-" + mark));
		assertEquals(201, created.getStatus());
		int id = new JSONObject(created.getContentAsString()).getInt("id");
		assertEquals(200, perform(put("/rest/ct/dynamicpage/" + tags + "/" + id).param("name", "lime-" + mark)).getStatus());
		assertEquals("lime-" + mark, new JSONObject(body(get("/rest/ct/dynamicpage/" + tags + "/" + id))).getString("name"));
		assertEquals(500, perform(get("/rest/ct/dynamicpage/" + tags + "/not-a-number")).getStatus());
		assertEquals(204, perform(delete("/rest/ct/dynamicpage/" + tags).param("id", String.valueOf(id))).getStatus());
		assertNull(baseDao.get(Tag.class, id));

		// a String id that matches nothing deletes nothing and says so
		assertEquals(500, perform(delete("/rest/ct/dynamicpage/" + eb).param("id", "no-such-id")).getStatus());
	}

	@Test
	public void logicalDeleteKeepsTheRowOutOfListsAndPhysicalDeleteRemovesItsAttachments() throws Exception {
		String kept = add("a-" + mark, 1).getString("id");
		String gone = add("b-" + mark, 2).getString("id");
		// The files parameter sent by add produced exactly one attachment for the record.
		assertEquals(1, UploadUtil.getAttachments(Product.class, "files", gone).size());

		set(eb, "delType", "1");
		assertEquals(204, perform(delete("/rest/ct/dynamicpage/" + eb).param("id", kept)).getStatus());
		Product product = baseDao.get(Product.class, kept);
		assertNotNull(product);
		assertEquals(1, product.getDeleted());
		assertEquals("[b-" + mark + "]", names(list(like(mark))).toString());
		assertEquals(1, UploadUtil.getAttachments(Product.class, "files", kept).size());

		set(eb, "delType", "0");
		assertEquals(204, perform(delete("/rest/ct/dynamicpage/" + eb).param("id", gone)).getStatus());
		assertNull(baseDao.get(Product.class, gone));
		assertEquals(0, UploadUtil.getAttachments(Product.class, "files", gone).size());
	}

	@Test
	public void statisticsFollowTheSearchAndLeaveOutLogicallyDeletedRows() throws Exception {
		add("a-" + mark, 10);
		add("b-" + mark, 20);
		String deleted = add("c-" + mark, 40).getString("id");
		assertEquals("[]", body(get("/rest/ct/dynamicpage/" + eb + "/statistics")));
		statistic("total", AggregateFunType.count, "id");
		statistic("sumPrice", AggregateFunType.sum, "price");
		statistic("maxPrice", AggregateFunType.max, "price");
		set(eb, "delType", "1");
		// Its status is not checked here; the figures below show the deletion took effect.
		perform(delete("/rest/ct/dynamicpage/" + eb).param("id", deleted));

		JSONArray figures = new JSONArray(body(get("/rest/ct/dynamicpage/" + eb + "/statistics").param("searchCondition", like(mark))));
		// Turns the array of {key, val} figures into one object keyed by statistic name.
		JSONObject byKey = new JSONObject();
		for (Object figure : figures) {
			byKey.put(((JSONObject) figure).getString("key"), ((JSONObject) figure).get("val"));
		}
		assertEquals(2, byKey.getInt("total"));
		assertEquals(30, byKey.getInt("sumPrice"));
		assertEquals(20, byKey.getInt("maxPrice"));
	}

	/**
	 * Saves a statistic for this test's business; the statistics endpoint reads it on its next
	 * call.
	 */
	private void statistic(String name, AggregateFunType funType, String fieldName) {
		StatisticsInfo info = new StatisticsInfo();
		info.setName(name);
		info.setFunType(funType);
		info.setFieldName(fieldName);
		info.setEntityBusinessID(eb);
		baseDao.save(info);
	}
}
