/*
 * Spring configuration for the module. It scans components under bap except the two excluded
 * controller classes, registers a ScanEntityUtil bean built from the packageName property, and
 * adds an MVC interceptor. That interceptor closes the DynamicPageSessionDao singleton's session
 * after each handled request.
 */
package bap.ct.config;

import bap.core.dao.BaseDao;
import bap.ct.businessconfig.controller.BusinessConfigController;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.dynamicpage.DynamicPageSessionDao;
import bap.ct.dynamicpage.controller.DynamicPageExportController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.env.Environment;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 代码生成模块的装配：扫描 bap 下的组件（两个与已注册处理器映射相同路径的旧处理器除外），
 * 启动时扫描实体，并在每个请求结束时关闭动态页的线程会话。
 */
@Configuration
@ComponentScan(basePackages = "bap", excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE,
		classes = {BusinessConfigController.class, DynamicPageExportController.class}))
public class CtConfiguration extends WebMvcConfigurerAdapter {

	/**
	 * 实体扫描器，包名取自 contextVariables.properties 的 packageName（逗号分隔）；构造时即扫描并同步实体与字段信息。
	 */
	@Bean
	public ScanEntityUtil scanEntityUtil(BaseDao baseDao, Environment environment) {
		// The property is split on commas with the surrounding whitespace removed, so "a.b , c.d"
		// gives ["a.b", "c.d"]. Without the property, only bap.ct is scanned.
		return new ScanEntityUtil(baseDao, environment.getProperty("packageName", "bap.ct").split("\\s*,\\s*"));
	}

	/**
	 * 动态页会话按线程打开且没有别处关闭，请求结束时在此关闭，重新扫描后的请求才能读到新的实体。
	 */
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Registered without path patterns, so it applies to every handler. afterCompletion runs
		// once the request finishes, including when the handler threw.
		registry.addInterceptor(new HandlerInterceptorAdapter() {
			@Override
			public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
					Exception ex) {
				DynamicPageSessionDao.getInstance().closeSession();
			}
		});
	}
}
