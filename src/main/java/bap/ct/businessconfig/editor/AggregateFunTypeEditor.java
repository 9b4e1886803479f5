/*
 * Binds request text to AggregateFunType, reading digits as an ordinal and anything else as a
 * name; blank text means null.
 */
package bap.ct.businessconfig.editor;

import bap.core.enums.AggregateFunType;

/**
 * 请求字符串到 AggregateFunType 的转换器
 */
public class AggregateFunTypeEditor extends EnumEditor<AggregateFunType> {

	public AggregateFunTypeEditor() {
		super(AggregateFunType.class);
	}
}
