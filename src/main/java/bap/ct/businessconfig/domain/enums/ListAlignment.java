/*
 * Three alignment values; ListAlignmentEditor accepts 0 to 2 or these names.
 */
package bap.ct.businessconfig.domain.enums;

/**
 * 列表对齐方式
 */
public enum ListAlignment {
	left, center, right
}
