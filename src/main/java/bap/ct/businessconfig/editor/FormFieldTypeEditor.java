/*
 * Binds request text to FormFieldType; "6" and "upload" both give upload.
 */
package bap.ct.businessconfig.editor;

import bap.ct.businessconfig.domain.enums.FormFieldType;

/**
 * 请求字符串到 FormFieldType 的转换器
 */
public class FormFieldTypeEditor extends EnumEditor<FormFieldType> {

	public FormFieldTypeEditor() {
		super(FormFieldType.class);
	}
}
