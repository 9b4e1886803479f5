/*
 * Lists, restores and permanently deletes EntityBusiness records whose isDelete flag is true, all
 * through the inherited baseDao. findPage builds a Page from the paging arguments, a parsed where
 * clause with its bound params, and an order clause. It then runs a count query and runs the page
 * query only when rows exist. restoreByIds and deleteByIds share toIdSet and each runs in one
 * transaction. Both report success only when the number of affected rows equals the number of
 * distinct ids.
 */
package bap.ct.businessrecycle.service;

import bap.core.ct.CTProcesser;
import bap.core.ct.WhereStatementWrapper;
import bap.core.formbean.Page;
import bap.core.service.BaseService;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.FieldConfig;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 实体业务配置回收站服务：查询、还原与彻底删除已放入回收站（isDelete 为 true）的实体业务配置
 */
@Service
public class BusinessRecycleService extends BaseService {

	/** 默认页码 */
	private static final int DEFAULT_PAGE = 1;
	/** 默认每页条数 */
	private static final int DEFAULT_PAGE_SIZE = 20;

	/**
	 * 分页查询回收站中的实体业务配置
	 * 
	 * @param pageSize
	 *            每页条数，为空时取20
	 * @param page
	 *            页码（从1开始），为空时取1
	 * @param searchCondition
	 *            查询条件，由 CTProcesser 解析
	 * @param orderCondition
	 *            排序条件，为空时按创建时间倒序
	 * @return 分页对象的JSON字符串
	 */
	public String findPage(Integer pageSize, Integer page, String searchCondition, String orderCondition) {
		Page entityBusinessPage = new Page();
		// Zero and negative values fall back too, not only null: page 0 becomes 1, and pageSize -5
		// becomes 20.
		entityBusinessPage.setPage(page == null || page < 1 ? DEFAULT_PAGE : page.intValue());
		entityBusinessPage.setPageSize(pageSize == null || pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize.intValue());

		// The search condition is parsed together with the fixed recycle-bin filter. The resulting
		// statement and its params are reused unchanged by both the count query and the page
		// query, so the total and the data are filtered alike.
		WhereStatementWrapper wrapper = CTProcesser.parseWhere2Wrapper(searchCondition, "isDelete = true");
		entityBusinessPage.searchCondition = wrapper.getStatement();
		Object[] params = wrapper.getParams();
		entityBusinessPage.orderCondition = CTProcesser.rewriteOrderStr(orderCondition, "createTime desc");

		entityBusinessPage.total = baseDao.getCountByHql(
				"select count(*) from EntityBusiness" + entityBusinessPage.getSearchCondition(), params);
		// With a total of zero the page query is skipped, and data is left at the Page's default.
		if (entityBusinessPage.total > 0) {
			entityBusinessPage.data = baseDao.pageByHql(
					"from EntityBusiness" + entityBusinessPage.getSearchCondition()
							+ entityBusinessPage.getOrderCondition(),
					entityBusinessPage.getPage(), entityBusinessPage.getPageSize(), params);
		}
		return entityBusinessPage.toJSONString();
	}

	/**
	 * 还原回收站中的实体业务配置
	 * 
	 * @return 每个ID都对应到一条记录时为 true；ids 为空时为 false
	 */
	@Transactional
	public boolean restoreByIds(String[] ids) {
		// Example: {"a", " a ", "", null} collapses to {"a"}, so one updated row is enough for
		// true.
		Set<String> idSet = toIdSet(ids);
		if (idSet.isEmpty()) {
			return false;
		}
		int count = 0;
		for (String id : idSet) {
			// Each id is updated separately and the affected row counts are summed. An id that
			// matches no row adds 0 and makes the result false, while the ids that did match stay
			// restored when the transaction ends.
			count += baseDao.execNoResultHql("update EntityBusiness set isDelete = false where id = ?",
					new Object[] {id});
		}
		return count == idSet.size();
	}

	/**
	 * 彻底删除回收站中的实体业务配置。先删除其实体配置下的字段配置（级联删除上传配置、选择控件配置、
	 * 验证规则、关联实体配置与自定义数据字段），再删除实体业务配置（级联删除实体配置、按钮、统计项、路径与css/js信息）。
	 * 不在回收站中的ID不删除。
	 * 
	 * @return 每个ID都被删除时为 true；ids 为空时为 false
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public boolean deleteByIds(String[] ids) {
		Set<String> idSet = toIdSet(ids);
		if (idSet.isEmpty()) {
			return false;
		}
		int count = 0;
		for (String id : idSet) {
			// Only rows still in the recycle bin qualify. An id that is missing or not deleted is
			// skipped and adds nothing to count, so the method returns false.
			List<EntityBusiness> businesses = (List<EntityBusiness>) baseDao.findByHql(
					"from EntityBusiness where id = ? and isDelete = true", new Object[] {id});
			if (businesses.isEmpty()) {
				continue;
			}
			// Field configs are found through the EntityConfig rows that belong to this business
			// and are deleted one id at a time, before the business itself.
			List<FieldConfig> fieldConfigs = (List<FieldConfig>) baseDao.findByHql(
					"from FieldConfig where entityConfigID in (select id from EntityConfig where entityBusinessID = ?)",
					new Object[] {id});
			for (FieldConfig fieldConfig : fieldConfigs) {
				// 已随根对象级联删除的自定义数据字段不再重复删除
				baseDao.delete(FieldConfig.class, new Serializable[] {fieldConfig.getId()});
			}
			// The business row is deleted last, and its delete count is what gets compared with
			// the number of distinct ids.
			count += baseDao.delete(EntityBusiness.class, new Serializable[] {id});
		}
		return count == idSet.size();
	}

	/**
	 * 去掉空值与重复值后的ID集合
	 */
	private Set<String> toIdSet(String[] ids) {
		// LinkedHashSet keeps the caller's order while dropping ids that are equal after trimming;
		// a null array yields an empty set.
		Set<String> idSet = new LinkedHashSet<String>();
		if (ids != null) {
			for (String id : ids) {
				if (id != null && id.trim().length() > 0) {
					idSet.add(id.trim());
				}
			}
		}
		return idSet;
	}
}
