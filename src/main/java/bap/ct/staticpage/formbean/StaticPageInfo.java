/*
 * Plain form bean that carries the controller, service and JSP locations and names chosen for code
 * generation, plus an integer createType. Setters store values without checks, so fields the page
 * does not submit stay null.
 */
package bap.ct.staticpage.formbean;

/**
 * 生成代码时页面提交的路径、包名与类名
 */
public class StaticPageInfo {

	/**
	 * Controller naming is split across path, package and class, and restControllerClass is held
	 * as a separate class name.
	 */
	private String controllerPath;
	private String controllerPackage;
	private String controllerClass;
	private String restControllerClass;
	private String controllerRequest;
	/**
	 * The service side mirrors the controller side with its own path, package and class.
	 */
	private String servicePath;
	private String servicePackage;
	private String serviceClass;
	private String jspPath;
	/**
	 * A primitive int, so an omitted value reads as 0 rather than null.
	 */
	private int createType;

	public String getControllerPath() {
		return controllerPath;
	}

	public void setControllerPath(String controllerPath) {
		this.controllerPath = controllerPath;
	}

	public String getControllerPackage() {
		return controllerPackage;
	}

	public void setControllerPackage(String controllerPackage) {
		this.controllerPackage = controllerPackage;
	}

	public String getControllerClass() {
		return controllerClass;
	}

	public void setControllerClass(String controllerClass) {
		this.controllerClass = controllerClass;
	}

	public String getRestControllerClass() {
		return restControllerClass;
	}

	public void setRestControllerClass(String restControllerClass) {
		this.restControllerClass = restControllerClass;
	}

	public String getControllerRequest() {
		return controllerRequest;
	}

	public void setControllerRequest(String controllerRequest) {
		this.controllerRequest = controllerRequest;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}

	public String getServicePackage() {
		return servicePackage;
	}

	public void setServicePackage(String servicePackage) {
		this.servicePackage = servicePackage;
	}

	public String getServiceClass() {
		return serviceClass;
	}

	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}

	public String getJspPath() {
		return jspPath;
	}

	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}

	public int getCreateType() {
		return createType;
	}

	public void setCreateType(int createType) {
		this.createType = createType;
	}
}
