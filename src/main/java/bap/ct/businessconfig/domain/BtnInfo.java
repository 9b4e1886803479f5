/*
 * Persists one configurable button for an entity business configuration: its type, validity flag,
 * label, script body, display order, icon type and icon. The link to EntityBusiness is stored
 * through the entityBusinessID string, while the lazily loaded entityBusiness association reads
 * the same column without writing it. With @DynamicInsert and @DynamicUpdate, Hibernate builds its
 * insert and update SQL from the fields that are set or changed, not from every column. clone()
 * gives a copy that can be changed without touching the original object's field values.
 */
package bap.ct.businessconfig.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.logger.LoggerBox;
import bap.ct.businessconfig.domain.enums.ButtonType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * 按钮信息
 * 
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_btn_info")
@Description("自定义按钮信息")
public class BtnInfo extends IdEntity implements Cloneable {
	/**
	 * Field initializers run before this body, so every argument here replaces its default;
	 * passing a null orderCode stores null rather than 20, while icoType and icon keep their
	 * defaults.
	 */
	public BtnInfo(ButtonType type, boolean isValid, String name, String javaScript, Integer orderCode,
			String entityBusinessID) {
		super();
		this.type = type;
		this.isValid = isValid;
		this.name = name;
		this.jScript = javaScript;
		this.orderCode = orderCode;
		this.entityBusinessID = entityBusinessID;
	}

	public BtnInfo() {
	}

	/**
	 * The type is stored as the enum's position, so reordering or inserting ButtonType constants
	 * changes how existing rows are read.
	 */
	@Enumerated(EnumType.ORDINAL)
	@Column(name = "type")
	@Description("按钮类型")
	private ButtonType type = ButtonType.CUSTOM_BTN;

	@Column(name = "isvalid")
	@Description("是否有效")
	private boolean isValid = true;

	@Column(name = "name")
	@Description("按钮名称")
	private String name;

	@Lob
	@Column(name = "jscript")
	@Description("javascript脚本")
	private String jScript;

	@Column(name = "ordercode")
	@Description("显示索引")
	private Integer orderCode = 20;

	@Column(name = "icotype", length = 2)
	@Description("按钮ico类型")
	private String icoType = "0";

	@Column(name = "icon", length = 100)
	@Description("自定义按钮图片信息")
	private String icon;

	public ButtonType getType() {
		return type;
	}

	public boolean getIsValid() {
		return isValid;
	}

	public String getName() {
		return name;
	}

	public String getjScript() {
		return jScript;
	}

	public void setType(ButtonType type) {
		this.type = type;
	}

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setjScript(String jScript) {
		this.jScript = jScript;
	}

	/**
	 * Changing the saved link means setting this id, because the entityBusiness association below
	 * maps the same column as read-only.
	 */
	@Column(name = "entitybusinessid", length = 32)
	@Description("对应的实体业务配置")
	private String entityBusinessID;

	/**
	 * Setting this object alone changes nothing in the database, since insertable and updatable
	 * are false; keep it in line with entityBusinessID.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "entitybusinessid", nullable = false, insertable = false, updatable = false)
	private EntityBusiness entityBusiness;

	public String getEntityBusinessID() {
		return entityBusinessID;
	}

	public EntityBusiness getEntityBusiness() {
		return entityBusiness;
	}

	public void setEntityBusinessID(String entityBusinessID) {
		this.entityBusinessID = entityBusinessID;
	}

	public void setEntityBusiness(EntityBusiness entityBusiness) {
		this.entityBusiness = entityBusiness;
	}

	public Integer getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(Integer orderCode) {
		this.orderCode = orderCode;
	}

	public String getIcoType() {
		return icoType;
	}

	public void setIcoType(String icoType) {
		this.icoType = icoType;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * The copy comes from super.clone(), so object fields such as entityBusiness are shared, not
	 * copied; if cloning throws, the error is logged and null is returned, so callers must check
	 * for null.
	 */
	public BtnInfo clone() {
		BtnInfo rtn = null;
		try {
			rtn = (BtnInfo) super.clone();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("按钮信息克隆发生异常。", e);
		}
		return rtn;
	}

}
