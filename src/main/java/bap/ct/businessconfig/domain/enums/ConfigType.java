package bap.ct.businessconfig.domain.enums;

/**
 * 配置类型，名称即 FieldConfig 中 <type>OrderCode 排序列的前缀
 */
public enum ConfigType {
	global, list, aud, qoga
}
