package bap.ct;

import bap.core.dao.BaseDao;
import bap.ct.config.CtConfiguration;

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

	/** The id of the scanned entity with that simple class name. */
	protected String entityId(String simpleName) {
		return (String) baseDao.findByHql("select id from EntityInfo where name = ? and isDelete = false", simpleName).get(0);
	}
}
