/*
 * Reads EntityInfo rows that are archived and not deleted, and returns the DAO's result list cast
 * to EntityInfo.
 */
package bap.ct.scanentity.service;

import bap.core.service.BaseService;
import bap.ct.scanentity.domain.EntityInfo;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 归档实体信息的查询服务
 */
@Service
public class ArchiveService extends BaseService {

	/**
	 * 已归档且未删除的实体信息，按类名排列
	 */
	@SuppressWarnings("unchecked")
	public List<EntityInfo> getArchiveEntityInfos() {
		return (List<EntityInfo>) baseDao.findByHql(
				"from EntityInfo where isArchive = true and isDelete = false order by name");
	}
}
