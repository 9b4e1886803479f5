/*
 * Read-only HQL lookups over scanned EntityInfo and FieldInfo rows, each limited to rows whose
 * isDelete flag is false.
 */
package bap.ct.scanentity.service;

import bap.core.service.BaseService;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.domain.FieldInfo;
import bap.ct.scanentity.domain.FieldType;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 扫描所得实体信息的查询服务
 */
@Service
public class ScanEntityService extends BaseService {

	/**
	 * 全部有效（未删除）的实体信息，按类名排列
	 */
	@SuppressWarnings("unchecked")
	public List<EntityInfo> getEntityInfos() {
		return (List<EntityInfo>) baseDao.findByHql("from EntityInfo where isDelete = false order by name");
	}

	/**
	 * 按实体类的简单名称取得有效实体的全类名
	 * 
	 * @param simpleName
	 *            实体类简单名称，如 User
	 * @return 全类名；没有该实体时为 null（同名实体有多个时取全类名排序的第一个）
	 */
	public String findFullClassName(String simpleName) {
		// Sorting by path makes the choice among same-named entities repeatable, so com.a.User
		// wins over com.b.User.
		List<?> paths = baseDao.findByHql("select path from EntityInfo where name = ? and isDelete = false order by path",
				new Object[] {simpleName});
		return paths.isEmpty() ? null : (String) paths.get(0);
	}

	/**
	 * 实体的有效基础字段以及一对一、多对一字段，按初始化顺序排列
	 */
	@SuppressWarnings("unchecked")
	public List<FieldInfo> getBaseAndToOneFields(String entityInfoID) {
		// FieldType constants are bound as parameters, so the comparison follows how the type
		// column is mapped. Base, OneToOne and ManyToOne are the only kinds let through.
		return (List<FieldInfo>) baseDao.findByHql("from FieldInfo where entityID = ? and isDelete = false"
				+ " and (type = ? or type = ? or type = ?) order by initOrder",
				new Object[] {entityInfoID, FieldType.Base, FieldType.OneToOne, FieldType.ManyToOne});
	}
}
