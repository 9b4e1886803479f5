/*
 * Generates sources for a Product business through MockMvc routes and checks them. Each test
 * points the project path at a fresh temporary folder, creates an entity business and posts the
 * createComponent form. It then compiles the generated controller and service files and loads the
 * classes to read their request paths. The last test shows that a business whose entity class
 * cannot be loaded writes no files.
 */
package bap.ct.staticpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import bap.ct.CtTestBase;
import bap.ct.businessconfig.domain.PathInfo;
import bap.ct.scanentity.domain.EntityInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Source generation for a business of the sample Product (to-one Dept, many-to-many Tag, a Date, an
 * attachment field): the page, REST and service classes compile, the JSPs call their routes.
 */
public class StaticPageTest extends CtTestBase {

	/**
	 * Package of the generated classes; source maps a class name under it to its file, e.g.
	 * controller.ProductController to
	 * src/main/java/com/example/shop/controller/ProductController.java.
	 */
	private static final String PKG = "com.example.shop";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new temporary folder for each test, stored as the project path; generated sources and JSPs
	 * land under it.
	 */
	private File project;

	@Before
	public void setProject() throws Exception {
		project = tmp.newFolder();
		// Every test needs a stored project path, so this runs before each one.
		assertEquals("yes", call(post("/ct/projectinfo/set_config").param("path", project.getPath())));
	}

	/**
	 * Uses the mvc field inherited from CtTestBase and returns the body text without checking the
	 * status.
	 */
	private String call(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse().getContentAsString();
	}

	private String business(String entityId) throws Exception {
		return call(post("/ct/businessconfig/new_entityBusiness/" + entityId));
	}

	/** What the business main page posts, as it offers it for Product, in another package and request path. */
	private String create(String route, String business, String controllerClass) throws Exception {
		String src = new File(project, "src/main/java").getPath();
		// createType 0 and jspPath static_page/product/ are fixed, so only the route, business and
		// controller class name vary between calls. Controller and service sources share one
		// source root.
		return call(post(route + business).param("controllerPath", src).param("controllerPackage", PKG + ".controller")
				.param("controllerClass", controllerClass).param("restControllerClass", "ProductRESTController")
				.param("controllerRequest", "shop/product").param("servicePath", src).param("servicePackage", PKG + ".service")
				.param("serviceClass", "ProductService").param("jspPath", "static_page/product/").param("createType", "0"));
	}

	private File source(String cls) {
		return new File(project, "src/main/java/" + (PKG + "." + cls).replace('.', '/') + ".java");
	}

	/** The four JSPs under WEB-INF/jsp/<folder>, each checked for the JSP head, and their text. */
	private String jsps(String folder) throws Exception {
		StringBuilder all = new StringBuilder();
		for (String page : new String[] {"list", "add", "update", "detail"}) {
			String text = new String(Files.readAllBytes(new File(project, "src/main/webapp/WEB-INF/jsp/" + folder + page + ".jsp").toPath()),
					StandardCharsets.UTF_8);
			assertTrue(page, text.startsWith("<%@ page contentType=\"text/html;charset=UTF-8\" %>"));
			assertTrue(page, text.contains("<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>"));
			assertTrue(page, text.contains("<c:set var=\"bp\" value=\"${pageContext.request.contextPath}\"/>"));
			// Generated static pages must not refer to dynamicpage or carry a data-date-url
			// attribute.
			assertFalse(page, text.contains("dynamicpage") || text.contains("data-date-url"));
			all.append(text);
		}
		return all.toString();
	}

	/** The request path of a generated controller and the values of its no-argument model attribute methods. */
	private List<String> routes(Class<?> controller, String... methods) throws Exception {
		// Starts with the class-level @RequestMapping values, then appends each named method's
		// String result, called on a fresh instance; the generated controller therefore needs a
		// public no-argument constructor.
		List<String> routes = new ArrayList<>(Arrays.asList(controller.getAnnotation(RequestMapping.class).value()));
		for (String method : methods) {
			routes.add((String) controller.getMethod(method).invoke(controller.newInstance()));
		}
		return routes;
	}

	@Test
	public void staticPagesAndClassesOfABusiness() throws Exception {
		String eb = business(entityId("Product"));
		assertEquals("yes", create("/ct/staticpage/createComponent/", eb, "ProductController"));
		// Compiling the three sources together proves they are valid Java against each other; the
		// classes go into another new temporary folder.
		ClassLoader classes = compile(tmp.newFolder(), source("controller.ProductController"), source("controller.ProductRESTController"),
				source("service.ProductService"));
		// Both the class mapping and requestMappingStr come from the controllerRequest value
		// shop/product, while the REST controller gets a rest/ prefix.
		assertEquals("[shop/product, shop/product]",
				routes(classes.loadClass(PKG + ".controller.ProductController"), "requestMappingStr").toString());
		assertEquals("[rest/shop/product]", routes(classes.loadClass(PKG + ".controller.ProductRESTController")).toString());

		String jsps = jsps("static_page/product/");
		assertTrue(jsps.contains(" data-rest=\"${bp}/rest/${requestMappingStr}\" data-page=\"${bp}/${requestMappingStr}\""));
		assertTrue(jsps.contains("data-obj-id=\"<c:out value=\"${objID}\"/>\""));
		assertTrue(jsps.contains("<c:forEach var=\"r\" items=\"${deptList}\">\n<option value=\"${r.id}\"><c:out value=\"${r.rcsValue}\"/></option>"));
		assertTrue(jsps.contains("<input type=\"checkbox\" name=\"tags\" value=\"${r.id}\">"));
		assertTrue(jsps.contains("<input type=\"text\" name=\"madeOn\" value=\"\" data-date=\"yyyy-MM-dd HH:mm:ss\""));
		// Generation stores a PathInfo for the business whose path is the request path with a
		// leading slash and /list appended.
		assertEquals("/shop/product/list", baseDao.getUniqueByPk(PathInfo.class, "entityBusinessID", eb).getPath());
	}

	@Test
	public void wxPagesAndClassesOfABusiness() throws Exception {
		String eb = business(entityId("Product"));
		assertEquals("yes", create("/ct/wx/staticpage/createComponent/", eb, "ProductController"));
		// The wx route writes ProductWXController instead, so the plain controller file must not
		// exist.
		assertFalse(source("controller.ProductController").exists());
		ClassLoader classes = compile(tmp.newFolder(), source("controller.ProductWXController"), source("controller.ProductRESTController"),
				source("service.ProductService"));
		assertEquals("[wx/shop/product, rest/shop/product, shop/product]", routes(classes.loadClass(PKG + ".controller.ProductWXController"),
				"restRequestMappingStr", "requestMappingStr").toString());

		String jsps = jsps("wx/static_page/product/");
		// Here restRequestMappingStr already carries its rest/ prefix, and page links add wx/
		// before the request path.
		assertTrue(jsps.contains(" data-rest=\"${bp}/${restRequestMappingStr}\" data-page=\"${bp}/wx/${requestMappingStr}\""));
		assertTrue(jsps.contains("name=\"viewport\""));
		assertTrue(jsps.contains("<c:forEach var=\"r\" items=\"${tagsList}\">"));
	}

	@Test
	public void wxControllerNameReplacesWhatFollowsController() throws Exception {
		String eb = business(entityId("Product"));
		// With ProductControllerImpl, the text after Controller is dropped and WXController takes
		// its place, giving ProductWXController.
		assertEquals("yes", create("/ct/wx/staticpage/createComponent/", eb, "ProductControllerImpl"));
		assertTrue(source("controller.ProductWXController").exists());
		// a name without "Controller" gets "WXController" appended
		assertEquals("yes", create("/ct/wx/staticpage/createComponent/", eb, "ProductPages"));
		assertTrue(source("controller.ProductPagesWXController").exists());
	}

	@Test
	public void aBusinessWhoseEntityCannotBeLoadedAnswersNo() throws Exception {
		// A stored entity whose class path cannot be loaded, so both generation routes must answer
		// no.
		EntityInfo gone = new EntityInfo("Gone", "com.example.gone.domain.Gone", "不存在的实体", false);
		baseDao.save(gone);
		try {
			String eb = business(gone.getId());
			assertEquals("no", create("/ct/staticpage/createComponent/", eb, "GoneController"));
			assertEquals("no", create("/ct/wx/staticpage/createComponent/", eb, "GoneController"));
			// No src folder shows that neither route wrote anything before failing.
			assertFalse(new File(project, "src").exists());
		} finally {
			// Marking it deleted in finally keeps this entity out of later tests' lists, even when
			// an assertion fails.
			gone.setIsDelete(true);
			baseDao.update(gone);
		}
	}
}
