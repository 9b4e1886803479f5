package bap.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.domain.FieldInfo;
import bap.ct.scanentity.domain.FieldType;

import org.junit.Test;

public class StartupScanTest extends CtTestBase {

	private FieldInfo field(String entityId, String name) {
		return (FieldInfo) baseDao.findByHql("from FieldInfo where entityID = ? and name = ?", entityId, name).get(0);
	}

	@Test
	public void startupScanStoresEntitiesAndFields() throws Exception {
		EntityInfo business = baseDao.get(EntityInfo.class, entityId("EntityBusiness"));
		assertEquals("bap.ct.businessconfig.domain.EntityBusiness", business.getPath());
		assertEquals("实体业务配置", business.getDescription());
		FieldInfo code = field(business.getId(), "entityBusinessCode");
		assertEquals(FieldType.Base, code.getType());
		assertEquals("100", code.getLength());
		assertFalse(code.getIsEmpty());
		// a collection relation points at its element entity, a to-one relation at its type
		FieldInfo configs = field(business.getId(), "entityConfigList");
		assertEquals(FieldType.OneToMany, configs.getType());
		assertEquals(entityId("EntityConfig"), configs.getRelaEntityID());
		FieldInfo dept = field(entityId("Product"), "dept");
		assertEquals(FieldType.ManyToOne, dept.getType());
		assertTrue(dept.getIsMappedBy());
		assertEquals(entityId("Dept"), dept.getRelaEntityID());
		FieldInfo tags = field(entityId("Product"), "tags");
		assertEquals(FieldType.ManyToMany, tags.getType());
		assertEquals(entityId("Tag"), tags.getRelaEntityID());
		assertTrue(field(entityId("Product"), "files").getIsAttach());
		// static fields are no entity properties
		assertTrue(baseDao.findByHql("from FieldInfo where name = ?", "serialVersionUID").isEmpty());
	}

	@Test
	public void startedModuleAnswersRoutes() throws Exception {
		mvc.perform(post("/ct/projectinfo/typeOfOS")).andExpect(content().string("/"));
	}
}
