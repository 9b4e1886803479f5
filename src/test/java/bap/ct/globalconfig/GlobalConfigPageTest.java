/*
 * Drives the global configuration pages through PageTestSupport's get and post helpers. It saves a
 * DATE_PATTERN value and checks that the show page lists every ConfigKey name along with the saved
 * value. It then posts an over-long value and expects a refusal that still answers the value
 * stored before.
 */
package bap.ct.globalconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bap.ct.businessconfig.PageTestSupport;
import bap.ct.globalconfig.domain.enums.ConfigKey;

import org.json.JSONObject;
import org.junit.Test;

public class GlobalConfigPageTest extends PageTestSupport {

	@Test
	public void everyKeyIsListedAndAValueIsSaved() throws Exception {
		assertEquals("{\"result\":true,\"value\":\"yyyy/MM/dd\"}",
				new JSONObject(post("ct/globalconfig/modify", "key", "DATE_PATTERN", "value", "yyyy/MM/dd")).toString());
		String page = get("ct/globalconfig/show");
		for (ConfigKey key : ConfigKey.values()) {
			assertTrue(page.contains("value=\"" + key.name() + "\""));
		}
		assertTrue(page.contains("value=\"yyyy/MM/dd\""));

		// a value longer than the column is refused and the stored one answered
		StringBuilder tooLong = new StringBuilder();
		// Repeating the 11-character text until it reaches at least 300 characters gives 28
		// copies, or 308 characters.
		while (tooLong.length() < 300) {
			tooLong.append("yyyy-MM-dd ");
		}
		JSONObject refused = new JSONObject(post("ct/globalconfig/modify", "key", "DATE_PATTERN", "value", tooLong.toString()));
		assertEquals(false, refused.get("result"));
		assertEquals("yyyy/MM/dd", refused.get("value"));
	}
}
