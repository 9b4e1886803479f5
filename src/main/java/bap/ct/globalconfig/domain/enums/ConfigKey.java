/*
 * Lists the global configuration keys, each carrying a display description.
 */
package bap.ct.globalconfig.domain.enums;

/**
 * 全局配置项的键，按名称存储
 */
public enum ConfigKey {
	DEFAULT_PAGE_SIZE("列表默认每页条数"), DATE_PATTERN("默认日期格式");

	private final String description;

	ConfigKey(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
