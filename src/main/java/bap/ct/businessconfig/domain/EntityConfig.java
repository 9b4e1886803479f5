/*
 * JPA entity that links one entity-business configuration to one scanned entity and owns that
 * entity's field configurations. It is kept in the second-level cache with a read-write strategy,
 * and DynamicInsert/DynamicUpdate make Hibernate write only non-null or changed columns. Both keys
 * are written only through the string ID fields. The two lazy @ManyToOne references share those
 * columns read-only, so setting a reference without its ID field changes nothing on save.
 * Related-entity configurations created by BusinessConfigService carry a null entityBusinessID, so
 * a row does not always belong to a business directly.
 */
package bap.ct.businessconfig.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.logger.LoggerBox;
import bap.ct.scanentity.domain.EntityInfo;

import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 实体信息配置
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_entity_config")
@Description("实体信息配置")
public class EntityConfig extends IdEntity implements Cloneable {

	private static final long serialVersionUID = 4431569035380237724L;

	/**
	 * JPA needs this no-argument constructor to instantiate rows it loads.
	 */
	public EntityConfig() {
	}

	/** 构造函数 */
	public EntityConfig(String entityBusinessID, String entityID) {
		// Sets only the two keys and leaves both references empty. BusinessConfigService passes
		// null here for configurations of related entities.
		this.entityBusinessID = entityBusinessID;
		this.entityID = entityID;
	}

	/** 对应的实体业务配置 */
	@Column(name = "entitybusinessid", length = 32)
	@Description("对应的实体业务配置")
	private String entityBusinessID;

	/** Read-only view of entitybusinessid; EntityBusiness.entityConfigList is mapped by it. */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "entitybusinessid", insertable = false, updatable = false)
	private EntityBusiness entityBusiness;

	/** 对应的实体信息 */
	@Column(name = "entityid", length = 32)
	@Description("对应的实体信息")
	private String entityID;

	/** Read-only view of entityid; EntityInfo.entityConfigSet is mapped by it. */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "entityid", nullable = false, insertable = false, updatable = false)
	private EntityInfo entityInfo;

	/** 字段配置，随实体配置一并删除（其外键使实体配置不能先于它们删除） */
	@OneToMany(mappedBy = "entityConfig", cascade = CascadeType.REMOVE)
	private List<FieldConfig> fieldConfigList;

	public String getEntityBusinessID() {
		return entityBusinessID;
	}

	public void setEntityBusinessID(String entityBusinessID) {
		this.entityBusinessID = entityBusinessID;
	}

	public EntityBusiness getEntityBusiness() {
		return entityBusiness;
	}

	/**
	 * This only changes the in-memory reference; the stored business key changes through
	 * setEntityBusinessID, and the same holds for setEntityInfo and entityID.
	 */
	public void setEntityBusiness(EntityBusiness entityBusiness) {
		this.entityBusiness = entityBusiness;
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

	public void setEntityInfo(EntityInfo entityInfo) {
		this.entityInfo = entityInfo;
	}

	/**
	 * Shallow copy that keeps the inherited id and the entityInfo reference, without the field
	 * configurations. Returns null, after logging, if cloning fails.
	 */
	@Override
	public EntityConfig clone() {
		EntityConfig config = null;
		try {
			config = (EntityConfig) super.clone();
			// Without this the shallow copy would hold the source's own list object; copies get
			// their field configurations cloned one by one instead.
			config.fieldConfigList = null;
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("实体信息配置克隆发生异常。", e);
		}
		return config;
	}
}
