/*
 * Position matters: FormFieldTypeEditor maps the digit 6 to upload, and 3 to date.
 */
package bap.ct.businessconfig.domain.enums;

/**
 * 表单控件类型，按序号存储
 */
public enum FormFieldType {
	text, select, checkbox, date, textarea, richtext, upload, orgsel, custom
}
