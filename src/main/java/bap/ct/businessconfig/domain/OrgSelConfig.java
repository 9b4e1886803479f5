/*
 * Persists the settings of one organisation selector in ct_orgsel_config, linked one-to-one to a
 * FieldConfig through fieldconfigid. type chooses the selector kind, and getTypeStr turns it into
 * a string code. Three getters return fixed, ordered code-to-label maps for the scope choices of
 * each kind. clone() gives a shallow copy.
 */
package bap.ct.businessconfig.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.logger.LoggerBox;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 组织机构选择控件的配置参数
 * 
 */
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_orgsel_config")
@Description("组织机构选择控件的配置参数")
public class OrgSelConfig extends IdEntity implements Cloneable {

	private static final long serialVersionUID = -5606521532284919202L;

	/** 构造函数 */
	public OrgSelConfig() {
	}

	/** 构造函数 */
	public OrgSelConfig(int type, String fieldConfigID) {
		// This constructor sets only the kind and the field-config id. The other fields keep their
		// initializer defaults, such as maxCount 999 and tagConfig "[]".
		this.type = type;
		this.fieldConfigID = fieldConfigID;
	}

	/** 控件类型 */
	@Column(name = "type")
	@Description("控件类型")
	private int type;

	/** 成功回调函数 */
	@Column(name = "aftersuccess")
	@Description("成功回调函数")
	private String afterSuccess;

	/** 业务标签 */
	@Column(name = "initconfig", length = 100)
	@Description("业务标签")
	private String initConfig;

	/** 自定义业务标签 */
	@Column(name = "tagconfig")
	@Description("自定义业务标签")
	private String tagConfig = "[]";

	/** 可选上限 */
	@Column(name = "maxcount")
	@Description("可选上限")
	private int maxCount = 999;

	/** 是否不必须赋值 */
	@Column(name = "isrequired")
	@Description("是否不必须赋值")
	private boolean isRequired = true;

	/** 对应的字段信息配置 */
	@Column(name = "fieldconfigid", length = 32)
	@Description("对应的字段信息配置")
	private String fieldConfigID;

	/**
	 * Shares the fieldconfigid column with fieldConfigID but is neither inserted nor updated. The
	 * column is written only through fieldConfigID, and this association is a lazy read-only view
	 * of that row.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "fieldconfigid", nullable = false, insertable = false, updatable = false)
	private FieldConfig fieldConfig;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAfterSuccess() {
		return afterSuccess;
	}

	public void setAfterSuccess(String afterSuccess) {
		this.afterSuccess = afterSuccess;
	}

	public String getInitConfig() {
		return initConfig;
	}

	public void setInitConfig(String initConfig) {
		this.initConfig = initConfig;
	}

	public String getTagConfig() {
		return tagConfig;
	}

	public void setTagConfig(String tagConfig) {
		this.tagConfig = tagConfig;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public boolean getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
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

	/**
	 * Builds a new LinkedHashMap on every call, so the keys "1" and "2" keep their insertion order
	 * for display. Callers can change the returned map without affecting later calls.
	 */
	public Map<String, String> getDeptMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("1", "本机构");
		map.put("2", "全机构");
		return map;
	}

	/**
	 * Builds a fresh insertion-ordered map with four choices, keyed "1" to "4".
	 */
	public Map<String, String> getUserMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("1", "本部门");
		map.put("2", "本机构");
		map.put("3", "全机构");
		map.put("4", "用户组");
		return map;
	}

	/**
	 * Has the same two keys, "1" and "2", with the same labels as getDeptMap, built fresh on each
	 * call.
	 */
	public Map<String, String> getRoleMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("1", "本机构");
		map.put("2", "全机构");
		return map;
	}

	/**
	 * Maps type 0 to "dept", 1 to "user" and 2 to "role". Any other value, for example 5, gives
	 * "".
	 */
	public String getTypeStr() {
		switch (type) {
			case 0:
				return "dept";
			case 1:
				return "user";
			case 2:
				return "role";
			default:
				return "";
		}
	}

	/**
	 * A shallow copy: fieldConfig is shared with the original. If cloning throws, the error is
	 * logged with an empty message and null is returned.
	 */
	@Override
	public OrgSelConfig clone() {
		OrgSelConfig config = null;
		try {
			config = (OrgSelConfig) super.clone();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("", e);
		}
		return config;
	}
}
