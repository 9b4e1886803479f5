package bap.ct;

import static org.junit.Assert.assertTrue;

import bap.core.dao.BaseDao;
import bap.ct.config.CtConfiguration;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.support.OpenSessionInViewFilter;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * The module as web.xml starts it (H2 in memory), with MockMvc behind web.xml's filters: UTF-8
 * encoding (handlers print Chinese text to a PrintWriter they take as an argument) and open session in view.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = CtConfiguration.class)
public abstract class CtTestBase {

	@Autowired
	protected WebApplicationContext wac;

	@Autowired
	protected BaseDao baseDao;

	protected MockMvc mvc;

	@Before
	public void setUpMockMvc() {
		OpenSessionInViewFilter filter = new OpenSessionInViewFilter();
		filter.setServletContext(wac.getServletContext());
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(new CharacterEncodingFilter("UTF-8", true), filter).build();
	}

	/** A new business for the scanned entity, made as the page makes it (POST new_entityBusiness/{entityID}); its id. */
	protected String newBusiness(String entityName) throws Exception {
		return mvc.perform(MockMvcRequestBuilders.post("/ct/businessconfig/new_entityBusiness/" + entityId(entityName)))
				.andReturn().getResponse().getContentAsString();
	}

	protected String entityConfigId(String businessId) {
		return (String) baseDao.findByHql("select id from EntityConfig where entityBusinessID = ?", businessId).get(0);
	}

	/** Compiles the sources into out against the test class path, fails on any error, and loads the classes. */
	protected ClassLoader compile(File out, File... sources) throws Exception {
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		StandardJavaFileManager files = javac.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8);
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> options = Arrays.asList("-proc:none", "-encoding", "UTF-8", "-cp", classPath, "-d", out.getPath());
		boolean ok = javac.getTask(null, files, diagnostics, options, null, files.getJavaFileObjects(sources)).call();
		assertTrue(diagnostics.getDiagnostics().toString(), ok);
		return new URLClassLoader(new URL[] {out.toURI().toURL()}, getClass().getClassLoader());
	}

	/** The id of the scanned entity with that simple class name. */
	protected String entityId(String simpleName) {
		return (String) baseDao.findByHql("select id from EntityInfo where name = ? and isDelete = false", simpleName).get(0);
	}
}
