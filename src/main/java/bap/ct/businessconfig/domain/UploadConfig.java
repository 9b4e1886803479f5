/*
 * JPA entity holding the attachment settings of one field configuration; its only setting says
 * whether the attachment file is deleted along with the record. It is kept in the second-level
 * cache with a read-write strategy. It is tied to its field configuration through fieldConfigID,
 * with a lazy read-only reference on the same column.
 */
package bap.ct.businessconfig.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.logger.LoggerBox;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 附件上传配置参数
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_upload_config")
@Description("附件上传配置参数")
public class UploadConfig extends IdEntity implements Cloneable {

	private static final long serialVersionUID = 2315180733957113406L;

	/**
	 * JPA needs this no-argument constructor to instantiate rows it loads.
	 */
	public UploadConfig() {
	}

	/** 构造函数 */
	public UploadConfig(String fieldConfigID) {
		// Used when an attachment field is saved: only the key is set, and isDeleteFile keeps its
		// default of true.
		this.fieldConfigID = fieldConfigID;
	}

	/** 删除记录时是否同时删除附件文件 */
	@Column(name = "isdeletefile")
	@Description("是否删除附件文件")
	private boolean isDeleteFile = true;

	/**
	 * This is the column actually written for the link to FieldConfig.
	 */
	@Column(name = "fieldconfigid", length = 32)
	@Description("对应的字段信息配置")
	private String fieldConfigID;

	/** Read-only view of fieldconfigid; FieldConfig.uploadConfigList is mapped by it. */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "fieldconfigid", nullable = false, insertable = false, updatable = false)
	private FieldConfig fieldConfig;

	public boolean getIsDeleteFile() {
		return isDeleteFile;
	}

	public void setIsDeleteFile(boolean isDeleteFile) {
		this.isDeleteFile = isDeleteFile;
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
	public UploadConfig clone() {
		UploadConfig config = null;
		try {
			// The copy keeps isDeleteFile and both key fields; BusinessConfigService clears its id
			// and points fieldConfigID at the cloned field configuration before saving it.
			config = (UploadConfig) super.clone();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("附件上传配置克隆发生异常。", e);
		}
		return config;
	}
}
