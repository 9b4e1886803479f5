/*
 * Covers the rules behind syncing, ordering and validation settings: the sync page's counts of
 * deleted, added and changed fields, the setOrderCode route that changes all rows or none, and
 * validation rules turned into the JSON kept on a FieldConfig. The sync test marks a Tag field
 * deleted through ct/scanentity and ends with a manual scan in a finally block, so the scan
 * rewrites Tag's fields from the class for later tests.
 */
package bap.ct.businessconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bap.ct.businessconfig.domain.FieldConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class ConfigRulesTest extends PageTestSupport {

	@Autowired
	private PlatformTransactionManager transactionManager;

	/**
	 * The caller gives only the entity and condition part, such as "FieldConfig where id = ?", and
	 * the prefix makes it a count query.
	 */
	private int count(String hql, Object... params) {
		return baseDao.getCountByHql("select count(*) from " + hql, params);
	}

	@Test
	public void changedFieldsAreListedAndSyncedAfterARescan() throws Exception {
		String ec = entityConfigId(newBusiness("Tag"));
		String syncPage = "ct/businessconfig/showSyncInfo/" + ec;
		String name = (String) baseDao.findByHql("select id from FieldInfo where entityID = ? and name = 'name'", entityId("Tag")).get(0);
		try {
			// After the field is marked deleted, the sync page counts one deletion, no addition,
			// and names the field.
			assertEquals("yes", post("ct/scanentity/deleteField/" + name));
			String page = get(syncPage);
			assertTrue(page, page.contains("删除（1）") && page.contains("增加（0）") && page.contains(">name<"));
			// Syncing drops the configuration of the deleted field.
			assertEquals("yes", post("ct/businessconfig/sync/" + ec));
			assertEquals(0, count("FieldConfig where entityConfigID = ? and fieldID = ?", ec, name));

			// the rescan finds the field in the class again
			assertEquals("yes", post("ct/scanentity/manualScan"));
			// The rescan marks the field live again, so the same page now counts it as one
			// addition.
			page = get(syncPage);
			assertTrue(page, page.contains("删除（0）") && page.contains("增加（1）") && page.contains(">name<"));

			// a field that changed side is replaced, keeping its order codes
			baseDao.execNoResultHql("update FieldInfo set isMappedBy = true where id = ?", name);
			// The field is added back with the isMappedBy value its FieldInfo has now.
			assertEquals("yes", post("ct/businessconfig/sync/" + ec));
			assertEquals(1, count("FieldConfig where entityConfigID = ? and fieldID = ? and isMappedBy = true", ec, name));
			// A list order of 7 is set so the check after the next sync can tell that the replaced
			// configuration kept it.
			baseDao.execNoResultHql("update FieldConfig set listOrderCode = 7 where entityConfigID = ? and fieldID = ?", ec, name);
			baseDao.execNoResultHql("update FieldInfo set isMappedBy = false where id = ?", name);
			// Changing isMappedBy back counts as one changed field on the sync page.
			assertTrue(get(syncPage).contains("变更（1）"));
			assertEquals("yes", post("ct/businessconfig/sync/" + ec));
			assertEquals(1, count("FieldConfig where entityConfigID = ? and fieldID = ? and isMappedBy = false and listOrderCode = 7", ec, name));
			page = get(syncPage);
			assertTrue(page, page.contains("删除（0）") && page.contains("增加（0）") && page.contains("变更（0）"));
			// For an unknown configuration id the sync route answers "abort".
			assertEquals("abort", post("ct/businessconfig/sync/no-such-config"));
		} finally {
			// Rescans whatever step failed, so Tag's FieldInfo rows are stored again as the scan
			// finds them.
			post("ct/scanentity/manualScan");
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void orderCodesAreCommittedTogetherOrNotAtAll() throws Exception {
		String business = newBusiness("Dept");
		String ec = entityConfigId(business);
		// The first and last ids by global order are the two rows reordered below.
		List<String> ids = baseDao.findByHql("select id from FieldConfig where entityConfigID = ? order by orderCode", ec);
		String first = ids.get(0);
		String last = ids.get(ids.size() - 1);
		String order = "ct/businessconfig/setOrderCode";

		// The h_ value names the column to set and each r_ value an id in its new position; the
		// unknown third id makes the call answer "no", and the check below shows that the first
		// two rows were left unchanged.
		assertEquals("no", post(order, "orderCodes", "h_listOrderCode", "orderCodes", "r_" + last, "orderCodes", "r_" + first, "orderCodes", "r_no-such-id"));
		assertEquals(0, count("FieldConfig where entityConfigID = ? and listOrderCode <> 0", ec));
		// A column name followed by more HQL text is refused and changes no row either.
		assertEquals("no", post(order, "orderCodes", "h_listOrderCode = 1, orderCode", "orderCodes", "r_" + last));
		assertEquals(0, count("FieldConfig where entityConfigID = ? and listOrderCode <> 0", ec));
		// a failure, such as no orderCodes at all, is answered "no"
		assertEquals("no", post(order));

		// A valid call sets each row to its position in the list: last gets listOrderCode 0 and
		// first gets 1.
		assertEquals("yes", post(order, "orderCodes", "h_listOrderCode", "orderCodes", "r_" + last, "orderCodes", "r_" + first));
		assertEquals(1, count("FieldConfig where id = ? and listOrderCode = 0", last));
		assertEquals(1, count("FieldConfig where id = ? and listOrderCode = 1", first));

		// the list page's "move up" form of the second button sends the two buttons swapped
		List<String> buttons = baseDao.findByHql("select id from BtnInfo where entityBusinessID = ? order by orderCode", business);
		// DOTALL lets the match span lines, and the lazy .*? stops at the first </form> after the
		// h_buttonIndex value, so only that one form is read.
		Matcher form = Pattern.compile("(value=\"h_buttonIndex\">.*?)</form>", Pattern.DOTALL).matcher(get("ct/businessconfig/listConfig/" + business));
		assertTrue(form.find());
		List<String> params = new ArrayList<String>();
		// Each value="..." made of word characters in the form becomes an orderCodes parameter, in
		// page order.
		Matcher value = Pattern.compile("value=\"(\\w+)\"").matcher(form.group(1));
		while (value.find()) {
			params.add("orderCodes");
			params.add(value.group(1));
		}
		// The form sends the second button before the first, which is what makes it a move up.
		assertEquals(Arrays.asList("orderCodes", "h_buttonIndex", "orderCodes", "r_" + buttons.get(1), "orderCodes", "r_" + buttons.get(0)), params);
		assertEquals("yes", post(order, params.toArray(new String[0])));
		// After the post, the former second button sorts first by orderCode.
		assertEquals(buttons.get(1), baseDao.findByHql("select id from BtnInfo where entityBusinessID = ? order by orderCode", business).get(0));

		// syncSortIndex puts the list order back to the global one
		assertEquals("yes", post("ct/businessconfig/syncSortIndex/" + ec + "/list"));
		// The entity columns' list order was 1 for first after the valid call above; after
		// syncSortIndex no entity column has a listOrderCode other than 0.
		assertEquals(0, count("FieldConfig where entityConfigID = ? and columnType = 0 and listOrderCode <> 0", ec));
	}

	/**
	 * Loads the FieldConfig and reads its validation JSON within one transaction of its own.
	 */
	private String ruleJson(String fieldConfigId) {
		return new TransactionTemplate(transactionManager)
				.execute(status -> baseDao.get(FieldConfig.class, fieldConfigId).getValidationRuleJSON());
	}

	@Test
	public void validationRuleIsSavedOnceAndTurnedIntoJson() throws Exception {
		String ec = entityConfigId(newBusiness("Product"));
		String price = fieldConfig(ec, "price").getId();
		String save = "ct/businessconfig/update_validationRule";
		// A type 0 rule is a list of named rules, each with an optional param and an optional msg.
		String rules = "{\"rules\":[{\"name\":\"required\"},{\"name\":\"maxlength\",\"param\":\"20\",\"msg\":\"too long\"},"
				+ "{\"name\":\"digits\",\"msg\":\"digits only\"}]}";
		assertEquals("yes", post(save, "fieldConfigID", price, "type", "0", "isActived", "true", "content", rules));
		String json = ruleJson(price);
		// The JSON begins with the field name as a key, and the object after it is parsed on its
		// own.
		assertTrue(json, json.startsWith("\"price\":"));
		JSONObject rule = new JSONObject(json.substring("\"price\":".length()));
		// Rule names are joined in order, each followed by ";", with a param in brackets:
		// required; then maxlength[20]; then digits;.
		assertEquals("required;maxlength[20];digits;", rule.getString("rule"));
		// Messages are keyed by rule name; required has none, so only two keys are checked.
		assertEquals("too long", rule.getJSONObject("msg").getString("maxlength"));
		assertEquals("digits only", rule.getJSONObject("msg").getString("digits"));
		assertTrue(get("ct/businessconfig/configValidationRule/" + price).contains("required;maxlength[20];digits;"));

		// the page sends the rule's id back, so a second save changes the same rule
		String id = (String) baseDao.findByHql("select id from ValidationRule where fieldConfigID = ?", price).get(0);
		// The page holds the rule's id in a form value, which the next save sends back.
		assertTrue(get("ct/businessconfig/configValidationRule/" + price).contains("value=\"" + id + "\""));
		// A type 1 save stores its content as the JSON as it is given.
		assertEquals("yes", post(save, "id", id, "fieldConfigID", price, "type", "1", "isActived", "true", "content", "\"price\":{\"rule\":\"integer\"}"));
		assertEquals(1, count("ValidationRule where fieldConfigID = ?", price));
		assertEquals("\"price\":{\"rule\":\"integer\"}", ruleJson(price));
		// With isActived false the stored JSON is the empty string.
		assertEquals("yes", post(save, "id", id, "fieldConfigID", price, "type", "1", "isActived", "false", "content", "x"));
		assertEquals("", ruleJson(price));

		// a to-one field is bound by the related id
		String dept = fieldConfig(ec, "dept").getId();
		// The answer of this save is not checked; only the stored JSON is.
		post(save, "fieldConfigID", dept, "type", "0", "isActived", "true", "content", "{\"rules\":[{\"name\":\"required\"}]}");
		assertEquals("\"dept.id\":{\"rule\":\"required;\"}", ruleJson(dept));
	}
}
