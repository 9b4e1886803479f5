/*
 * Persists one named path of an entity business configuration in ct_path_info, with a description,
 * a static-page flag and a PathType. The owning configuration is linked by the entitybusinessid
 * column. The constructors are overloads that fill different subsets of path, description, type,
 * static flag and owner id, and they leave the rest at the field defaults. EntityBusiness loads
 * these rows ordered by type.
 */
package bap.ct.businessconfig.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.logger.LoggerBox;
import bap.ct.businessconfig.domain.enums.PathType;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 路径信息
 * 
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_path_info")
@Description("路径信息")
public class PathInfo extends IdEntity implements Cloneable {
	
	private static final long serialVersionUID = -7009219980035681843L;

	/** 构造函数 */
	public PathInfo() {
	}

	/** 构造函数 */
	public PathInfo(String path, String description) {
		// The owner id stays null and type stays general, so this path is not linked to any
		// configuration until setEntityBusinessID is called.
		this.path = path;
		this.description = description;
	}
	
	/** 构造函数 */
	public PathInfo(String path, String description,String entityBusinessID) {
		this.path = path;
		this.description = description;
		this.entityBusinessID = entityBusinessID;
	}
	
	/** 构造函数 */
	public PathInfo(String path, String description,PathType type,String entityBusinessID) {
		this.path = path;
		this.description = description;
		this.type = type;
		this.entityBusinessID = entityBusinessID;
	}
	
	/** 构造函数 */
	public PathInfo(String path, String description,PathType type,boolean isStatic,String entityBusinessID) {
		// Only this overload and the one taking type but no static flag change type. The others
		// keep PathType.general.
		this.path = path;
		this.description = description;
		this.isStatic = isStatic;
		this.type = type;
		this.entityBusinessID = entityBusinessID;
	}

	/** 构造函数 */
	public PathInfo(String path, String description, boolean isStatic,String entityBusinessID) {
		// type stays PathType.general here.
		this.path = path;
		this.description = description;
		this.isStatic = isStatic;
		this.entityBusinessID = entityBusinessID;
	}

	/** 路径字符串 */
	@Column(name = "path")
	@Description("路径字符串")
	private String path;

	/** 路径描述 */
	@Column(name = "description")
	@Description("路径描述")
	private String description;

	/** 是否为静态页 */
	@Column(name = "isstatic")
	@Description("是否为静态页")
	private boolean isStatic = false;
	
	/** 路径类型 */
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "type")
	@Description("路径类型")
	private PathType type = PathType.general;

	/** 对应的实体业务配置 */
	@Column(name = "entitybusinessid", length = 32)
	@Description("对应的实体业务配置")
	private String entityBusinessID;

	/**
	 * Shares the entitybusinessid column with entityBusinessID but is neither inserted nor
	 * updated. The link is written through entityBusinessID, and this lazy association only reads
	 * it. The column is nullable, so a path may have no owner.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "entitybusinessid", nullable = true, insertable = false, updatable = false)
	private EntityBusiness entityBusiness;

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

	public boolean getIsStatic() {
		return isStatic;
	}

	public void setIsStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}
	
	/**
	 * The value is stored by ordinal. Reordering or inserting PathType constants changes how
	 * existing rows are read and how EntityBusiness orders them.
	 */
	public PathType getType() {
		return type;
	}

	public void setType(PathType type) {
		this.type = type;
	}

	public String getEntityBusinessID() {
		return entityBusinessID;
	}

	public void setEntityBusinessID(String entityBusinessID) {
		this.entityBusinessID = entityBusinessID;
	}

	public EntityBusiness getEntityBusiness() {
		return entityBusiness;
	}

	public void setEntityBusiness(EntityBusiness entityBusiness) {
		this.entityBusiness = entityBusiness;
	}

	/**
	 * A shallow copy: entityBusiness is shared with the original. If cloning throws, the error is
	 * logged and null is returned.
	 */
	@Override
	public PathInfo clone() {
		PathInfo pathInfo = null;
		try {
			pathInfo = (PathInfo)super.clone();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("实体业务配置路径信息克隆发生异常。", e);
		}
		return pathInfo;
	}
	
}
