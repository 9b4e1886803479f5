/*
 * JPA entity for one validation rule of a field configuration. It has an enable flag, a numeric
 * type that decides how content is read, and the content itself, stored as a large object. It is
 * tied to its field configuration through fieldConfigID, with a lazy read-only reference on the
 * same column. It carries no second-level cache annotations. DynamicInsert/DynamicUpdate make
 * Hibernate write only non-null or changed columns.
 */
package bap.ct.businessconfig.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.logger.LoggerBox;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 字段验证规则
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_validation_rule")
@Description("字段验证规则")
public class ValidationRule extends IdEntity implements Cloneable {

	private static final long serialVersionUID = -1709398164398226510L;

	/**
	 * New rules start enabled.
	 */
	@Column(name = "isactived")
	@Description("是否启用")
	private boolean isActived = true;

	/** 0: content is {"rules":[{"name":..,"param":..,"msg":..}]}; any other type: content is used as it is. */
	@Column(name = "type")
	@Description("规则类型")
	private int type;

	@Lob
	@Column(name = "content")
	@Description("规则内容")
	private String content;

	/**
	 * This is the column actually written for the link to FieldConfig; copyFieldConfig points it
	 * at the cloned field configuration.
	 */
	@Column(name = "fieldconfigid", length = 32)
	@Description("对应的字段信息配置")
	private String fieldConfigID;

	/** Read-only view of fieldconfigid; FieldConfig.validationRuleList is mapped by it. */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "fieldconfigid", nullable = false, insertable = false, updatable = false)
	private FieldConfig fieldConfig;

	public boolean getIsActived() {
		return isActived;
	}

	public void setIsActived(boolean isActived) {
		this.isActived = isActived;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFieldConfigID() {
		return fieldConfigID;
	}

	public void setFieldConfigID(String fieldConfigID) {
		this.fieldConfigID = fieldConfigID;
	}

	public FieldConfig getFieldConfig() {
		return fieldConfig;
	}

	public void setFieldConfig(FieldConfig fieldConfig) {
		this.fieldConfig = fieldConfig;
	}

	/** Shallow copy that keeps the inherited id. Returns null, after logging, if cloning fails. */
	@Override
	public ValidationRule clone() {
		ValidationRule rule = null;
		try {
			// Copies the flag, type, content and both key fields, so the caller must clear the id
			// and repoint fieldConfigID before saving the copy as a new row.
			rule = (ValidationRule) super.clone();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("验证规则克隆发生异常。", e);
		}
		return rule;
	}
}
