/*
 * Generic PropertyEditor that turns request strings into constants of one enum type and renders
 * them back by constant name. Ordinal input therefore does not round-trip: "2" for ColumnType is
 * displayed again as DETAIL_LINK.
 */
package bap.ct.businessconfig.editor;

import java.beans.PropertyEditorSupport;

/**
 * 请求字符串到枚举的转换器：空串为 null，数字按序号，其他按名称。
 */
public class EnumEditor<E extends Enum<E>> extends PropertyEditorSupport {

	private final Class<E> type;

	public EnumEditor(Class<E> type) {
		this.type = type;
	}

	@Override
	public void setAsText(String text) {
		if (text == null || text.trim().isEmpty()) {
			setValue(null);
		} else if (text.trim().matches("\\d+")) {
			// The digits index getEnumConstants, so an out-of-range index throws
			// ArrayIndexOutOfBoundsException, and a digit string beyond int range throws
			// NumberFormatException.
			setValue(type.getEnumConstants()[Integer.parseInt(text.trim())]);
		} else {
			// Name matching is case-sensitive; an unknown name throws IllegalArgumentException.
			setValue(Enum.valueOf(type, text.trim()));
		}
	}

	@Override
	public String getAsText() {
		Object value = getValue();
		return value == null ? "" : ((Enum<?>) value).name();
	}
}
