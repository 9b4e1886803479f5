/*
 * Exposes the code generation module's fixed version string through one static getter.
 */
package bap.ct;

/**
 * 代码生成模块的版本，写入生成的代码中
 */
public final class CTVersion {

	private static final String VERSION = "1.0.0";

	private CTVersion() {
	}

	public static String getVersion() {
		return VERSION;
	}
}
