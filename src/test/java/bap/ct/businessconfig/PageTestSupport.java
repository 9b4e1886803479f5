package bap.ct.businessconfig;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import bap.ct.CtTestBase;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.projectinfo.domain.ProjectInfo;

import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** Requests through the module's routes, and the rows the configuration pages work on. */
public abstract class PageTestSupport extends CtTestBase {

	/** GET, expecting 200; the body. */
	protected String get(String url) throws Exception {
		return mvc.perform(MockMvcRequestBuilders.get("/" + url)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	/** POST with name/value pairs, expecting 200; the body. */
	protected String post(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post("/" + url);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	/** The entity-field configuration of that field name. */
	protected FieldConfig fieldConfig(String entityConfigId, String fieldName) {
		return (FieldConfig) baseDao.findByHql("from FieldConfig where entityConfigID = ? and columnType = 0 and fieldInfo.name = ?",
				entityConfigId, fieldName).get(0);
	}

	/** Stores the project path directly (set_config refuses a missing folder); null removes it. */
	protected void storeProjectPath(String path) {
		baseDao.execNoResultHql("delete from ProjectInfo");
		if (path != null) {
			ProjectInfo info = new ProjectInfo();
			info.setPath(path);
			baseDao.save(info);
		}
	}
}
