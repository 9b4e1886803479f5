/*
 * JPA entity for one aggregate statistic of an entity-business configuration: a function, the
 * field it applies to, a display order and an on/off flag. Unlike EntityConfig and UploadConfig it
 * carries no second-level cache annotations. DynamicInsert/DynamicUpdate make Hibernate write only
 * non-null or changed columns. The function is saved by ordinal, so inserting or reordering
 * AggregateFunType constants changes what existing rows mean.
 */
package bap.ct.businessconfig.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.enums.AggregateFunType;
import bap.core.logger.LoggerBox;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 统计配置信息
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_statistics_info")
@Description("统计配置信息")
public class StatisticsInfo extends IdEntity implements Cloneable {

	private static final long serialVersionUID = -3519287342116617052L;

	/** 统计项名称，也是统计语句中的别名 */
	@Column(name = "name")
	@Description("统计项名称")
	private String name;

	/** Stored as the enum ordinal. */
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "funtype")
	@Description("统计函数")
	private AggregateFunType funType = AggregateFunType.count;

	/**
	 * Name of the field that funType aggregates; with the default count function it may be left
	 * unset.
	 */
	@Column(name = "fieldname")
	@Description("统计字段")
	private String fieldName;

	/**
	 * New items start enabled.
	 */
	@Column(name = "isvalid")
	@Description("是否有效")
	private boolean isValid = true;

	/**
	 * Defaults to 0, so items that were never sorted all share position 0.
	 */
	@Column(name = "ordercode")
	@Description("显示索引")
	private Integer orderCode = 0;

	/**
	 * This is the only field that writes the business key, so moving a statistic to another
	 * business means changing this value, as BusinessConfigService.copy does.
	 */
	@Column(name = "entitybusinessid", length = 32)
	@Description("对应的实体业务配置")
	private String entityBusinessID;

	/** Read-only view of entitybusinessid; only entityBusinessID writes the key. */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "entitybusinessid", nullable = false, insertable = false, updatable = false)
	private EntityBusiness entityBusiness;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AggregateFunType getFunType() {
		return funType;
	}

	public void setFunType(AggregateFunType funType) {
		this.funType = funType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean getIsValid() {
		return isValid;
	}

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}

	public Integer getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(Integer orderCode) {
		this.orderCode = orderCode;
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
		// Setting only this reference leaves the saved key unchanged.
		this.entityBusiness = entityBusiness;
	}

	/** Shallow copy that keeps the inherited id. Returns null, after logging, if cloning fails. */
	@Override
	public StatisticsInfo clone() {
		StatisticsInfo info = null;
		try {
			// Object.clone copies every field, including the inherited id and entityBusinessID, so
			// a caller that saves the copy as a new row must clear the id and repoint the key
			// first.
			info = (StatisticsInfo) super.clone();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("统计配置信息克隆发生异常。", e);
		}
		return info;
	}
}
