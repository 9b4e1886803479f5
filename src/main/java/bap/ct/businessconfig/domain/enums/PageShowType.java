package bap.ct.businessconfig.domain.enums;

/**
 * 页面展示类型，名称即 FieldConfig 的布尔属性名（用于 HQL）
 */
public enum PageShowType {
	isListShow, isAddShow, isUpdateShow, isDetailShow, isSearch
}
