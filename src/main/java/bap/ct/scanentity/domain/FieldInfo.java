/*
 * Persists one field of a scanned entity as a row of ct_field_info, linking it to its owning
 * EntityInfo and, for relation fields, to the related EntityInfo. Each link is written only
 * through a plain id string (entityID, relaEntityID). The lazy association on the same column is
 * read-only, so callers must set the id strings for a link to be stored. setName marks four fixed
 * names as audit fields and gives them order 999, which EntityInfo's initOrder-sorted collections
 * rely on. isDUR classifies relation fields by the related entity's name, and clone copies a field
 * without its configuration set.
 */
package bap.ct.scanentity.domain;

import bap.core.annotation.Description;
import bap.core.domain.Idable;
import bap.core.logger.LoggerBox;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.util.security.MD5Util;

import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 领域模型：字段信息
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_field_info")
@Description("字段信息")
public class FieldInfo implements Idable, Cloneable {
	private static final long serialVersionUID = -925025918829847695L;
	
	/**
	 * 构造
	 * 
	 * @param entityPath
	 *            实体类全路径
	 * @param fieldName
	 *            字段名
	 * @param description
	 *            字段描述
	 * @param dataType
	 *            数据类型
	 * @param isNullable
	 *            是否可空
	 * @param length
	 *            长度
	 */
	public FieldInfo(String entityPath, String fieldName, String description, String dataType, boolean isNullable, String length) {
		this.setName(fieldName);
		this.description = description;
		this.dataType = dataType;
		this.isEmpty = isNullable;
		this.length = length;
		// The id input joins path and name with a dot, e.g. "a.Foo" and "bar" give "a.Foo.bar";
		// entityID is not set here and stays null until a caller sets it.
		this.id = MD5Util.getCrypt(entityPath + "." + this.name);
	}
	
	public FieldInfo(){}

	/**
	 * 标识列
	 */
	@Id
	@Column(name = "id", length = 32)
	@Description("标识列")
	private String id;

	/**
	 * 字段名
	 */
	@Column(name = "name")
	@Description("字段名")
	private String name;

	/**
	 * 字段描述
	 */
	@Column(name = "description")
	@Description("字段描述")
	private String description;

	/**
	 * 类型
	 */
	@Column(name = "type")
	@Enumerated(EnumType.ORDINAL)
	@Description("字段类型")
	private FieldType type = FieldType.Base;

	/**
	 * 关系型字段对应的实体信息ID
	 */
	@Column(name = "relaentityid", length = 32)
	@Description("关系型字段对应的实体信息")
	private String relaEntityID;

	/**
	 * 关系型字段对应的实体信息
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "relaentityid", nullable = false, insertable = false, updatable = false)
	private EntityInfo relaEntity;

	/**
	 * 是否为被映射一方
	 */
	@Column(name = "ismappedby")
	@Description("是否为被映射一方")
	private boolean isMappedBy;

	/**
	 * 字段数据类型，实体类的类路径
	 * 基类字段：基类全名
	 * 一对一关系：关联实体全名
	 * 一对多多对一：多方实体全名
	 * 多对多：集合中实体全名
	 */
	@Transient
	private String dataTypeFull;

	/**
	 * 基类字段：基类名称
	 * 一对一多对一：对应实体名称
	 * 一对多多对多：集合中实体名称
	 */
	@Column(name = "datatype")
	@Description("数据类型")
	private String dataType;

	/**
	 * 是否为空
	 */
	@Column(name = "isempty")
	@Description("是否为空")
	private Boolean isEmpty;

	/**
	 * 是否删除
	 */
	@Column(name = "isdelete")
	@Description("是否删除")
	private boolean isDelete;

	/**
	 * 长度
	 */
	@Column(name = "length", length = 20)
	@Description("长度")
	private String length;

	/**
	 * 是否为附件类型
	 */
	@Column(name = "isattach")
	@Description("是否为附件类型")
	private boolean isAttach;

	/**
	 * 是否为审计字段
	 */
	@Column(name = "isaudit")
	@Description("是否为审计字段")
	private Boolean isAudit = false;

	/**
	 * 初始化顺序
	 */
	@Column(name = "initorder")
	@Description("初始化顺序")
	private int initOrder = 0;

	/**
	 * 对应的实体信息ID
	 */
	@Column(name = "entityid", length = 32)
	@Description("对应的实体信息")
	private String entityID;

	/**
	 * 对应的实体信息
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "entityid", nullable = false, insertable = false, updatable = false)
	private EntityInfo entityInfo;

	/**
	 * 该属性对应的字段配置信息
	 */

	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "fieldInfo", cascade = {CascadeType.REMOVE, CascadeType.REFRESH})
	private Set<FieldConfig> fieldConfigSet;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Example: setName("xiuGR") sets initOrder 999 and isAudit true, while setName("foo") sets
		// isAudit false but leaves initOrder unchanged, so renaming an audit field keeps order
		// 999.
		if (name.equals("chuangJR") || name.equals("chuangJShJ") || name.equals("xiuGR") || name.equals("xiuGShJ")) {
			this.initOrder = 999;
			this.isAudit = true;
		} else {
			this.isAudit = false;
		}
		this.name = name;
	}

	/**
	 * A null description reads as an empty string.
	 */
	public String getDescription() {
		return description == null ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FieldType getType() {
		return type;
	}

	public void setType(FieldType type) {
		this.type = type;
	}

	public String getRelaEntityID() {
		return relaEntityID;
	}

	public void setRelaEntityID(String relaEntityID) {
		this.relaEntityID = relaEntityID;
	}

	public EntityInfo getRelaEntity() {
		return relaEntity;
	}

	/**
	 * The join column is neither insertable nor updatable, so this alone stores nothing;
	 * setRelaEntityID must be called for the link to persist.
	 */
	public void setRelaEntity(EntityInfo relaEntity) {
		this.relaEntity = relaEntity;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * A null value reads as true, meaning nullable.
	 */
	public boolean getIsEmpty() {
		return isEmpty == null ? true : isEmpty;
	}

	public void setIsEmpty(Boolean isEmpty) {
		// Null is stored as true, so this setter never leaves the field null.
		this.isEmpty = isEmpty == null ? true : isEmpty;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getEntityID() {
		return entityID;
	}

	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	public EntityInfo getEntityInfo() {
		return entityInfo;
	}

	/**
	 * As with relaEntity, only setEntityID changes the stored entityid column.
	 */
	public void setEntityInfo(EntityInfo entityInfo) {
		this.entityInfo = entityInfo;
	}

	public Set<FieldConfig> getFieldConfigSet() {
		return fieldConfigSet;
	}

	public void setFieldConfigSet(Set<FieldConfig> fieldConfigSet) {
		this.fieldConfigSet = fieldConfigSet;
	}

	/**
	 * The full type name is transient, so it is null on any row loaded from the database.
	 */
	public String getDataTypeFull() {
		return dataTypeFull;
	}

	public void setDataTypeFull(String dataTypeFull) {
		this.dataTypeFull = dataTypeFull;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public boolean getIsMappedBy() {
		return isMappedBy;
	}

	public void setIsMappedBy(boolean isMappedBy) {
		this.isMappedBy = isMappedBy;
	}

	public boolean getIsAttach() {
		return isAttach;
	}

	public void setIsAttach(boolean isAttach) {
		this.isAttach = isAttach;
	}

	/**
	 * A null value reads as false.
	 */
	public boolean getIsAudit() {
		return isAudit == null ? false : isAudit;
	}

	public void setIsAudit(Boolean isAudit) {
		this.isAudit = isAudit;
	}

	public int getInitOrder() {
		return initOrder;
	}

	/**
	 * Calling this after setName overrides the 999 given to audit fields.
	 */
	public void setInitOrder(int initOrder) {
		this.initOrder = initOrder;
	}

	/**
	 * 判断DUR类型 <br>
	 *    0 —— DUR 部门<br>
	 *    1 —— DUR 用户<br>
	 *    2 —— DUR 角色<br>
	 *   -1 —— 不合法的DUR类型 <br>
	 * @return DUR类型
	 */
	public int isDUR() {
		// Only mapped-by relation fields of a type other than Base or OneToMany qualify; e.g. a
		// ManyToOne mapped-by field whose related entity is named "User" returns 1.
		if (type != FieldType.Base && type != FieldType.OneToMany && isMappedBy) {
			// relaEntity must be set; being lazy, it may load from the database at this point.
			String relEntityName = this.getRelaEntity().getName();
			if (relEntityName.equals("Dept"))
				return 0;
			else if (relEntityName.equals("User"))
				return 1;
			else if (relEntityName.equals("Role"))
				return 2;
			else
				return -1;
		}
		// Base and OneToMany fields, and fields that are not the mapped-by side, all return -1.
		return -1;

	}

	/**
	 * Built from entityID and name only, matching equals; id is not used.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entityID == null) ? 0 : entityID.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Equal means same owning entity id and same name, so two unsaved fields with a null
		// entityID and the same name are equal.
		FieldInfo other = (FieldInfo) obj;
		if (entityID == null) {
			if (other.entityID != null)
				return false;
		} else if (!entityID.equals(other.entityID))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public FieldInfo clone(){
		FieldInfo fi = null;
		try{
			// Object.clone copies fields shallowly, so the copy shares the entityInfo and
			// relaEntity references with the original.
			fi = (FieldInfo) super.clone();
			// The configuration set is cleared so the copy does not share the original's
			// FieldConfig collection.
			fi.setFieldConfigSet(null);
		}catch(Exception e){
			// On any failure the error is logged and null is returned, so callers must check for
			// it.
			LoggerBox.EXCEPTION_LOGGER.record("克隆字段信息发生异常。", e);
		}
		return fi;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}
	
}
