/*
 * Builds Java identifiers from mixed Chinese and ASCII text. parts splits the text into sections,
 * taking one pinyin reading per Han character through the shared FORMAT and keeping runs of ASCII
 * name characters together. attr, bag and className differ only in how they join those sections,
 * and each one passes its result through identifier.
 */
package bap.ct.entitybuilder.support;

import bap.core.logger.LoggerBox;
import bap.ct.entitybuilder.domain.BuildEntity;
import bap.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于由中文描述生成 Java 名称。
 * <p>
 * 文本先按 {@link BuildEntity#SPLIT_REGEX} 分成词，每个汉字取其第一个读音（小写、不带声调、ü 写作 v）作为一节，
 * 连续的 ASCII 字母、数字和下划线作为一节，其他字符舍去；各节再按所需格式拼接。
 * 结果以数字开头时前加 "_"，使其成为合法的标识符。
 */
public final class Pinyin {

	/**
	 * Configured once in the static block below and only read afterwards, by firstReading.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private Pinyin() {
	}

	/**
	 * 转为属性名（首字母小写的驼峰形式），如 "用户名称" 转为 "yongHuMingCheng"
	 */
	public static String attr(String text) {
		StringBuilder name = new StringBuilder();
		for (String part : parts(text)) {
			// Only the very first section is uncapitalised and every later one is capitalised,
			// which gives camel case.
			name.append(name.length() == 0 ? StringUtil.uncapitalize(part) : StringUtil.capitalize(part));
		}
		return identifier(name.toString());
	}

	/**
	 * 转为包名的一段（全部小写，无分隔符），如 "用户管理" 转为 "yonghuguanli"
	 */
	public static String bag(String text) {
		StringBuilder name = new StringBuilder();
		for (String part : parts(text)) {
			name.append(part.toLowerCase());
		}
		return identifier(name.toString());
	}

	/**
	 * 转为类名（首字母大写的驼峰形式），如 "用户" 转为 "YongHu"
	 */
	public static String className(String text) {
		StringBuilder name = new StringBuilder();
		for (String part : parts(text)) {
			name.append(StringUtil.capitalize(part));
		}
		return identifier(name.toString());
	}

	/**
	 * 把文本拆成各节：每个汉字的拼音为一节，连续的 ASCII 字母、数字、下划线为一节
	 */
	private static List<String> parts(String text) {
		List<String> parts = new ArrayList<String>();
		if (text == null) {
			return parts;
		}
		// Each word is processed separately, so an ASCII run never continues across a separator
		// match.
		for (String word : text.split(BuildEntity.SPLIT_REGEX)) {
			StringBuilder ascii = new StringBuilder();
			for (int i = 0; i < word.length(); i++) {
				char c = word.charAt(i);
				if (isAsciiNameChar(c)) {
					ascii.append(c);
					continue;
				}
				// A character that is not an ASCII name character ends the current run first,
				// which keeps sections in text order. A character with no reading is dropped but
				// still splits the run, so "a-b" gives ["a", "b"].
				if (ascii.length() > 0) {
					parts.add(ascii.toString());
					ascii.setLength(0);
				}
				String reading = firstReading(c);
				if (reading != null) {
					parts.add(reading);
				}
			}
			if (ascii.length() > 0) {
				parts.add(ascii.toString());
			}
		}
		return parts;
	}

	/**
	 * 汉字的第一个读音；非汉字或无读音时为 null
	 */
	private static String firstReading(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// Characters with several readings keep only the first one listed. pinyin4j returns
			// null for characters that are not Han, and those produce no section.
			return readings == null || readings.length == 0 || readings[0].isEmpty() ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			LoggerBox.EXCEPTION_LOGGER.record("汉字转拼音发生异常", e);
			return null;
		}
	}

	private static boolean isAsciiNameChar(char c) {
		// Accented Latin letters are not included here, so they go to firstReading and are
		// dropped.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
	}

	/**
	 * 以数字开头的名称前加 "_"
	 */
	private static String identifier(String name) {
		// Example: bag("9Lives") lowercases the single run to "9lives" and returns "_9lives". An
		// empty name, from null or all-punctuation text, is returned as "".
		if (name.length() > 0 && Character.isDigit(name.charAt(0))) {
			return "_" + name;
		}
		return name;
	}
}
