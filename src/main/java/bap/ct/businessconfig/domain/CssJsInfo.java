/*
 * Holds the external CSS and JavaScript include markup for one entity business configuration,
 * keyed by the entityBusinessID string column. A read-only lazy one-to-one association maps the
 * same column, so the link is written only through the id. New instances start with a default
 * script tag, and clone() gives an independent copy of the field values.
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
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * css及js引用js脚本
 * 
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "ct_cssjs_info")
@Description("外部css与js引用信息")
public class CssJsInfo extends IdEntity implements Cloneable {
	public CssJsInfo() {
		super();
	}

	/**
	 * Only the id is set here; cssJs keeps its default script markup.
	 */
	public CssJsInfo(String entityBusinessID) {
		this.entityBusinessID = entityBusinessID;
	}

	/**
	 * Holds raw HTML tags as a large text column.
	 */
	@Lob
	@Column(name = "cssjs")
	@Description("css-js引用信息")
	private String cssJs = "<script type=\"text/javascript\" src=\"window.bp/js/ct_list_custom.js\"></script>";

	public String getCssJs() {
		return cssJs;
	}

	public void setCssJs(String cssJs) {
		this.cssJs = cssJs;
	}

	@Column(name = "entitybusinessid", length = 32)
	@Description("相应的实体业务配置")
	private String entityBusinessID;

	public String getEntityBusinessID() {
		return entityBusinessID;
	}

	public void setEntityBusinessID(String entityBusinessID) {
		this.entityBusinessID = entityBusinessID;
	}

	/**
	 * The insertable and updatable flags are false, so this association never writes the column;
	 * set entityBusinessID to change the link.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "entitybusinessid", nullable = false, insertable = false, updatable = false)
	private EntityBusiness entityBusiness;

	public EntityBusiness getEntityBusiness() {
		return entityBusiness;
	}

	public void setEntityBusiness(EntityBusiness entityBusiness) {
		this.entityBusiness = entityBusiness;
	}

	/**
	 * Objects such as entityBusiness are shared with the original; if cloning fails, the error is
	 * logged and null is returned.
	 */
	public CssJsInfo clone() {
		CssJsInfo rtn = null;
		try {
			rtn = (CssJsInfo) super.clone();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("Css_JS信息克隆发生异常。", e);
		}
		return rtn;
	}

}
