/*
 * Persists one list-page business configuration in ct_entity_business: on/off switches, paging,
 * initial where/order text, and a unique lower-cased code. It also maps six lazily loaded child
 * collections (entity configs, CSS/JS info, buttons, custom buttons, statistics, paths), each
 * joined through the child's entityBusiness field. Many getters replace a null or empty stored
 * value with the same default the field initializer uses, so older rows with NULL columns read the
 * same as new objects. The single entity config and CSS/JS info are taken from the first element
 * of their lists and kept in transient fields. clone() gives a detached copy without collections,
 * and toJSONString() gives a short summary.
 */
package bap.ct.businessconfig.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.logger.LoggerBox;
import bap.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Where;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * 实体业务配置
 * 
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_entity_business")
@Description("实体业务配置")
public class EntityBusiness extends IdEntity implements Cloneable , JSONString {

	private static final long serialVersionUID = -9093893221636232339L;

	/** 页面处理类型 */
	@Column(name = "processtype")
	@Description("页面处理类型")
	private Integer processType = 0;

	/** 描述 */
	@Column(name = "description")
	@Description("业务描述")
	private String description;

	/** 创建日期 */
	@Column(name = "createtime")
	@Description("业务创建日期")
	private String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

	/** 是否删除 */
	@Column(name = "isdelete")
	@Description("是否删除")
	private boolean isDelete = false;

	/** 实体配置 */
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityBusiness", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
	private List<EntityConfig> entityConfigList;
	/**
	 * Not persisted. getEntityConfig fills this from the first element of entityConfigList the
	 * first time it is read, unless setEntityConfig has already set it.
	 */
	@Transient
	private EntityConfig entityConfig;

	/** 页面样式 */
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityBusiness", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
	private List<CssJsInfo> cssJsInfoList;
	/**
	 * Not persisted. getCssJsInfo fills this from the first element of cssJsInfoList on first
	 * read, and no setter exists for it.
	 */
	@Transient
	private CssJsInfo cssJsInfo;

	/** 初始化查询语句 */
	@Column(name = "initwhere")
	@Description("初始化查询语句")
	private String initWhere;

	/** 初始化排序语句 */
	@Column(name = "initOrder")
	@Description("初始化排序语句")
	private String initOrder;

	/** 增加功能 */
	@Column(name = "isadd")
	@Description("是否有增加功能")
	private boolean isAdd = true;

	/** 修改功能 */
	@Column(name = "isupdate")
	@Description("是否有修改功能")
	private boolean isUpdate = true;

	/** 删除功能 */
	@Column(name = "isdel")
	@Description("是否有删除功能")
	private boolean isDel = true;
	
	/** 删除功能类型 */
	@Column(name = "deltype")
	@Description("删除功能的类型")
	private Integer delType = 0;

	/** 详细展示功能 */
	@Column(name = "isdetail")
	@Description("是否有详细展示功能")
	private boolean isDetail = true;

	/** 导出Excel的功能 */
	@Column(name = "isexportexcel")
	@Description("是否有导出Excel的功能")
	private boolean isExportExcel = false;

	/** 刷新功能 */
	@Column(name = "isrefresh")
	@Description("是否有刷新的功能")
	private Boolean isRefresh = true;

	/** 列表页是否首次加载 */
	@Column(name = "isfirstload")
	@Description("列表页是否首次加载")
	private String isFirstLoad = "1";

	/** 分页样式 */
	@Column(name = "pagestyle")
	@Description("分页样式")
	private Integer pageStyle = 1;

	/** 分页页数 */
	@Column(name = "pagenum")
	@Description("分页页数")
	private Integer pageNum = 20;

	/** 列表宽度 */
	@Column(name = "tablewidth")
	@Description("列表宽度")
	private String tableWidth;
	
	/** 实体业务配置代号 */
	@Column(name = "entitybusinesscode",length=100,nullable=false,unique=true)
	@Description("实体业务配置代号")
	private String entityBusinessCode;
	
	/** 列表页是否显示全选 */
	@Column(name = "isshowcheckbox")
	@Description("列表页是否显示全选")
	private Boolean isShowCheckBox = true;
	
	/** 列表页是否显示查询 */
	@Column(name = "isshowsearch")
	@Description("列表页是否显示查询")
	private Boolean isShowSearch = true;
	
	/** 列表页是否显示分组 */
	@Column(name = "isshowgroup")
	@Description("列表页是否显示分组")
	private Boolean isShowGroup = false;
	
	/** 列表页是否显示排序 */
	@Column(name = "isshoworder")
	@Description("列表页是否显示排序")
	private Boolean isShowOrder = true;
	
	/** 列表页是否显示统计项 */
	@Column(name = "isshowstatistics")
	@Description("列表页是否显示统计项")
	private Boolean isShowStatistics = false;
	
	/** 列表查询类型 */
	@Column(name = "searchtype")
	@Description("查询类型")
	private String searchType = "0";
	
	/** 列表查询是否大小写敏感 */
	@Column(name = "isquerycasesens")
	@Description("查询是否大小写敏感")
	private String isQueryCaseSens = "0";

	/** 按钮设置 */
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityBusiness", fetch = FetchType.LAZY, 
			cascade = {CascadeType.REMOVE,CascadeType.REFRESH})
	@OrderBy("orderCode")
	private Set<BtnInfo> btnInfoSet;
	
	/** 自定义按钮 */
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityBusiness", fetch = FetchType.LAZY)
	@Where(clause = "isvalid=1 and type=4")
	@OrderBy("orderCode")
	private Set<BtnInfo> custom_btnInfoSet;
	
	/** 统计配置信息 */
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityBusiness", fetch = FetchType.LAZY, 
			cascade = {CascadeType.REMOVE,CascadeType.REFRESH})
	@OrderBy("orderCode")
	private Set<StatisticsInfo> statisticsInfoSet;
	
	/** 路径信息 */
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityBusiness", fetch = FetchType.LAZY, 
			cascade = {CascadeType.REMOVE,CascadeType.REFRESH})
	@OrderBy("type")
	private Set<PathInfo> pathInfoSet;

	public Integer getProcessType() {
		return processType;
	}

	public void setProcessType(Integer processType) {
		this.processType = processType;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Takes the cached value first, and only falls back to the lazy list when nothing is cached,
	 * so reading it can trigger loading of the list. Once cached, later changes to the list are
	 * not seen. A null or empty list gives null.
	 */
	public EntityConfig getEntityConfig() {
		if(entityConfig == null && entityConfigList != null && entityConfigList.size() > 0)
			entityConfig = entityConfigList.get(0);
		return entityConfig;
	}

	public void setEntityConfig(EntityConfig entityConfig) {
		this.entityConfig = entityConfig;
	}

	public boolean getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public boolean getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public boolean getIsDel() {
		return isDel;
	}
	
	/**
	 * A null argument is stored as 0, so only a row loaded with a NULL deltype column can leave
	 * this field null.
	 */
	public void setDelType(Integer delType){
		if(delType == null){
			this.delType = 0;
		}else{
			this.delType = delType;
		}
	}
	
	/**
	 * Covers the NULL-column case the setter cannot catch, so callers always get 0 or the stored
	 * code, never null.
	 */
	public Integer getDelType(){
		return this.delType == null ? 0 : this.delType;
	}

	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}

	public boolean getIsDetail() {
		return isDetail;
	}

	public void setIsDetail(boolean isDetail) {
		this.isDetail = isDetail;
	}

	public Integer getPageStyle() {
		return pageStyle;
	}

	public void setPageStyle(Integer pageStyle) {
		this.pageStyle = pageStyle;
	}

	public Integer getPageNum() {
		return pageNum;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * These buttons come back ordered by orderCode. Removing or refreshing this entity cascades to
	 * them, but saving it does not.
	 */
	public Set<BtnInfo> getBtnInfoSet() {
		return btnInfoSet;
	}

	public void setBtnInfoSet(Set<BtnInfo> btnInfoSet) {
		this.btnInfoSet = btnInfoSet;
	}

	public Set<StatisticsInfo> getStatisticsInfoSet() {
		return statisticsInfoSet;
	}

	public void setStatisticsInfoSet(Set<StatisticsInfo> statisticsInfoSet) {
		this.statisticsInfoSet = statisticsInfoSet;
	}

	public boolean getIsExportExcel() {
		return isExportExcel;
	}

	public void setIsExportExcel(boolean isExportExcel) {
		this.isExportExcel = isExportExcel;
	}

	/**
	 * The field is a wrapper so a NULL column can load. Null reads as true, which matches the
	 * field initializer, and the primitive setter never stores null.
	 */
	public boolean getIsRefresh() {
		return isRefresh == null ? true : isRefresh.booleanValue();
	}

	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	/**
	 * A width that StringUtil.isEmpty treats as empty is returned as null, so callers see either
	 * null or a non-empty width.
	 */
	public String getTableWidth() {
		return StringUtil.isEmpty(tableWidth) ? null : tableWidth;
	}

	public void setTableWidth(String tableWidth) {
		this.tableWidth = tableWidth;
	}

	/**
	 * Holds a filtered, read-only view of the same btninfo rows: only those with isvalid=1 and
	 * type=4, ordered by orderCode, and with no cascade.
	 */
	public Set<BtnInfo> getCustom_btnInfoSet() {
		return custom_btnInfoSet;
	}

	public void setCustom_btnInfoSet(Set<BtnInfo> custom_btnInfoSet) {
		this.custom_btnInfoSet = custom_btnInfoSet;
	}

	/**
	 * Null becomes "" and other values are trimmed, for example "  a=1 " gives "a=1".
	 * getInitOrder, by contrast, returns its value unchanged.
	 */
	public String getInitWhere() {
		return initWhere == null ? "" : initWhere.trim();
	}

	public String getInitOrder() {
		return initOrder;
	}

	public void setInitWhere(String initWhere) {
		this.initWhere = initWhere;
	}

	public void setInitOrder(String initOrder) {
		this.initOrder = initOrder;
	}

	public Set<PathInfo> getPathInfoSet() {
		return pathInfoSet;
	}

	public String getEntityBusinessCode() {
		return entityBusinessCode;
	}

	/**
	 * Stores the code lower-cased, for example "UserList" becomes "userlist". Because the column
	 * is unique, codes that differ only in case collide. The argument must not be null because
	 * toLowerCase is called on it.
	 */
	public void setEntityBusinessCode(String entityBusinessCode) {
		this.entityBusinessCode = entityBusinessCode.toLowerCase();
	}
	
	public void setPathInfoSet(Set<PathInfo> pathInfoSet) {
		this.pathInfoSet = pathInfoSet;
	}

	/**
	 * Each nullable Boolean switch is defaulted in both directions: null reads and writes as true
	 * for checkbox, search and order, and as false for group and statistics, matching the
	 * initializers.
	 */
	public Boolean getIsShowCheckBox() {
		return isShowCheckBox == null ? true : isShowCheckBox;
	}

	public void setIsShowCheckBox(Boolean isShowCheckBox) {
		this.isShowCheckBox = isShowCheckBox == null ? true : isShowCheckBox;
	}

	public Boolean getIsShowSearch() {
		return isShowSearch == null ? true : isShowSearch;
	}

	public void setIsShowSearch(Boolean isShowSearch) {
		this.isShowSearch = isShowSearch == null ? true : isShowSearch;
	}

	public Boolean getIsShowGroup() {
		return isShowGroup == null ? false : isShowGroup;
	}

	public void setIsShowGroup(Boolean isShowGroup) {
		this.isShowGroup = isShowGroup == null ? false : isShowGroup;
	}

	public Boolean getIsShowOrder() {
		return isShowOrder == null ? true : isShowOrder;
	}

	public void setIsShowOrder(Boolean isShowOrder) {
		this.isShowOrder = isShowOrder == null ? true : isShowOrder;
	}

	public Boolean getIsShowStatistics() {
		return isShowStatistics == null ? false : isShowStatistics;
	}

	public void setIsShowStatistics(Boolean isShowStatistics) {
		this.isShowStatistics = isShowStatistics == null ? false : isShowStatistics;
	}

	/**
	 * Works like getEntityConfig: the first list element is cached on the first read, and a null
	 * or empty list gives null.
	 */
	public CssJsInfo getCssJsInfo() {
		if (cssJsInfo == null && cssJsInfoList != null && cssJsInfoList.size() > 0) {
			cssJsInfo = cssJsInfoList.get(0);
		}
		return cssJsInfo;
	}

	/**
	 * An empty or null value reads as "1", the same as the initializer.
	 */
	public String getIsFirstLoad() {
		if (StringUtil.isEmpty(isFirstLoad)) {
			return "1";
		}
		return isFirstLoad;
	}

	public void setIsFirstLoad(String isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}

	/**
	 * An empty or null value reads as "0".
	 */
	public String getSearchType() {
		if (StringUtil.isEmpty(searchType)) {
			return "0";
		}
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	/**
	 * An empty or null value reads as "0", the same default as searchType.
	 */
	public String getIsQueryCaseSens() {
		if (StringUtil.isEmpty(isQueryCaseSens)) {
			return "0";
		}
		return isQueryCaseSens;
	}

	public void setIsQueryCaseSens(String isQueryCaseSens) {
		this.isQueryCaseSens = isQueryCaseSens;
	}
	
	/**
	 * Walks statisticsInfoSet in its loaded order (orderCode) and keeps only entries whose
	 * getIsValid is true. Each kept entry becomes a form bean built from its name, function type
	 * and field name. The result is a new list, and it is empty when no entry is valid.
	 * statisticsInfoSet must be set, because it is iterated directly.
	 */
	public List<bap.core.formbean.StatisticsInfo> getVaild_statisticsInfoList(){
		ArrayList<bap.core.formbean.StatisticsInfo> lst = new ArrayList<bap.core.formbean.StatisticsInfo>();
		for (StatisticsInfo info : statisticsInfoSet) {
			if(info.getIsValid()){
				lst.add(bap.core.formbean.StatisticsInfo.build(info.getName(), info.getFunType(), info.getFieldName()));
			}
		}
		return lst;
	}

	/**
	 * super.clone copies every field shallowly, including inherited ones. All six collections are
	 * then cleared on the copy so that it shares no Hibernate-managed collection with the
	 * original. The transient entityConfig and cssJsInfo are copied as they are, so a clone keeps
	 * them only if they were already cached; otherwise its getters return null. If cloning throws,
	 * the error is logged and null is returned.
	 */
	@Override
	public EntityBusiness clone() {
		EntityBusiness entityBusiness = null;
		try {
			entityBusiness = (EntityBusiness)super.clone();
			entityBusiness.setBtnInfoSet(null);
			entityBusiness.setCustom_btnInfoSet(null);
			entityBusiness.setPathInfoSet(null);
			entityBusiness.entityConfigList = null;
			entityBusiness.cssJsInfoList = null;
			entityBusiness.statisticsInfoSet = null;
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("实体业务配置信息克隆发生异常。", e);
		}
		return entityBusiness;
	}

	/**
	 * Writes only id, description, entityBusinessCode and createTime. With org.json, putting a
	 * null value removes the key, so null fields are left out. A JSONException prints its stack
	 * trace and yields "{}".
	 */
	@Override
	public String toJSONString() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", this.getId());
			json.put("description", this.getDescription());
			json.put("entityBusinessCode", this.getEntityBusinessCode());
			json.put("createTime", this.getCreateTime());
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "{}";
		}
	}
}
