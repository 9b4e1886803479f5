/*
 * Stores the per-field settings of an entity configuration: display, form, search, ordering,
 * validation and relation-query settings, mapped by JPA/Hibernate to ct_field_config with
 * read-write second-level caching. Each reference is held twice on the same column: a plain ID
 * string that is written, and a lazily loaded association marked insertable/updatable false that
 * is only read. So callers change a link by setting the ID, not the object. Several getters turn
 * null columns into defaults, and some lazily fill transient fields from the first element of
 * their one-to-many lists. The query helpers build HQL for relational fields from
 * initWhere/initOrder through CTProcesser, either to run it through DynamicPageService or to emit
 * it as Java string-expression source text.
 */
package bap.ct.businessconfig.domain;

import bap.core.annotation.Description;
import bap.core.config.util.spring.SpringContextHolder;
import bap.core.ct.CTProcesser;
import bap.core.dao.BaseDaoUtil;
import bap.core.domain.IdEntity;
import bap.core.logger.LoggerBox;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.businessconfig.domain.enums.FormFieldType;
import bap.ct.businessconfig.domain.enums.ListAlignment;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.dynamicpage.service.DynamicPageService;
import bap.ct.scanentity.domain.FieldInfo;
import bap.ct.scanentity.domain.FieldType;
import bap.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.CollectionUtils;

@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_field_config")
@Description("字段信息配置")
public class FieldConfig extends IdEntity implements Cloneable {

    private static final long serialVersionUID = -5302868542531299092L;

    /**
     * Writable side of the fieldid column; the fieldInfo association below maps the same column
     * read-only, so a different FieldInfo takes effect on save only through this ID.
     */
    @Column(name = "fieldid", length = 32)
    @Description("基于配置的字段信息")
    private String fieldID;

    /**
     * Read-only, lazily loaded view of fieldid; getFieldInfo falls back to a DAO lookup by fieldID
     * when this is still null, as on a freshly constructed instance.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "fieldid", nullable = false, insertable = false, updatable = false)
    private FieldInfo fieldInfo;

    /**
     * Stored by ordinal, so reordering the FieldType constants would change the meaning of rows
     * already saved; the same holds for formFieldType and columnType below.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "type")
    @Description("字段类型")
    private FieldType type = FieldType.Base;

    @Column(name = "ismappedby")
    @Description("是否为被映射一方")
    private boolean isMappedBy;

    @Column(name = "entityconfigid", length = 32)
    @Description("对应的实体信息配置")
    private String entityConfigID;

    /**
     * Read-only association on entityconfigid; persisting a different owner goes through
     * entityConfigID.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "entityconfigid", nullable = false, insertable = false, updatable = false)
    private EntityConfig entityConfig;

    @Column(name = "relaentityconfigid", length = 32)
    @Description("关系型字段对应的实体信息配置")
    private String relaEntityConfigID;

    /**
     * Read-only association on relaentityconfigid, used by resolveFromEntity for ManyToMany fields
     * and by getRcsField to find the related class; because of cascade REMOVE, removing this
     * FieldConfig through the persistence context also removes the referenced EntityConfig.
     */
    @ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    @JoinColumn(name = "relaentityconfigid", nullable = false, insertable = false, updatable = false)
    private EntityConfig relaEntityConfig;

    @Column(name = "description")
    @Description("字段的自定义描述")
    private String description;


    // region ***** 列表展示设置 ****

    @Column(name = "islistshow")
    @Description("是否列表展示")
    private boolean isListShow = true;

    /**
     * Both the getter and setlistShowType turn null into 0, so callers never see null here.
     */
    @Column(name = "listshowtype")
    @Description("列表展示类型")
    private Integer listShowType = 0;

    // endregion


    @Column(name = "isaddshow")
    @Description("是否增加展示")
    private boolean isAddShow = true;

    @Column(name = "isupdateshow")
    @Description("是否修改展示")
    private boolean isUpdateShow = true;

    @Column(name = "isdetailshow")
    @Description("是否详细展示")
    private boolean isDetailShow = true;

    // 用于控制全局字段的排序
    @Column(name = "ordercode")
    @Description("全局排序顺序")
    private Integer orderCode = 0;

    // 用于控制列表展示字段的排序
    @Column(name = "listordercode")
    @Description("列表展示排序顺序")
    private Integer listOrderCode = 0;

    /**
     * Unlike qogaOrderCode, neither accessor replaces null with 0, so this value may come back
     * null.
     */
    @Column(name = "audordercode")
    @Description("增加展示排序顺序")
    private Integer audOrderCode = 0;

    /**
     * The setter stores 0 when given null.
     */
    @Column(name = "qogaordercode")
    @Description("搜索-排序-分组-聚合排序顺序")
    private Integer qogaOrderCode = 0;

    @Column(name = "listshowwidth")
    @Description("列表展示的列宽")
    private String listShowWidth;

    @Column(name = "listalign")
    @Description("列表展示的对齐方式")
    private ListAlignment listAlign = ListAlignment.left;

    @Column(name = "wordcount")
    @Description("列表显示字符数")
    private Integer wordCount = 15;

    /**
     * Constructor 2 switches this to select or checkbox for relational field types;
     * setFormFieldType also adjusts colValue.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "formfieldtype")
    @Description("表单展示控件类型")
    private FormFieldType formFieldType = FormFieldType.text;

    @Column(name = "issearch")
    @Description("是否参加搜索")
    private boolean isSearch = true;

    /**
     * Getter and setter both treat null as true, while isFuzzySearch below treats null as false.
     */
    @Column(name = "isintervalsearch")
    @Description("是否区间搜索")
    private Boolean isIntervalSearch = true;

    @Column(name = "isfuzzysearch")
    @Description("是否模糊搜索")
    private Boolean isFuzzySearch = false;

    /**
     * Getter and setter for isGroupBy and isAggregate treat null as true; constructor 2 sets both
     * false for ManyToMany fields.
     */
    @Column(name = "isgroupby")
    @Description("是否参加分组")
    private Boolean isGroupBy = true;

    @Column(name = "isaggregate")
    @Description("是否参加聚合")
    private Boolean isAggregate = true;

    @Column(name = "isorderby")
    @Description("是否参加排序")
    private boolean isOrderBy = true;

    /**
     * Starts at 6; setFormFieldType sets it to 12 for upload, textarea and richtext controls, and
     * no other type resets it.
     */
    @Column(name = "colvalue")
    @Description("表单中所占列数")
    private Integer colValue = 6;

    @Column(name = "isbr")
    @Description("表单是否强制换行")
    private boolean isBR;

    /**
     * Decides whether getColumnName produces a name at all and whether getUploadConfig looks up an
     * upload setting; constructor 4 sets CUSTOM_ENTITY_FIELD.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "columntype")
    @Description("列表显示类型")
    private ColumnType columnType = ColumnType.ENTITY_FIELD;

    @Column(name = "islink")
    @Description("是否设为超链接")
    private boolean isLink = false;

    @Column(name = "linkjs")
    @Description("链接地址")
    @Lob
    private String linkJS;


    /**
     * getIsDateField also reports true whenever formFieldType is date, even while this stored flag
     * is false.
     */
    @Column(name = "isdatefield")
    @Description("是否为日期字段")
    private boolean isDateField = false;

    /**
     * Blank or null falls back to audDatePattern and then to "yyyy-MM-dd HH:mm:ss"; see
     * getListDatePattern.
     */
    @Column(name = "listdatepattern", length = 50)
    @Description("列表日期展示格式")
    private String listDatePattern;

    @Column(name = "auddatepattern", length = 50)
    @Description("表单日期展示格式")
    private String audDatePattern;


    // region ***** 附件配置 ****

    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    @OneToMany(mappedBy = "fieldConfig", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private List<UploadConfig> uploadConfigList;

    /**
     * Not persisted; holds the first element of uploadConfigList once getUploadConfig has picked
     * it.
     */
    @Transient
    private UploadConfig uploadConfig;

    /**
     * Fills the cached value only for ENTITY_FIELD or CUSTOM_ENTITY_FIELD columns whose FieldInfo
     * reports getIsAttach true; in every other case it returns null. Once set, the cached entry is
     * kept for the life of this object even if the list later changes.
     */
    public UploadConfig getUploadConfig() {
        if (uploadConfig == null && (columnType == ColumnType.ENTITY_FIELD || columnType == ColumnType.CUSTOM_ENTITY_FIELD)
                && fieldInfo.getIsAttach()) {
            uploadConfig = uploadConfigList.get(0);
        }

        return uploadConfig;
    }

    // endregion


    // region ***** 组织结构配置 ****

    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    @OneToMany(mappedBy = "fieldConfig", fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    private List<OrgSelConfig> orgSelConfigList;

    /**
     * Not persisted; holds the first element of orgSelConfigList after the first getOrgSelConfig
     * call.
     */
    @Transient
    private OrgSelConfig orgSelConfig;

    /**
     * Callers must only use this when orgSelConfigList holds at least one entry, since get(0)
     * throws on an empty list; the first call caches that entry for later calls.
     */
    public OrgSelConfig getOrgSelConfig() {
        if (orgSelConfig == null) {
            orgSelConfig = orgSelConfigList.get(0);
        }

        return orgSelConfig;
    }

    // endregion


    // region ***** 自定义字段属性 ****

    @Column(name = "customfieldprefix")
    @Description("自定义字段信息前缀")
    private String customFieldPrefix;

    /**
     * Writable side of customfieldparentid; customFieldParent maps the same column read-only.
     */
    @Column(name = "customfieldparentid", length = 32)
    @Description("自定义数据字段的根对象")
    private String customFieldParentID;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "customfieldparentid", nullable = false, insertable = false, updatable = false)
    private FieldConfig customFieldParent;

    /**
     * Children pointing at this row through customFieldParent; cascade REMOVE deletes them along
     * with it, and clone() clears this reference in the copy.
     */
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    @OneToMany(mappedBy = "customFieldParent", cascade = CascadeType.REMOVE)
    private Set<FieldConfig> customFieldChildSet;

    // endregion


    // region ***** 关系型字段初始化 ****

    @Column(name = "initwhere")
    @Description("关系型字段的初始化查询语句")
    private String initWhere;

    /**
     * Raw order text; getInitOrder trims it and returns "" for null before it reaches the HQL
     * builders.
     */
    @Column(name = "initOrder")
    @Description("关系型字段的初始化排序语句")
    private String initOrder;

    // endregion


    // region ***** 其他高级配置 ****

    @Column(name = "isaddhidden")
    @Description("是否在增加表单隐藏")
    private Boolean isAddHidden;

    @Column(name = "isupdatehidden")
    @Description("是否在修改表单隐藏")
    private Boolean isUpdateHidden;

    @Column(name = "isaddro")
    @Description("是否在增加表单只读")
    private Boolean isAddRO;

    @Column(name = "isupdatero")
    @Description("是否在修改表单只读")
    private Boolean isUpdateRO;

    /**
     * getDefaultValue returns "" for null, and getParsedDefaultValue passes that through
     * CTProcesser.parseDefaultValue.
     */
    @Column(name = "defaultvalue")
    @Description("字段数据默认值")
    private String defaultValue;

    @Column(name = "customcontrolhtml", length = 1000)
    @Description("自定义控件类型的html代码")
    private String customControlHtml;

    // endregion


    // region ***** 功能函数组 ****


    public FieldConfig(String fieldID
            , FieldType type
            , String entityConfigID
            , String relaEntityConfigID
            , String description
            , Integer orderCode
            , boolean isMappedBy) {
        // Sets only the given values, so relational types keep formFieldType text and all search
        // flags true, unlike the constructor that follows.
        this.fieldID = fieldID;
        this.type = type;
        this.entityConfigID = entityConfigID;
        this.relaEntityConfigID = relaEntityConfigID;
        this.description = description;
        this.orderCode = orderCode;
        this.isMappedBy = isMappedBy;
    }

    public FieldConfig(String fieldID
            , FieldType type
            , String entityConfigID
            , String relaEntityConfigID
            , String description
            , boolean isMappedBy) {
        this.fieldID = fieldID;
        this.type = type;
        this.entityConfigID = entityConfigID;
        this.relaEntityConfigID = relaEntityConfigID;
        this.description = description;
        this.isMappedBy = isMappedBy;
        // Relational types get control defaults here: OneToOne or ManyToOne becomes a select, and
        // ManyToMany becomes a checkbox and is left out of search, ordering, grouping and
        // aggregation. Base fields keep text and the default flags.
        if (this.type == FieldType.OneToOne || this.type == FieldType.ManyToOne) {
            this.formFieldType = FormFieldType.select;
        }
        else if (this.type == FieldType.ManyToMany) {
            this.formFieldType = FormFieldType.checkbox;
            this.isSearch = false;
            this.isOrderBy = false;
            this.isGroupBy = false;
            this.isAggregate = false;
        }
    }

    /**
     * type keeps its default Base, so this builds a plain field, and getRcsHqlStr and
     * getStaticRcsHqlStr return null for it.
     */
    public FieldConfig(String fieldID
            , String entityConfigID
            , String description
            , Integer orderCode
            , boolean isMappedBy) {
        this.fieldID = fieldID;
        this.entityConfigID = entityConfigID;
        this.description = description;
        this.orderCode = orderCode;
        this.isMappedBy = isMappedBy;
    }

    /**
     * Builds a custom-field entry: with the default Base type and CUSTOM_ENTITY_FIELD,
     * getColumnName returns customFieldPrefix + "." + the FieldInfo name.
     */
    public FieldConfig(String fieldID
            , String entityConfigID
            , String description
            , String customFieldPrefix
            , String customFieldParentID) {
        this.fieldID = fieldID;
        this.entityConfigID = entityConfigID;
        this.description = description;
        this.customFieldPrefix = customFieldPrefix;
        this.customFieldParentID = customFieldParentID;
        this.columnType = ColumnType.CUSTOM_ENTITY_FIELD;
        this.isMappedBy = true;
    }

    /**
     * Builds a list-only column with no fieldID, so getFieldInfo has nothing to look up; the
     * caller supplies the columnType along with the link and width settings.
     */
    public FieldConfig(String entityConfigID
            , String description
            , Integer listOrderCode
            , ColumnType columnType
            , boolean isLink
            , String linkJS
            , String listShowWidth) {
        this.entityConfigID = entityConfigID;
        this.description = description;
        this.listOrderCode = listOrderCode;
        this.columnType = columnType;
        this.isLink = isLink;
        this.linkJS = linkJS;
        this.listShowWidth = listShowWidth;
    }

    /**
     * No-argument constructor that JPA needs in order to create instances when loading rows.
     */
    public FieldConfig() {

    }


    public String getFieldID() {
        return fieldID;
    }

    public void setFieldID(String fieldID) {
        this.fieldID = fieldID;
    }

    /**
     * Prefers the mapped association; when it is null and fieldID is non-empty, it loads the
     * FieldInfo by ID through BaseDaoUtil and keeps it in the field, so the lookup runs once per
     * instance.
     */
    public FieldInfo getFieldInfo() {
        if (this.fieldInfo == null && !StringUtil.isEmpty(this.fieldID)) {
            this.fieldInfo = BaseDaoUtil.baseDao().get(FieldInfo.class, this.fieldID);
        }

        return fieldInfo;
    }

    public void setFieldInfo(FieldInfo fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    public String getEntityConfigID() {
        return entityConfigID;
    }

    public void setEntityConfigID(String entityConfigID) {
        this.entityConfigID = entityConfigID;
    }

    public EntityConfig getEntityConfig() {
        return entityConfig;
    }

    public void setEntityConfig(EntityConfig entityConfig) {
        this.entityConfig = entityConfig;
    }

    public String getRelaEntityConfigID() {
        return relaEntityConfigID;
    }

    public void setRelaEntityConfigID(String relaEntityConfigID) {
        this.relaEntityConfigID = relaEntityConfigID;
    }

    public EntityConfig getRelaEntityConfig() {
        return relaEntityConfig;
    }

    public void setRelaEntityConfig(EntityConfig relaEntityConfig) {
        this.relaEntityConfig = relaEntityConfig;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsListShow() {
        return isListShow;
    }

    public void setIsListShow(boolean listShow) {
        isListShow = listShow;
    }

    public boolean getIsAddShow() {
        return isAddShow;
    }

    public void setIsAddShow(boolean isAddShow) {
        this.isAddShow = isAddShow;
    }

    public boolean getIsUpdateShow() {
        return isUpdateShow;
    }

    public void setIsUpdateShow(boolean isUpdateShow) {
        this.isUpdateShow = isUpdateShow;
    }

    public Integer getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(Integer orderCode) {
        this.orderCode = orderCode;
    }

    public Integer getListShowType() {
        return listShowType != null ? listShowType : 0;
    }

    public void setlistShowType(Integer listShowType) {
        this.listShowType = listShowType != null ? listShowType : 0;
    }

    /**
     * Null becomes true here and in setIsGroupBy; for example, setIsGroupBy(null) stores true.
     */
    public Boolean getIsGroupBy() {
        return isGroupBy == null || isGroupBy;
    }

    public void setIsGroupBy(Boolean groupBy) {
        isGroupBy = groupBy == null || groupBy;
    }

    public Boolean getIsAggregate() {
        return isAggregate == null || isAggregate;
    }

    public void setIsAggregate(Boolean aggregate) {
        isAggregate = aggregate == null || aggregate;
    }

    public boolean getIsOrderBy() {
        return isOrderBy;
    }

    public void setIsOrderBy(boolean orderBy) {
        isOrderBy = orderBy;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public FormFieldType getFormFieldType() {
        return formFieldType;
    }

    /**
     * Only upload, textarea and richtext change colValue, to 12; switching back to, say, text
     * leaves 12 in place until setColValue is called.
     */
    public void setFormFieldType(FormFieldType formFieldType) {
        this.formFieldType = formFieldType;
        if (this.formFieldType == FormFieldType.upload || this.formFieldType == FormFieldType.textarea
                || this.formFieldType == FormFieldType.richtext) {
            colValue = 12;
        }
    }

    public boolean getIsDetailShow() {
        return isDetailShow;
    }

    public void setIsDetailShow(boolean isDetailShow) {
        this.isDetailShow = isDetailShow;
    }

    public Integer getListOrderCode() {
        return listOrderCode;
    }

    public void setListOrderCode(Integer listOrderCode) {
        this.listOrderCode = listOrderCode;
    }

    public String getListShowWidth() {
        return listShowWidth;
    }

    public void setListShowWidth(String listShowWidth) {
        this.listShowWidth = listShowWidth;
    }

    public ListAlignment getListAlign() {
        return listAlign;
    }

    public void setListAlign(ListAlignment listAlign) {
        this.listAlign = listAlign;
    }

    public Integer getWordCount() {
        return wordCount;
    }

    public void setWordCount(Integer wordCount) {
        this.wordCount = wordCount;
    }

    public boolean getIsMappedBy() {
        return isMappedBy;
    }

    public void setIsMappedBy(boolean mappedBy) {
        isMappedBy = mappedBy;
    }

    public Integer getAudOrderCode() {
        return audOrderCode;
    }

    public void setAudOrderCode(Integer audOrderCode) {
        this.audOrderCode = audOrderCode;
    }

    public Integer getQogaOrderCode() {
        return qogaOrderCode;
    }

    /**
     * A null argument is stored as 0.
     */
    public void setQogaOrderCode(Integer qogaOrderCode) {
        this.qogaOrderCode = qogaOrderCode != null ? qogaOrderCode : 0;
    }

    public boolean getIsSearch() {
        return isSearch;
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public Boolean getIsIntervalSearch() {
        return isIntervalSearch == null || isIntervalSearch;
    }

    public void setIsIntervalSearch(Boolean isIntervalSearch) {
        this.isIntervalSearch = isIntervalSearch == null || isIntervalSearch;
    }

    public Boolean getIsFuzzySearch() {
        return isFuzzySearch != null && isFuzzySearch;
    }

    public void setIsFuzzySearch(Boolean isFuzzySearch) {
        this.isFuzzySearch = isFuzzySearch != null && isFuzzySearch;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public boolean getIsLink() {
        return isLink;
    }

    public String getLinkJS() {
        return linkJS;
    }


    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    public void setIsLink(boolean isLink) {
        this.isLink = isLink;
    }

    public void setLinkJS(String linkJS) {
        this.linkJS = linkJS;
    }

    /**
     * Only the result is adjusted; the stored isDateField column keeps its own value.
     */
    public boolean getIsDateField() {
        //如果字段配置表中表单类型未做修改，则以最新表单展现类型为准
        if (isDateField == false && formFieldType == FormFieldType.date) {
            return true;
        }

        return isDateField;
    }

    /**
     * Falls back in two steps: blank list pattern, then blank aud pattern, then "yyyy-MM-dd
     * HH:mm:ss". For example, list " " with aud "yyyy/MM/dd" returns "yyyy/MM/dd".
     */
    public String getListDatePattern() {
        if (listDatePattern == null || "".equals(listDatePattern.trim())) {
            return getAudDatePattern();
        }

        return listDatePattern;
    }

    public String getAudDatePattern() {
        if (audDatePattern == null || "".equals(audDatePattern.trim())) {
            return "yyyy-MM-dd HH:mm:ss";
        }

        return audDatePattern;
    }

    public void setIsDateField(boolean isDateField) {
        this.isDateField = isDateField;
    }

    public void setListDatePattern(String listDatePattern) {
        this.listDatePattern = listDatePattern;
    }

    public void setAudDatePattern(String audDatePattern) {
        this.audDatePattern = audDatePattern;
    }

    public String getCustomFieldPrefix() {
        return customFieldPrefix;
    }

    public void setCustomFieldPrefix(String customFieldPrefix) {
        this.customFieldPrefix = customFieldPrefix;
    }

    public String getCustomFieldParentID() {
        return customFieldParentID;
    }

    public void setCustomFieldParentID(String customFieldParentID) {
        this.customFieldParentID = customFieldParentID;
    }

    public FieldConfig getCustomFieldParent() {
        return customFieldParent;
    }

    public void setCustomFieldParent(FieldConfig customFieldParent) {
        this.customFieldParent = customFieldParent;
    }

    public Set<FieldConfig> getCustomFieldChildSet() {
        return customFieldChildSet;
    }

    public void setCustomFieldChildSet(Set<FieldConfig> customFieldChildSet) {
        this.customFieldChildSet = customFieldChildSet;
    }

    /**
     * Both init getters return "" for null and trimmed text otherwise, so the HQL builders can
     * test them with StringUtil.isEmpty; the setters store raw text.
     */
    public String getInitWhere() {
        return initWhere == null ? "" : initWhere.trim();
    }

    public String getInitOrder() {
        return initOrder == null ? "" : initOrder.trim();
    }

    public void setInitWhere(String initWhere) {
        this.initWhere = initWhere;
    }

    public void setInitOrder(String initOrder) {
        this.initOrder = initOrder;
    }

    /**
     * Null is reported as false, as in the other hidden and read-only getters below.
     */
    public Boolean getIsAddHidden() {
        return isAddHidden == null ? false : isAddHidden;
    }

    public void setIsAddHidden(Boolean addHidden) {
        isAddHidden = addHidden;
    }

    public Boolean getIsUpdateHidden() {
        return isUpdateHidden == null ? false : isUpdateHidden;
    }

    public void setIsUpdateHidden(Boolean updateHidden) {
        isUpdateHidden = updateHidden;
    }

    public Boolean getIsAddRO() {
        return isAddRO == null ? false : isAddRO;
    }

    public void setIsAddRO(Boolean addRO) {
        isAddRO = addRO;
    }

    public Boolean getIsUpdateRO() {
        return isUpdateRO == null ? false : isUpdateRO;
    }

    public void setIsUpdateRO(Boolean updateRO) {
        isUpdateRO = updateRO;
    }

    public String getDefaultValue() {
        return defaultValue != null ? defaultValue : "";
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getCustomControlHtml() {
        return customControlHtml;
    }

    public void setCustomControlHtml(String customControlHtml) {
        this.customControlHtml = customControlHtml;
    }


    public Integer getColValue() {
        return colValue;
    }

    public void setColValue(Integer colValue) {
        this.colValue = colValue;
    }

    public boolean getIsBR() {
        return isBR;
    }

    public void setIsBR(boolean br) {
        isBR = br;
    }

    // endregion


    // region ***** 自定义验证配置 ****

    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    @Description("验证规则")
    @OneToMany(mappedBy = "fieldConfig", fetch = FetchType.LAZY, cascade = {CascadeType.REMOVE, CascadeType.REFRESH})
    private List<ValidationRule> validationRuleList;

    /**
     * Not persisted; the first element of validationRuleList, filled by getValidationRule.
     */
    @Transient
    private ValidationRule validationRule;


    /**
     * Caches the first rule on first use; while the list is null or empty it returns null and
     * checks the list again on the next call.
     */
    public ValidationRule getValidationRule() {
        if (validationRule == null && !CollectionUtils.isEmpty(validationRuleList)) {
            validationRule = validationRuleList.get(0);
        }

        return validationRule;
    }

    /**
     * Returns "" when no rule exists or the rule is inactive. Type 0 content is parsed as
     * {"rules":[...]} into an entry keyed by the form name; any other type returns the stored
     * content unchanged. Example: rules
     * [{"name":"required"},{"name":"length","param":"1,10","msg":"bad"}] on field "title" give
     * "title":{"rule":"required;length[1,10];","msg":{"length":"bad"}}.
     */
    public String getValidationRuleJSON() {
        getValidationRule();

        if (validationRule != null && validationRule.getIsActived()) {
            // 类型0：由规则数组拼接出规则串与提示信息
            if (validationRule.getType() == 0) {
                JSONObject json = new JSONObject(validationRule.getContent());
                JSONArray rules = json.getJSONArray("rules");
                StringBuilder ruleNames = new StringBuilder();
                JSONObject messages = new JSONObject();

                // Each rule adds name, an optional [param] and a trailing ";". A rule without
                // "name" makes getString throw JSONException, and when names repeat, the later
                // "msg" replaces the earlier one.
                for (int i = 0; i < rules.length(); i++) {
                    JSONObject rule = rules.getJSONObject(i);
                    String name = rule.getString("name");

                    ruleNames.append(name);

                    if (rule.has("param")) {
                        ruleNames.append("[").append(rule.getString("param")).append("]");
                    }

                    ruleNames.append(";");

                    if (rule.has("msg")) {
                        messages.put(name, rule.getString("msg"));
                    }
                }

                JSONObject jv = new JSONObject();
                jv.put("rule", ruleNames);
                // "msg" is left out entirely when no rule carried one.
                if (messages.length() > 0) {
                    jv.put("msg", messages);
                }

                return "\"" + getFieldFormName() + "\":" + jv.toString();
            }
            else {
                return validationRule.getContent();
            }
        }

        return "";
    }

    /**
     * Single-valued relations post the related row's id, so ManyToOne field "dept" becomes
     * "dept.id"; every other type uses the bare FieldInfo name.
     */
    public String getFieldFormName() {
        String fieldName = getFieldInfo().getName();

        if (type == FieldType.ManyToOne || type == FieldType.OneToOne) {
            return fieldName + ".id";
        }

        return fieldName;
    }

    /**
     * Returns "" unless columnType is ENTITY_FIELD or CUSTOM_ENTITY_FIELD. Base fields give the
     * plain name, or prefix.name for custom ones; ManyToMany gives the plain name; the other
     * relational types append the related class's getRcsField result, e.g. "dept." + that value.
     */
    public String getColumnName() {
        String columnName = "";
        ColumnType t = getColumnType();
        FieldInfo fi = getFieldInfo();
        FieldType ft = getType();

        if (t == ColumnType.ENTITY_FIELD || t == ColumnType.CUSTOM_ENTITY_FIELD) {
            if (ft == FieldType.Base) {
                if (t == ColumnType.CUSTOM_ENTITY_FIELD) {
                    columnName = getCustomFieldFullName();
                } else {
                    columnName = fi.getName();
                }
            } else {
                if (ft == FieldType.ManyToMany) {
                    columnName = fi.getName();
                } else {
                    columnName = fi.getName() + "." + getRcsField();
                }
            }
        }

        return columnName;
    }

    // endregion


    public String getParsedDefaultValue() {
        // Parses the value from getDefaultValue, which is "" rather than null when nothing is set.
        return CTProcesser.parseDefaultValue(getDefaultValue());
    }

    /**
     * Joins customFieldPrefix and the FieldInfo name with a dot; getColumnName uses this for
     * custom Base fields.
     */
    public String getCustomFieldFullName() {
        return customFieldPrefix + "." + getFieldInfo().getName();
    }

    /**
     * Loads the class at the related EntityInfo's path, creates an instance with its no-argument
     * constructor and calls its getRcsField by reflection. It returns an explanatory text rather
     * than null when no such method is found; any exception is logged and yields null.
     */
    public String getRcsField() {
        try {
            Class c = ScanEntityUtil.loadClass(relaEntityConfig.getEntityInfo().getPath());
            Method m = ScanEntityUtil.findMethod(c, "getRcsField");

            if (m != null) {
                return m.invoke(c.newInstance()).toString();
            } else {
                return c.getName() + " 没有实现RcsEntity接口。";
            }
        } catch (Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("取得关系型字段的rcsField值发生异常", e);
            return null;
        }
    }

    /**
     * Base fields return null, which makes getRcsValues return an empty list. Otherwise the result
     * is "from " + entity name + rewritten where + rewritten order, built from the trimmed init
     * texts.
     */
    public String getRcsHqlStr() {
        // 注意 基础类型字段的排除
        if (type != FieldType.Base) {
            String where = CTProcesser.rewriteWhereStr("", getInitWhere());
            String order = CTProcesser.rewriteOrderStr("", getInitOrder());
            return "from " + resolveFromEntity() + where + order;
        }

        return null;
    }

    /**
     * Produces Java source text, not a query. For entity Dept with initWhere "a=1" and no order,
     * the result is "from Dept" + CTProcesser.rewriteWhereStr("", "a=1") including the quotes;
     * with both empty, it is just "from Dept" in quotes. The where and order text is pasted
     * between quotes as it stands.
     */
    public String getStaticRcsHqlStr() {
        if (type != FieldType.Base) {
            String wherePart;
            String orderPart = "";

            if (!StringUtil.isEmpty(getInitWhere())) {
                wherePart = "\" + CTProcesser.rewriteWhereStr(\"\", \"" + getInitWhere() + "\")";
            } else {
                // With no where clause, this quote is the one that closes the "from ..." literal,
                // so orderPart can always begin with " + ".
                wherePart = "\"";
            }

            if (!StringUtil.isEmpty(getInitOrder())) {
                orderPart = " + CTProcesser.rewriteOrderStr(\"\", \"" + getInitOrder() + "\")";
            }

            return "\"from " + resolveFromEntity() + wherePart + orderPart;
        }

        return null;
    }

    // 解析出各种类型关系字段对应的from语句中的实体名称
    private String resolveFromEntity() {
        // ManyToMany queries the related EntityConfig's entity name; OneToOne and ManyToOne query
        // the field's own declared data type.
        if (type == FieldType.ManyToMany) {
            return getRelaEntityConfig().getEntityInfo().getName();
        } else {
            return getFieldInfo().getDataType();
        }
    }

    /**
     * Runs the HQL from getRcsHqlStr through the DynamicPageService bean taken from the Spring
     * context, so it needs a running application context.
     */
    public List<?> getRcsValues() {
        String hql = getRcsHqlStr();
        if (hql != null) {
            return SpringContextHolder.getBean(DynamicPageService.class).findByHql(hql);
        }

        return Collections.emptyList();
    }


    // region ***** 功能函数与覆盖函数 ****

    @Override
    public String toString() {
        // Comma-joined debug text with a trailing comma; null members print as "null".
        return id + ","
                + entityConfigID + ","
                + description + ","
                + listShowWidth + ","
                + type + ",";
    }

    /**
     * Makes a shallow copy: the four persistent collections are cleared in the copy so it does not
     * share them with the original. Other references, including id, the associations and the
     * cached transient upload, org and validation entries, still point at the same objects. On an
     * exception it logs and returns null.
     */
    @Override
    public FieldConfig clone() {
        FieldConfig c = null;

        try {
            c = (FieldConfig) super.clone();
            c.customFieldChildSet = null;
            c.uploadConfigList = null;
            c.validationRuleList = null;
            c.orgSelConfigList = null;
        } catch (Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("字段信息配置对象克隆发生异常。", e);
        }

        return c;
    }

    // endregion

}
