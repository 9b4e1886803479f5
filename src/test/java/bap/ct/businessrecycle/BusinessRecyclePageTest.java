/*
 * Follows a business through the recycle bin: a soft delete hides it from the business list and
 * from findById, the bin's JSON lists it, restore brings it back, and a DELETE on the bin's route
 * removes it together with its field configurations only while it is soft-deleted.
 */
package bap.ct.businessrecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bap.ct.businessconfig.PageTestSupport;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.service.BusinessConfigService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BusinessRecyclePageTest extends PageTestSupport {

	@Autowired
	private BusinessConfigService businessConfigService;

	/** The business as the recycle bin's JSON page lists it, or null. */
	private JSONObject inRecycleBin(String id) throws Exception {
		// A page size of 1000 puts every listed business on one page; the loop returns the entry
		// whose id matches, and null when none does.
		JSONArray data = new JSONObject(get("ct/businessrecycle/entitybusinesss?pageSize=1000")).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			if (id.equals(data.getJSONObject(i).getString("id"))) {
				return data.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void softDeletedBusinessIsHiddenRestoredAndDeletedForGood() throws Exception {
		String id = newBusiness("Tag");
		String code = baseDao.get(EntityBusiness.class, id).getEntityBusinessCode();
		assertEquals("yes", post("ct/businessconfig/delete_entityBusiness/" + id, "isHardDel", "false"));
		assertFalse(post("ct/businessconfig/entityBusinessList").contains(">" + code + "<"));
		assertNull(businessConfigService.findById(id));
		assertTrue(get("ct/businessrecycle/show").contains("entitybusinesss"));
		// The bin lists Tag's business with the description 标签.
		assertEquals("标签", inRecycleBin(id).getString("description"));

		assertEquals("yes", post("ct/businessrecycle/restore", "ck_ids", id));
		assertNull(inRecycleBin(id));
		assertTrue(post("ct/businessconfig/entityBusinessList").contains(">" + code + "<"));
		// Restoring an id that matches no business is answered "no".
		assertEquals("no", post("ct/businessrecycle/restore", "ck_ids", "no-such-business"));

		// only a business in the recycle bin is deleted for good
		String ecId = entityConfigId(id);
		// A DELETE on a live business is answered 500, and only after a soft delete is it answered
		// 204 No Content.
		mvc.perform(delete("/ct/businessrecycle/entitybusinesss").param("ck_ids", id)).andExpect(status().isInternalServerError());
		post("ct/businessconfig/delete_entityBusiness/" + id, "isHardDel", "false");
		mvc.perform(delete("/ct/businessrecycle/entitybusinesss").param("ck_ids", id)).andExpect(status().isNoContent());
		assertNull(baseDao.get(EntityBusiness.class, id));
		// ecId was read before the delete, so it shows that the business's FieldConfig rows are
		// gone too.
		assertEquals(0, baseDao.getCountByHql("select count(*) from FieldConfig where entityConfigID = ?", ecId));
	}
}
