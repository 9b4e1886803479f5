/*
 * Tests BusinessConfigService and two businessconfig routes on businesses made with newBusiness:
 * the configuration generated for an entity, the lists of added and removed fields that decide
 * whether a sync is needed, and cloning. Each test makes its own business. The sync test changes
 * FieldInfo rows of Dept that the whole context shares, and it puts them back in a finally block
 * so other tests see the scanned fields again.
 */
package bap.ct.businessconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import bap.ct.CtTestBase;
import bap.ct.businessconfig.domain.BtnInfo;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.enums.ButtonType;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.businessconfig.domain.enums.FormFieldType;
import bap.ct.businessconfig.service.BusinessConfigService;
import bap.ct.scanentity.domain.FieldInfo;
import bap.ct.scanentity.domain.FieldType;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BusinessConfigServiceTest extends CtTestBase {

	@Autowired
	private BusinessConfigService service;

	/**
	 * The where text is appended to the HQL as it stands, so it must be empty or begin with "and";
	 * this overload binds only the entity configuration id.
	 */
	private List<FieldConfig> configs(String entityConfigId, String where) {
		return baseDao.findByHql("from FieldConfig where entityConfigID = ? " + where, entityConfigId);
	}

	@Test
	public void resolveEntityBuildsTheWholeConfiguration() throws Exception {
		EntityBusiness business = baseDao.get(EntityBusiness.class, newBusiness("Product"));
		assertTrue(business.getEntityBusinessCode().startsWith("product"));
		String ecId = entityConfigId(business.getId());
		// Only fields not marked deleted count; each of them should get exactly one ENTITY_FIELD
		// column, so five live fields mean five such configurations.
		int liveFields = baseDao.getCountByHql("select count(*) from FieldInfo where entityID = ? and isDelete = false", entityId("Product"));
		assertEquals(liveFields, configs(ecId, "and columnType = ?", ColumnType.ENTITY_FIELD).size());
		// Besides the entity columns, a new business gets exactly one UPDATE_LINK column.
		assertEquals(1, configs(ecId, "and columnType = ?", ColumnType.UPDATE_LINK).size());

		// fieldInfo.name navigates in HQL from the FieldConfig to the name of its FieldInfo.
		FieldConfig dept = configs(ecId, "and fieldInfo.name = ?", "dept").get(0);
		assertEquals(FieldType.ManyToOne, dept.getType());
		assertEquals(FormFieldType.select, dept.getFormFieldType());
		// The to-one field points through relaEntityConfigID at a separate EntityConfig made for
		// Dept.
		EntityConfig rela = baseDao.get(EntityConfig.class, dept.getRelaEntityConfigID());
		assertEquals(entityId("Dept"), rela.getEntityID());
		// the field pointing at Dept is a department selector
		assertEquals(1, baseDao.getCountByHql("select count(*) from OrgSelConfig where fieldConfigID = ? and type = 0", dept.getId()));
		// The attachment field gets one UploadConfig row, and the madeOn field a date form field.
		FieldConfig files = configs(ecId, "and fieldInfo.name = ?", "files").get(0);
		assertEquals(1, baseDao.getCountByHql("select count(*) from UploadConfig where fieldConfigID = ?", files.getId()));
		assertEquals(FormFieldType.date, configs(ecId, "and fieldInfo.name = ?", "madeOn").get(0).getFormFieldType());

		// Ordered by orderCode, the two buttons of a new business are the add button first and the
		// delete button second.
		List<BtnInfo> buttons = baseDao.findByHql("from BtnInfo where entityBusinessID = ? order by orderCode", business.getId());
		assertEquals(2, buttons.size());
		assertEquals(ButtonType.ADD_BTN, buttons.get(0).getType());
		assertEquals(ButtonType.DELETE_BTN, buttons.get(1).getType());
		assertEquals(1, baseDao.getCountByHql("select count(*) from CssJsInfo where entityBusinessID = ?", business.getId()));
	}

	/**
	 * The where text holds a second ?, which this overload binds to value.
	 */
	private List<FieldConfig> configs(String entityConfigId, String where, Object value) {
		return baseDao.findByHql("from FieldConfig where entityConfigID = ? " + where, entityConfigId, value);
	}

	@Test
	public void syncListsSeeAddedAndRemovedFieldsUntilSynced() throws Exception {
		EntityBusiness business = baseDao.get(EntityBusiness.class, newBusiness("Dept"));
		EntityConfig ec = baseDao.get(EntityConfig.class, entityConfigId(business.getId()));
		// A business just made matches its entity's fields, so no sync is needed yet.
		assertFalse(service.isNeedToBeSync(ec));

		// the entity lost "name" and gained "code" since its business was made
		baseDao.execNoResultHql("update FieldInfo set isDelete = true where entityID = ? and name = ?", entityId("Dept"), "name");
		// A FieldInfo saved directly stands for a field a rescan would have found; save gives it
		// the id checked below.
		FieldInfo code = new FieldInfo("bap.ct.sample.domain.Dept", "code", "编码", "String", true, "20");
		code.setEntityID(entityId("Dept"));
		baseDao.save(code);
		// Every change after this point is undone in the finally block, even when an assertion
		// fails.
		try {
			assertTrue(service.isNeedToBeSync(ec));
			// The configuration of the field marked deleted shows up as the only removed entry.
			List<FieldConfig> deleted = service.findDeleteList(ec);
			assertEquals(1, deleted.size());
			assertEquals(baseDao.findByHql("select id from FieldInfo where entityID = ? and name = ?", entityId("Dept"), "name").get(0),
					deleted.get(0).getFieldID());
			// The added entry is a FieldConfig built for the new field and carries its id as
			// fieldID.
			List<FieldConfig> added = service.findAddList(ec);
			assertEquals(1, added.size());
			assertEquals(code.getId(), added.get(0).getFieldID());

			// syncEntity answers 0 on success; afterwards nothing is left to sync and the new
			// field has one configuration.
			assertEquals(0, service.syncEntity(ec.getId()));
			assertFalse(service.isNeedToBeSync(ec));
			assertEquals(1, configs(ec.getId(), "and fieldID = ?", code.getId()).size());
		} finally {
			// The saved field is removed and "name" is marked live again, which gives back the
			// scanned state.
			baseDao.delete(FieldInfo.class, code.getId());
			baseDao.execNoResultHql("update FieldInfo set isDelete = false where entityID = ? and name = ?", entityId("Dept"), "name");
		}
		// For an id that matches no EntityConfig, syncEntity answers 1.
		assertEquals(1, service.syncEntity("no-such-config"));
	}

	@Test
	public void copyMakesASecondBusinessWithItsOwnCode() throws Exception {
		EntityBusiness business = baseDao.get(EntityBusiness.class, newBusiness("Tag"));
		// The clone route's answer is not checked; the copy is found in the database instead.
		mvc.perform(post("/ct/businessconfig/clone/" + business.getId()));
		// In LIKE, "_" matches any single character and "%" any suffix, so a code such as
		// "tag1_copy2" matches the pattern "tag1_copy%".
		List<EntityBusiness> copies = baseDao.findByHql("from EntityBusiness where entityBusinessCode like ?", business.getEntityBusinessCode() + "_copy%");
		assertEquals(1, copies.size());
		EntityBusiness copy = copies.get(0);
		assertNotEquals(business.getId(), copy.getId());
		String ecCopy = entityConfigId(copy.getId());
		assertNotEquals(entityConfigId(business.getId()), ecCopy);
		// The copy has its own EntityConfig with the same number of FieldConfig rows as the
		// original.
		assertEquals(configs(entityConfigId(business.getId()), "").size(), configs(ecCopy, "").size());
		assertEquals(2, baseDao.getCountByHql("select count(*) from BtnInfo where entityBusinessID = ?", copy.getId()));
	}
}
