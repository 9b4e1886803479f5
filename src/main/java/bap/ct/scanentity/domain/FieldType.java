package bap.ct.scanentity.domain;

/**
 * 字段类型，按序号存储（EntityInfo 的 @Where 子句依赖 0..4）
 */
public enum FieldType {
	Base, OneToOne, OneToMany, ManyToOne, ManyToMany
}
