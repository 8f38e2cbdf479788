/*
 * Turns text into pinyin through one shared pinyin4j output format that is set up once, in the
 * private constructor. getInstance creates the single instance on first use. getSelling walks the
 * text one char at a time, asking pinyin4j for each char's readings, and falls back to the char
 * itself when there are none.
 */
package com.alratix.aiyov.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: every Chinese character becomes its lower-case pinyin without tone (the first reading
 * of a polyphone), joined with no separator; other characters stay as they are. "张三" gives
 * "zhangsan", "Tom李" gives "Tomli".
 */
public class CharacterParser {

    /**
     * Created on the first getInstance call. The method is synchronized, so concurrent first calls
     * still share one object.
     */
    private static CharacterParser instance;

    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as "v", so 绿 becomes "lv" instead of a ü spelling.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 获取一段文字的拼音, null gives "".
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        // Works per UTF-16 char, so a character outside the Basic Multilingual Plane is handled as
        // two separate chars.
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String[] readings = null;
            try {
                // pinyin4j returns null for a char with no Chinese reading, and that char then
                // goes through the fallback branch below.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                readings = null;
            }
            if (readings != null && readings.length > 0) {
                // For a polyphone only the first reading is used, so the result does not depend on
                // context.
                buffer.append(readings[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
