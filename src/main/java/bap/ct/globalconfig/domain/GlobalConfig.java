/*
 * JPA entity that holds one configuration value per ConfigKey.
 */
package bap.ct.globalconfig.domain;

import bap.core.annotation.Description;
import bap.ct.globalconfig.domain.enums.ConfigKey;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 系统全局配置，一个键一行
 */
@Entity
@Table(name = "ct_global_config")
@Description("系统全局配置")
public class GlobalConfig implements Serializable {

	private static final long serialVersionUID = 6620945163406455573L;

	/**
	 * The enum itself is the primary key and is stored by constant name in configkey. Renaming a
	 * constant means existing rows no longer match the new name.
	 */
	@Id
	@Enumerated(EnumType.STRING)
	@Column(name = "configkey", length = 50)
	@Description("配置键")
	private ConfigKey key;

	/**
	 * The value is stored as free text in a column named value, with no type of its own.
	 */
	@Column(name = "value")
	@Description("配置值")
	private String value;

	public ConfigKey getKey() {
		return key;
	}

	public void setKey(ConfigKey key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
