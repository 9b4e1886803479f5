/*
 * Binds request text to ListAlignment; "1" and "center" give the same value.
 */
package bap.ct.businessconfig.editor;

import bap.ct.businessconfig.domain.enums.ListAlignment;

/**
 * 请求字符串到 ListAlignment 的转换器
 */
public class ListAlignmentEditor extends EnumEditor<ListAlignment> {

	public ListAlignmentEditor() {
		super(ListAlignment.class);
	}
}
