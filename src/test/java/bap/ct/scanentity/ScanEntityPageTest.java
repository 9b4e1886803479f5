/*
 * Walks the entity-scan pages in a fixed order. A manual scan lists the sample Product, whose page
 * shows its fields. A hand-saved Gadget entity with two fields is then shown, loses one field, is
 * archived, and is finally deleted along with its remaining field.
 */
package bap.ct.scanentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bap.ct.businessconfig.PageTestSupport;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.domain.FieldInfo;

import org.junit.Test;

public class ScanEntityPageTest extends PageTestSupport {

	@Test
	public void entitiesAreListedShownRescannedArchivedAndDeleted() throws Exception {
		assertEquals("yes", post("ct/scanentity/manualScan"));
		assertTrue(get("ct/scanentity/entityinfos").contains("bap.ct.sample.domain.Product"));
		String product = post("ct/scanentity/entityinfo/" + entityId("Product"));
		assertTrue(product.contains("madeOn") && product.contains("dept"));

		// an entity of one's own, after the rescan (a rescan marks unscanned entities deleted)
		EntityInfo gadget = new EntityInfo("Gadget", "bap.ct.fake.domain.Gadget", "", false);
		// Saving first gives gadget its id, which both field rows need as their entityID before
		// they are saved.
		baseDao.save(gadget);
		FieldInfo color = new FieldInfo(gadget.getPath(), "color", "", "String", true, "20");
		FieldInfo size = new FieldInfo(gadget.getPath(), "sizeCode", "", "String", true, "20");
		color.setEntityID(gadget.getId());
		size.setEntityID(gadget.getId());
		baseDao.save(color);
		baseDao.save(size);
		String gadgetPage = "ct/scanentity/entityinfo/" + gadget.getId();
		assertTrue(post(gadgetPage).contains("sizeCode"));

		// Removing sizeCode must leave color, showing that deleteField removes only that one row.
		assertEquals("yes", post("ct/scanentity/deleteField/" + size.getId()));
		assertFalse(post(gadgetPage).contains("sizeCode"));
		assertTrue(post(gadgetPage).contains("color"));

		assertFalse(get("ct/businessconfig/archiveEntityInfo_list").contains("bap.ct.fake.domain.Gadget"));
		assertEquals("yes", post("ct/scanentity/archiveEntity/" + gadget.getId(), "archive", "true"));
		assertTrue(get("ct/businessconfig/archiveEntityInfo_list").contains("bap.ct.fake.domain.Gadget"));
		// An unknown entity id answers no rather than failing the request.
		assertEquals("no", post("ct/scanentity/archiveEntity/no-such-entity", "archive", "true"));

		assertEquals("yes", post("ct/scanentity/deleteEntity/" + gadget.getId()));
		assertFalse(get("ct/scanentity/entityinfos").contains("bap.ct.fake.domain.Gadget"));
		// Deleting the entity also removes its FieldInfo rows (here color), so none remain for its
		// id.
		assertEquals(0, baseDao.getCountByHql("select count(*) from FieldInfo where entityID = ?", gadget.getId()));
	}
}
