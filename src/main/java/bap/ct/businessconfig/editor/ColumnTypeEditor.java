/*
 * Binds request text to ColumnType; for example "4" becomes CUSTOM_ENTITY_FIELD.
 */
package bap.ct.businessconfig.editor;

import bap.ct.businessconfig.domain.enums.ColumnType;

/**
 * 请求字符串到 ColumnType 的转换器
 */
public class ColumnTypeEditor extends EnumEditor<ColumnType> {

	public ColumnTypeEditor() {
		super(ColumnType.class);
	}
}
