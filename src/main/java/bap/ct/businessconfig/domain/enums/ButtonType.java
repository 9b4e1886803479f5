package bap.ct.businessconfig.domain.enums;

/**
 * 按钮类型，按序号存储（EntityBusiness 以 type=4 选出自定义按钮）
 */
public enum ButtonType {
	ADD_BTN, DELETE_BTN, EXPORT_BTN, REFRESH_BTN, CUSTOM_BTN
}
