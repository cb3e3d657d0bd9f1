/*
 * Turns text into toneless pinyin one character at a time. The constructor sets the output format
 * once, and toPinyin reuses it for every character. Each Chinese character becomes its first
 * reading, and any other character is copied unchanged.
 */
package com.lannorio.sdk.base.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinConverter {
    /**
     * Shared by every call; the constructor changes only its tone type from the library's
     * defaults.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinyinConverter() {
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * Chinese characters become their toneless pinyin; the rest is kept.
     */
    public String toPinyin(String text) {
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // A character with several readings yields several strings and only the first is
                // kept, so "中国" gives "zhongguo".
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                BaseUtils.logError("PinyinConverter", e.toString());
            }
            if (readings != null && readings.length > 0) {
                pinyin.append(readings[0]);
            } else {
                // Non-Chinese characters get no readings and are copied as they are, as is any
                // character whose lookup failed with a format error.
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }
}
