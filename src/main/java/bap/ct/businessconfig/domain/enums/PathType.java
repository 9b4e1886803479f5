/*
 * Two path kinds saved by position: general is 0 and list is 1.
 */
package bap.ct.businessconfig.domain.enums;

/**
 * 路径类型，按序号存储
 */
public enum PathType {
	general, list
}
