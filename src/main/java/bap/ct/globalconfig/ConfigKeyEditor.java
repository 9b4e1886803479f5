/*
 * Lets request parameters bind to ConfigKey constants through the generic EnumEditor.
 */
package bap.ct.globalconfig;

import bap.ct.businessconfig.editor.EnumEditor;
import bap.ct.globalconfig.domain.enums.ConfigKey;

/**
 * 请求字符串到 ConfigKey 的转换器
 */
public class ConfigKeyEditor extends EnumEditor<ConfigKey> {

	public ConfigKeyEditor() {
		super(ConfigKey.class);
	}
}
