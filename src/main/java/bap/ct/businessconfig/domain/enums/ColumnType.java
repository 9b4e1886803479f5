/*
 * Constants are saved by position, so inserting or reordering them remaps existing rows.
 */
package bap.ct.businessconfig.domain.enums;

/**
 * 列表列类型，按序号存储（数据迁移以 columnType = 4 选出自定义数据字段）
 */
public enum ColumnType {
	ENTITY_FIELD, UPDATE_LINK, DETAIL_LINK, CUSTOM_LINK, CUSTOM_ENTITY_FIELD
}
