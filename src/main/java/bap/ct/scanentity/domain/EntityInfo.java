/*
 * Persists one scanned entity class as a row of ct_entity_info and reaches its FieldInfo rows
 * through several Hibernate collections. Those collections all map the same entityInfo
 * back-reference but filter on the isdelete flag and the stored type number. In memory the class
 * path is the identity: equals and hashCode read only it, and the path column is unique. Creation
 * time and the scanning host's MAC are filled in whenever an object is built. toJSONString gives a
 * compact view of five fields.
 */
package bap.ct.scanentity.domain;

import bap.core.annotation.Description;
import bap.core.domain.Idable;
import bap.core.logger.LoggerBox;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.util.net.NetUtil;
import bap.util.security.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Where;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;
import org.springframework.util.Assert;

/**
 * 领域模型：实体信息
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_entity_info")
@Description("实体信息")
public class EntityInfo implements Idable, JSONString {
	private static final long serialVersionUID = -7829298471239842903L;

	/**
	 * Used by JPA; the field initializers still run here, so createTime and fromMac hold values
	 * from the moment of construction until Hibernate overwrites them from the row.
	 */
	public EntityInfo(){}

	/**
	 * 构造
	 * 
	 * @param name
	 *            实体类名称
	 * @param path
	 *            实体类全路径
	 * @param description
	 *            实体描述
	 * @param isRcsEntity
	 *            是否实现了RcsEntity
	 */
	public EntityInfo(String name, String path, String description, boolean isRcsEntity) {
		Assert.hasText(path, "实体类全路径不能为空");
		this.name = name;
		this.path = path;
		this.description = description;
		this.isRcsEntity = isRcsEntity;
		// The id is what MD5Util.getCrypt returns for the full path alone; name, description and
		// the flag play no part, and the id column allows 32 characters.
		this.id = MD5Util.getCrypt(this.path);
	}

	/**
	 * 标识列
	 */
	@Id
	@Column(name = "id", length = 32)
	@Description("标识列")
	private String id;

	/**
	 * 实体类简单名称
	 */
	@Column(name = "name")
	@Description("实体类类名")
	private String name;

	/**
	 * 实体类全路径
	 */
	@Column(name = "path", unique = true)
	@Description("实体类类路径")
	private String path;

	/**
	 * 实体描述
	 */
	@Column(name = "description")
	@Description("描述")
	private String description;

	/**
	 * 是否删除
	 */
	@Column(name = "isdelete")
	@Description("是否删除")
	private boolean isDelete = false;

	/**
	 * 是否归档
	 */
	@Column(name = "isarchive")
	@Description("是否归档")
	private boolean isArchive = false;

	/**
	 * 是否实现了RcsEntity
	 */
	@Column(name = "isrcsentity")
	@Description("是否实现了RcsEntity")
	private Boolean isRcsEntity = false;

	/**
	 * 创建日期
	 */
	@Column(name = "createtime")
	@Description("创建日期")
	private String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	
	/**
	 * 扫描端Mac
	 */
	@Column(name = "from_mac")
	@Description("扫描端Mac")
	private String fromMac = NetUtil.getLocalMac();

	/**
	 * 该实体对应的所有字段
	 */
	
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityInfo", cascade = {CascadeType.REMOVE, CascadeType.REFRESH})
	private Set<FieldInfo> fieldInfoSetAll;
	/**
	 * 该实体对应的字段
	 */
	
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityInfo")
	@Where(clause="isdelete=0")
	private Set<FieldInfo> fieldInfoSet;

	/**
	 * 该实体对应的 基础字段
	 */
	
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityInfo")
	@Where(clause="isdelete=0 and type=0")
	@OrderBy(value="initOrder")
	private Set<FieldInfo> fieldInfoSet_Base;

	/**
	 * 该实体对应的 one-to-one 字段
	 */
	
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityInfo")
	@Where(clause="isdelete=0 and type=1")
	@OrderBy(value="initOrder")
	private Set<FieldInfo> fieldInfoSet_OneToOne;

	/**
	 * 该实体对应的 one-to-many 字段
	 */
	
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityInfo")
	@Where(clause="isdelete=0 and type=2")
	@OrderBy(value="initOrder")
	private Set<FieldInfo> fieldInfoSet_OneToMany;

	/**
	 * 该实体对应的 many-to-one 字段
	 */
	
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityInfo")
	@Where(clause="isdelete=0 and type=3")
	@OrderBy(value="initOrder")
	private Set<FieldInfo> fieldInfoSet_ManyToOne;

	/**
	 * 该实体对应的 many-to-many 字段
	 */
	
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityInfo")
	@Where(clause="isdelete=0 and type=4")
	@OrderBy(value="initOrder")
	private Set<FieldInfo> fieldInfoSet_ManyToMany;

	/**
	 * 与该实体相关的字段
	 */
	
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "relaEntity", cascade = {CascadeType.REMOVE, CascadeType.REFRESH})
	@Where(clause="isdelete=0")
	private Set<FieldInfo> relationFieldInfoSet;

	/**
	 * 该实体对应的配置信息
	 */
	
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	@OneToMany(mappedBy = "entityInfo", cascade = {CascadeType.REMOVE, CascadeType.REFRESH})
	private Set<EntityConfig> entityConfigSet;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Holds only rows with isdelete=0, in no set order; getFieldInfoSetAll also returns the
	 * soft-deleted ones.
	 */
	public Set<FieldInfo> getFieldInfoSet() {
		return fieldInfoSet;
	}

	public void setFieldInfoSet(Set<FieldInfo> fieldInfoSet) {
		this.fieldInfoSet = fieldInfoSet;
	}

	/**
	 * Configurations are mapped with REMOVE cascade, so deleting this entity through Hibernate
	 * deletes its EntityConfig rows too.
	 */
	public Set<EntityConfig> getEntityConfigSet() {
		return entityConfigSet;
	}

	public void setEntityConfigSet(Set<EntityConfig> entityConfigSet) {
		this.entityConfigSet = entityConfigSet;
	}

	/**
	 * These are fields of any entity whose relaEntity points here, not fields owned by this one;
	 * REMOVE cascade means deleting this entity also deletes those referring fields.
	 */
	public Set<FieldInfo> getRelationFieldInfoSet() {
		return relationFieldInfoSet;
	}

	public void setRelationFieldInfoSet(Set<FieldInfo> relationFieldInfoSet) {
		this.relationFieldInfoSet = relationFieldInfoSet;
	}

	public boolean getIsArchive() {
		return isArchive;
	}

	public void setIsArchive(boolean isArchive) {
		this.isArchive = isArchive;
	}

	/**
	 * A null column value reads as false, so callers always get a primitive.
	 */
	public boolean getIsRcsEntity() {
		return isRcsEntity == null ? false : isRcsEntity;
	}

	public void setIsRcsEntity(Boolean isRcsEntity) {
		this.isRcsEntity = isRcsEntity;
	}

	/**
	 * Stored as a "yyyy-MM-dd HH:mm:ss" string of 19 characters, so plain string order matches
	 * time order.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * A null MAC reads as an empty string rather than null.
	 */
	public String getFromMac() {
		return fromMac == null ? "" : fromMac;
	}

	public void setFromMac(String fromMac) {
		this.fromMac = fromMac;
	}
	
	/**
	 * Only path feeds the hash, matching equals; a null path hashes to 31*1+0 = 31. Changing path
	 * while the object sits in a HashSet strands it there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	/**
	 * Two objects with the same path are equal even if their ids differ, for example after setId
	 * was called on one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityInfo other = (EntityInfo) obj;
		// Two objects that both have a null path count as equal.
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}

	/**
	 * The type=0 through type=4 filters match the FieldType ordinal that FieldInfo stores, and
	 * ordering by initOrder puts the audit fields, which FieldInfo.setName gives order 999, last.
	 */
	public Set<FieldInfo> getFieldInfoSet_Base() {
		return fieldInfoSet_Base;
	}

	public void setFieldInfoSet_Base(Set<FieldInfo> fieldInfoSet_Base) {
		this.fieldInfoSet_Base = fieldInfoSet_Base;
	}

	public Set<FieldInfo> getFieldInfoSet_OneToOne() {
		return fieldInfoSet_OneToOne;
	}

	public void setFieldInfoSet_OneToOne(Set<FieldInfo> fieldInfoSet_OneToOne) {
		this.fieldInfoSet_OneToOne = fieldInfoSet_OneToOne;
	}

	public Set<FieldInfo> getFieldInfoSet_OneToMany() {
		return fieldInfoSet_OneToMany;
	}

	public void setFieldInfoSet_OneToMany(Set<FieldInfo> fieldInfoSet_OneToMany) {
		this.fieldInfoSet_OneToMany = fieldInfoSet_OneToMany;
	}

	public Set<FieldInfo> getFieldInfoSet_ManyToOne() {
		return fieldInfoSet_ManyToOne;
	}

	public void setFieldInfoSet_ManyToOne(Set<FieldInfo> fieldInfoSet_ManyToOne) {
		this.fieldInfoSet_ManyToOne = fieldInfoSet_ManyToOne;
	}

	public Set<FieldInfo> getFieldInfoSet_ManyToMany() {
		return fieldInfoSet_ManyToMany;
	}

	public void setFieldInfoSet_ManyToMany(Set<FieldInfo> fieldInfoSet_ManyToMany) {
		this.fieldInfoSet_ManyToMany = fieldInfoSet_ManyToMany;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * This is the only owned-field collection with REMOVE cascade and no isdelete filter, so
	 * deleting this entity removes every FieldInfo row it owns, soft-deleted ones included.
	 */
	public Set<FieldInfo> getFieldInfoSetAll() {
		return fieldInfoSetAll;
	}

	public void setFieldInfoSetAll(Set<FieldInfo> fieldInfoSetAll) {
		this.fieldInfoSetAll = fieldInfoSetAll;
	}
	
	/**
	 * Only id, name, path, description and createTime are written; with org.json, putting a null
	 * value drops that key, so a null description is simply absent.
	 */
	@Override
	public String toJSONString() {
		try {
			return new JSONObject().put("id", this.getId()).put("name", this.getName()).put("path", this.getPath())
					.put("description", this.getDescription()).put("createTime", this.getCreateTime()).toString();
		} catch (JSONException e) {
			// On a JSONException the error is logged and "{}" is returned instead of throwing.
			LoggerBox.EXCEPTION_LOGGER.record("实体信息转化为JSON发生异常", e);
			return "{}";
		}
	}

	/**
	 * Setting the id directly breaks its link to path, since the constructor derives it from path.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Satisfies Idable with the id column value.
	 */
	@Override
	public String getId() {
		return id;
	}

}
