/*
 * Drives the business configuration pages through PageTestSupport's get and post: a business is
 * listed, opened, edited and deleted, and its fields, columns, parameters, buttons, statistics and
 * CSS/JS are configured. The pages that open a business read the project path, so before each test
 * the temp directory is stored as that path, and after it whatever was stored before is put back.
 * The edit routes mostly answer "yes" or "no" as plain text, and the stored rows are then checked
 * with HQL.
 */
package bap.ct.businessconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.projectinfo.domain.ProjectInfo;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BusinessPagesTest extends PageTestSupport {

	/**
	 * Null when no project path was stored; storeProjectPath(null) then only deletes the rows
	 * again.
	 */
	private String pathBefore;

	@Before
	public void useProjectPath() {
		pathBefore = ProjectInfo.getProjectPathFromDB();
		// The temp directory exists, so the pages that check the folder open normally.
		storeProjectPath(System.getProperty("java.io.tmpdir"));
	}

	@After
	public void restoreProjectPath() {
		storeProjectPath(pathBefore);
	}

	@Test
	public void businessesAreListedOpenedEditedAndDeleted() throws Exception {
		String older = newBusiness("Product");
		String newer = newBusiness("Dept");
		// A createTime in the year 2000 makes older the earlier business, and the list check below
		// expects newer's code to come first.
		assertEquals("yes", post("ct/businessconfig/update_entityBusiness/" + older, "field_name", "createTime", "createTime", "2000-01-01 00:00:00"));
		String code = baseDao.get(EntityBusiness.class, older).getEntityBusinessCode();
		String newerCode = baseDao.get(EntityBusiness.class, newer).getEntityBusinessCode();
		String list = post("ct/businessconfig/entityBusinessList");
		// Codes are searched for as element text between ">" and "<"; newer's code must be found
		// (index at least 0) and lie before older's.
		assertTrue(list, list.indexOf(">" + newerCode + "<") >= 0 && list.indexOf(">" + newerCode + "<") < list.indexOf(">" + code + "<"));
		assertTrue(get("ct/businessconfig/show_entityBusiness_list").contains("entityBusinessList"));

		String main = "ct/businessconfig/show_entityBusiness/" + older;
		String page = get(main);
		// For Product the opened page is expected to fill in ProductController and the package
		// bap.ct.sample.service.
		assertTrue(page, page.contains("value=\"ProductController\"") && page.contains("value=\"bap.ct.sample.service\""));
		// Both component links are checked, the one under wx/ and the plain one.
		assertTrue(page.contains("staticpage/createComponent/" + older) && page.contains("wx/staticpage/createComponent/" + older));
		assertTrue(page.contains("../listConfig/" + older) && page.contains("../../dynamicpage/" + older + "/list"));
		// Each sub-page of the business shows its code.
		for (String sub : new String[] {"pathInfoConfig", "listConfig", "audConfig", "qogaConfig"}) {
			assertTrue(sub, get("ct/businessconfig/" + sub + "/" + older).contains(code));
		}
		assertTrue(get("ct/businessconfig/audConfig/" + older).contains("configUploadParameter/"));
		assertTrue(get("ct/businessconfig/audConfig/" + older).contains("configOrgSelParam/"));

		assertEquals("yes", post("ct/businessconfig/update_entityBusiness/" + older, "field_name", "description", "description", "Goods"));
		// A field_name the route does not know is answered "no".
		assertEquals("no", post("ct/businessconfig/update_entityBusiness/" + older, "field_name", "noSuchField", "description", "x"));
		assertTrue(post("ct/businessconfig/entityBusinessList").contains("Goods"));
		// validate_code answers "yes" for a code already in use and "no" for an unused one; the
		// nanoTime suffix keeps the second code from matching any stored code.
		assertEquals("yes", post("ct/businessconfig/validate_code/" + code));
		assertEquals("no", post("ct/businessconfig/validate_code/unused-code-" + System.nanoTime()));

		// With no ProjectInfo row the page reports path_is_empty; with a folder that does not
		// exist it reports path_is_invalid.
		storeProjectPath(null);
		assertEquals("<div>path_is_empty</div>", get(main));
		storeProjectPath(new File(System.getProperty("java.io.tmpdir"), "no-such-folder-" + System.nanoTime()).getPath());
		assertEquals("<div>path_is_invalid</div>", get(main));

		// A soft delete only hides the business from the list, while a hard delete removes the
		// row, so get returns null.
		assertEquals("yes", post("ct/businessconfig/delete_entityBusiness/" + newer, "isHardDel", "false"));
		assertFalse(post("ct/businessconfig/entityBusinessList").contains(">" + newerCode + "<"));
		assertEquals("yes", post("ct/businessconfig/delete_entityBusiness/" + older, "isHardDel", "true"));
		assertNull(baseDao.get(EntityBusiness.class, older));
	}

	@Test
	public void fieldsColumnsAndParametersAreConfigured() throws Exception {
		String business = newBusiness("Product");
		String ec = entityConfigId(business);
		FieldConfig price = fieldConfig(ec, "price");
		FieldConfig dept = fieldConfig(ec, "dept");
		String b = "ct/businessconfig/";

		// update_fieldInfo names the property in field_name and sends its value under a parameter
		// of that same name.
		assertEquals("yes", post(b + "update_fieldInfo/" + price.getId(), "field_name", "isListShow", "isListShow", "false"));
		assertEquals("yes", post(b + "update_fieldInfo/" + price.getId(), "field_name", "formFieldType", "formFieldType", "textarea"));
		// The related-field route takes its values without field_name; its descirption parameter
		// becomes the description checked below.
		assertEquals("yes", post(b + "update_relfieldInfo/" + dept.getId(), "isListShow", "false", "descirption", "Section"));
		// Both configurations are read again so the checks see the values the routes stored.
		price = fieldConfig(ec, "price");
		dept = fieldConfig(ec, "dept");
		assertFalse(price.getIsListShow());
		assertEquals("textarea", price.getFormFieldType().name());
		assertEquals("Section", dept.getDescription());
		assertFalse(dept.getIsListShow());
		// Each advanced settings page of a field holds a form that posts to an update_ route.
		for (String page : new String[] {"show_list_advancedConfig", "show_qoga_advancedConfig", "show_aud_advancedConfig", "configValidationRule"}) {
			assertTrue(page, get(b + page + "/" + price.getId()).contains("update_"));
		}

		// a link column and a custom data column (dept.name)
		assertTrue(get(b + "add_fieldLink_show/" + ec).contains("add_fieldLink_action"));
		// A CUSTOM_LINK column is stored with columnType 3, which the query below uses to find its
		// id in the answer.
		String link = post(b + "add_fieldLink_action", "entityConfigID", ec, "description", "Open", "columnType", "CUSTOM_LINK", "isLink", "true", "linkJS", "open(id)");
		String linkId = (String) baseDao.findByHql("select id from FieldConfig where entityConfigID = ? and columnType = 3", ec).get(0);
		assertTrue(link.contains(linkId));
		assertTrue(get(b + "listConfig/" + business).contains("value=\"Open\""));
		// The custom column page offers the entity that dept relates to, with Dept's id in
		// data-entity.
		assertTrue(get(b + "add_fieldCustom_show/" + ec).contains("data-entity=\"" + entityId("Dept") + "\""));
		String nameId = (String) baseDao.findByHql("select id from FieldInfo where entityID = ? and name = 'name'", entityId("Dept")).get(0);
		assertTrue(post(b + "get_baseAndToOneField/" + entityId("Dept")).contains("value=\"" + nameId + "\""));
		// The prefix "dept" and the field "name" make the column path dept.name, linked to the
		// dept configuration by fieldConfigIDs.
		String custom = post(b + "add_fieldCustom_action/" + ec, "prefixs", "dept", "fieldIDs", nameId, "fieldInfoDescs", "Section name", "fieldConfigIDs", dept.getId());
		assertTrue(custom, custom.contains("dept.name"));
		assertTrue(get(b + "listConfig/" + business).contains("dept.name"));
		// Once the link column is deleted, its "Open" value is gone from the list page.
		assertEquals("yes", post(b + "delete_fieldConfig/" + linkId));
		assertFalse(get(b + "listConfig/" + business).contains("value=\"Open\""));

		// upload and org-select parameters
		String upload = (String) baseDao.findByHql("select id from UploadConfig where fieldConfigID = ?", fieldConfig(ec, "files").getId()).get(0);
		assertTrue(get(b + "configUploadParameter/" + upload).contains("saveUploadParameter"));
		// Saving with isDeleteFile false changes the existing UploadConfig row, found by its id.
		assertEquals("yes", post(b + "saveUploadParameter", "id", upload, "fieldConfigID", fieldConfig(ec, "files").getId(), "isDeleteFile", "false"));
		assertEquals(1, baseDao.getCountByHql("select count(*) from UploadConfig where id = ? and isDeleteFile = false", upload));
		String orgSel = (String) baseDao.findByHql("select id from OrgSelConfig where fieldConfigID = ?", dept.getId()).get(0);
		assertTrue(get(b + "configOrgSelParam/" + orgSel).contains("saveOrgSelParam"));
		// initConfig is stored as text, so the check below compares it with '2', while maxCount is
		// compared as the number 5.
		assertEquals("yes", post(b + "saveOrgSelParam", "id", orgSel, "fieldConfigID", dept.getId(), "type", "0", "initConfig", "2", "maxCount", "5", "isRequired", "false"));
		assertEquals(1, baseDao.getCountByHql("select count(*) from OrgSelConfig where id = ? and maxCount = 5 and initConfig = '2'", orgSel));
	}

	@Test
	public void buttonsStatisticsAndCssJsAreConfigured() throws Exception {
		String business = newBusiness("Tag");
		String b = "ct/businessconfig/";
		assertTrue(get(b + "add_btnInfo_show/" + business).contains("add_btnInfo_action"));
		// The spaces around the script do not matter; the answer must contain print().
		assertTrue(post(b + "add_btnInfo_action", "entityBusinessID", business, "name", "Print", "jScript", "  print()  ").contains("print()"));
		// A button without jScript is refused with "no".
		assertEquals("no", post(b + "add_btnInfo_action", "entityBusinessID", business, "name", "Broken"));
		// The custom button is stored with type 4, which sets it apart from the two default
		// buttons.
		String button = (String) baseDao.findByHql("select id from BtnInfo where entityBusinessID = ? and type = 4", business).get(0);
		assertEquals("yes", post(b + "update_btnInfo/" + button, "field_name", "name", "name", "PrintAll"));
		assertTrue(get(b + "listConfig/" + business).contains("PrintAll"));
		assertEquals("yes", post(b + "delete_btnInfo/" + button));
		// After the custom button is deleted, the two buttons of a new business remain.
		assertEquals(2, baseDao.getCountByHql("select count(*) from BtnInfo where entityBusinessID = ?", business));

		assertTrue(get(b + "add_statistics_show/" + business).contains("value=\"sum\""));
		// The answer is not checked; the stored StatisticsInfo row is read instead.
		post(b + "add_statistics_action", "entityBusinessID", business, "name", "total", "funType", "sum", "fieldName", "id");
		String statistic = (String) baseDao.findByHql("select id from StatisticsInfo where entityBusinessID = ?", business).get(0);
		assertEquals("yes", post(b + "update_statistics/" + statistic, "field_name", "funType", "funType", "max"));
		assertTrue(get(b + "listConfig/" + business).contains(">max<"));
		assertEquals("yes", post(b + "delete_statistics/" + statistic));
		// Deleting the statistic leaves the business with none.
		assertEquals(0, baseDao.getCountByHql("select count(*) from StatisticsInfo where entityBusinessID = ?", business));

		String css = (String) baseDao.findByHql("select id from CssJsInfo where entityBusinessID = ?", business).get(0);
		assertTrue(get(b + "cssjsInfo_show/" + business).contains("value=\"" + css + "\""));
		// The route answers with the id of the CssJsInfo row it saved, here the existing one.
		assertEquals(css, post(b + "cssjsInfo_action", "id", css, "entityBusinessID", business, "cssJs", "<style>td{}</style>"));
		// The stored markup shows up on the page escaped as HTML entities.
		assertTrue(get(b + "cssjsInfo_show/" + business).contains("&lt;style&gt;td{}&lt;/style&gt;"));
	}
}
