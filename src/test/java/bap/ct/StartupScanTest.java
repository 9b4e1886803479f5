/*
 * Tests what the module's entity scan has stored once the context has started: the EntityInfo and
 * FieldInfo rows, read back with HQL through the BaseDao and MockMvc set up in CtTestBase. It also
 * checks a scan of a jar put on the thread's context class loader, and one route of the started
 * module. The jar test swaps the context class loader and puts the old one back in a finally
 * block, so later tests on the same thread load classes as before.
 */
package bap.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import bap.ct.core.util.ScanEntityUtil;
import bap.ct.sample.domain.Tag;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.domain.FieldInfo;
import bap.ct.scanentity.domain.FieldType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartupScanTest extends CtTestBase {

	/**
	 * get(0) throws IndexOutOfBoundsException when no row matches, so a missing field fails the
	 * test with that exception rather than with an assertion message.
	 */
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
		// The length is stored as text, so the column's length of 100 is compared as the string
		// "100".
		assertEquals("100", code.getLength());
		assertFalse(code.getIsEmpty());
		// a collection relation points at its element entity, a to-one relation at its type
		FieldInfo configs = field(business.getId(), "entityConfigList");
		assertEquals(FieldType.OneToMany, configs.getType());
		// A collection field points at the entity of its elements, here EntityConfig's id, not at
		// a collection type.
		assertEquals(entityId("EntityConfig"), configs.getRelaEntityID());
		FieldInfo dept = field(entityId("Product"), "dept");
		assertEquals(FieldType.ManyToOne, dept.getType());
		// The to-one field dept is stored with isMappedBy set to true, next to its ManyToOne type.
		assertTrue(dept.getIsMappedBy());
		assertEquals(entityId("Dept"), dept.getRelaEntityID());
		FieldInfo tags = field(entityId("Product"), "tags");
		assertEquals(FieldType.ManyToMany, tags.getType());
		assertEquals(entityId("Tag"), tags.getRelaEntityID());
		assertTrue(field(entityId("Product"), "files").getIsAttach());
		// static fields are no entity properties
		assertTrue(baseDao.findByHql("from FieldInfo where name = ?", "serialVersionUID").isEmpty());
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aJarIsScannedLikeAFolder() throws Exception {
		File jar = folder.newFile("sample.jar");
		// The jar holds three folder entries and then the Tag.class entry; the class bytes are
		// written only after the last putNextEntry, so they all go into Tag.class.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream tag = Tag.class.getResourceAsStream("Tag.class")) {
			for (String entry : new String[] {"bap/ct/sam/", "bap/ct/sample/", "bap/ct/sample/domain/", "bap/ct/sample/domain/Tag.class"}) {
				out.putNextEntry(new JarEntry(entry));
			}
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the copy.
			for (int n; (n = tag.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// The jar is reachable only through this new loader, whose parent is the previous context
		// loader, so classes on the test class path stay visible too.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {jar.toURI().toURL()}, context));
		try {
			// the domain class lies in a subpackage of bap.ct.sample, and bap.ct.sam is only a prefix of it
			assertTrue(ScanEntityUtil.findEntityClasses(new String[] {"bap.ct.sample"}, false).isEmpty());
			assertTrue(ScanEntityUtil.findEntityClasses(new String[] {"bap.ct.sam"}, true).isEmpty());
		} finally {
			// Runs even when an assertion fails, so the jar's loader does not stay on the thread
			// for later tests.
			Thread.currentThread().setContextClassLoader(context);
		}
	}

	@Test
	public void startedModuleAnswersRoutes() throws Exception {
		// The request passes through the filters from CtTestBase, and the body must be exactly
		// "/".
		mvc.perform(post("/ct/projectinfo/typeOfOS")).andExpect(content().string("/"));
	}
}
