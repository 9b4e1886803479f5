package bap.ct.entitybuilder.domain;

import bap.core.annotation.AttachField;
import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.ct.CTVersion;
import bap.ct.entitybuilder.formbean.FieldInfo;
import bap.plugins.upload.domain.Attachment;
import bap.plugins.upload.utils.UploadUtil;
import bap.util.AuthInfoUtil;
import bap.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * 实体构建类
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_build_entity")
@Description(value = "构建实体信息")
public class BuildEntity extends IdEntity implements JSONString {

    /**
     * 分隔字符正则
     */
    public static final String SPLIT_REGEX = "[^\u4e00-\u9fa5|a-zA-Z|0-9|_|$]+";
    /**
     * 包名
     */
    @Description(value = "包名")
    @Column(name = "packagename")
    private String packageName;
    /**
     * 类描述
     */
    @Description(value = "类描述")
    @Column(name = "classdesc")
    private String classDesc;
    /**
     * 类名
     */
    @Description(value = "实体类名")
    @Column(name = "classname")
    private String className;
    /**
     * 表名称
     */
    @Description(value = "表名")
    @Column(name = "tablename")
    private String tableName;
    /**
     * 字段信息
     */
    @Description(value = "字段信息")
    @Column(name = "fieldinfostr", length = 2000)
    private String fieldInfoStr;
    /**
     * 字段信息列表
     */
    @Transient
    private List<FieldInfo> fieldInfoList;
    /**
     * 主键产生策略
     */
    @Description(value = "主键生成策略")
    @Column(name = "idploy")
    private int idPloy;
    /**
     * 是否有审计创建信息
     */
    @Description(value = "是否有审计创建信息")
    @Column(name = "hasauditcreate")
    private boolean hasAuditCreate;
    /**
     * 是否有审计修改信息
     */
    @Description(value = "是否有审计修改信息")
    @Column(name = "hasauditmodify")
    private boolean hasAuditModify;
    /**
     * 是否附件字段
     */
    @Description(value = "是否附件字段")
    @Column(name = "hasupload")
    private boolean hasUpload;

    /**
     * Boxed, unlike the other flags, so the column may hold null; both accessors below read null
     * as false.
     */
    @Description(value = "是否有逻辑删除字段")
    @Column(name = "hasdeleted")
    private Boolean hasDeleted = false;

    /**
     * 创建日期
     */
    @Column(name = "createtime", length = 19)
    @Description(value = "创建日期")
    private String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    /**
     * 导入信息
     */
    @Transient
    private Map<String, String> importInfo = new HashMap<>();


    public String getClassDesc() {
        return classDesc;
    }

    public void setClassDesc(String classDesc) {
        this.classDesc = classDesc;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getFieldInfoStr() {
        return fieldInfoStr;
    }

    public void setFieldInfoStr(String fieldInfoStr) {
        this.fieldInfoStr = fieldInfoStr;
    }

    public int getIdPloy() {
        return idPloy;
    }

    public void setIdPloy(int idPloy) {
        this.idPloy = idPloy;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean getHasAuditCreate() {
        return hasAuditCreate;
    }

    /**
     * A true value adds the DateUtil and AuthInfoUtil entries. A false value adds nothing and does
     * not remove entries added earlier.
     */
    public void setHasAuditCreate(boolean hasAuditCreate) {
        this.hasAuditCreate = hasAuditCreate;
        if (this.hasAuditCreate) {
            addImportInfo("DateUtil", DateUtil.class);
            addImportInfo("AuthInfoUtil", AuthInfoUtil.class);
        }
    }

    public boolean getHasAuditModify() {
        return hasAuditModify;
    }

    /**
     * Uses the same keys as setHasAuditCreate, so when both flags are true the map still holds one
     * DateUtil and one AuthInfoUtil entry.
     */
    public void setHasAuditModify(boolean hasAuditModify) {
        this.hasAuditModify = hasAuditModify;
        if (this.hasAuditModify) {
            addImportInfo("DateUtil", DateUtil.class);
            addImportInfo("AuthInfoUtil", AuthInfoUtil.class);
        }
    }


    public boolean getHasUpload() {
        return hasUpload;
    }

    /**
     * A true value adds five entries, keyed "List", "Attachment", "UploadUtil", "Transient" and
     * "AttachField".
     */
    public void setHasUpload(boolean hasUpload) {
        this.hasUpload = hasUpload;
        if (this.hasUpload) {
            addImportInfo("List", List.class);
            addImportInfo("Attachment", Attachment.class);
            addImportInfo("UploadUtil", UploadUtil.class);
            addImportInfo("Transient", Transient.class);
            addImportInfo("AttachField", AttachField.class);

        }
    }

    /**
     * Returns false for a null field as well as for false, so callers never receive null.
     */
    public Boolean getHasDeleted() {
        return !(hasDeleted == null || !hasDeleted);
    }

    /**
     * Stores null as false, so a value written through this setter is never null.
     */
    public void setHasDeleted(Boolean deleted) {
        hasDeleted = !(deleted == null || !deleted);
    }

    /**
     * Not persisted; only fieldInfoStr, up to 2000 characters, is stored in the table.
     */
    public List<FieldInfo> getFieldInfoList() {
        return fieldInfoList;
    }

    public void setFieldInfoList(List<FieldInfo> fieldInfoList) {
        this.fieldInfoList = fieldInfoList;
    }

    /**
     * A new instance holds the construction time as "yyyy-MM-dd HH:mm:ss", 19 characters to fit
     * the column. A null value is returned as "".
     */
    public String getCreateTime() {
        return createTime == null ? "" : createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the map's values view, which is backed by the map, so later additions show through.
     * Iteration follows HashMap order, not the order of insertion.
     */
    public Collection<?> getImportInfo() {
        return importInfo.values();
    }

    /**
     * The key removes duplicates: adding an existing key replaces its value, so each simple name
     * appears once.
     */
    public void addImportInfo(String key, String info) {
        importInfo.put(key, info);
    }

    /**
     * Stores Class.getName(), the fully qualified name; for example, List.class becomes
     * "java.util.List".
     */
    public void addImportInfo(String key, Class<?> info) {
        addImportInfo(key, info.getName());
    }

    /**
     * Checks the key (the simple name), not the stored class name.
     */
    public boolean containImportInfo(String key) {
        return importInfo.containsKey(key);
    }

    @Override
    public String toJSONString() {
        try {
            // idPloy and the four flags are written as strings, so idPloy 2 becomes "2" and a true
            // hasUpload becomes "true". importInfo and fieldInfoList are left out.
            return new JSONObject().put("id", getId())
                    .put("packageName", getPackageName())
                    .put("classDesc", getClassDesc())
                    .put("className", getClassName())
                    .put("tableName", getTableName())
                    .put("idPloy", getIdPloy() + "")
                    .put("fieldInfoStr", getFieldInfoStr())
                    .put("hasAuditCreate", getHasAuditCreate() + "")
                    .put("hasAuditModify", getHasAuditModify() + "")
                    .put("hasUpload", getHasUpload() + "")
                    .put("hasDeleted", getHasDeleted() + "")
                    .put("createTime", getCreateTime())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, which gives an empty object.
        return "{}";
    }

    /**
     * Not a column; read from CTVersion on each call.
     */
    public String getVersion() {
        return CTVersion.getVersion();
    }
}
