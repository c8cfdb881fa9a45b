/*
 * Turns a label into two lowercase search keys, the full pinyin and the string of initials,
 * returned as a two-element array. content must be non-null, or toCharArray throws.
 */
package com.tt.wingman.lwsv.apk.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {
    //把汉字转成拼音
    public static String[] converte(String content) {
        StringBuilder pinyinSb = new StringBuilder();
        StringBuilder shortPinyinSb = new StringBuilder();
        //得到所有汉字
        char[] nameChar = content.toCharArray();
        //设置拼音输出样式
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            String nameCharStr = Character.toString(nameChar[i]);
            // Characters in the CJK range U+4E00 to U+9FA5 use their first toneless reading, so 微信
            // gives weixin and wx; a character with no reading adds nothing.
            if (nameCharStr.matches("[\\u4E00-\\u9FA5]+")) {
                String pinyinStr = null;
                try {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(
                            nameChar[i], defaultFormat);
                    if (readings != null && readings.length > 0) {
                        pinyinStr = readings[0];
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
                if (pinyinStr != null) {
                    pinyinSb.append(pinyinStr);
                    shortPinyinSb.append(pinyinStr.charAt(0));
                }
            } else if (nameCharStr.matches("^[a-zA-Z]*")) {
                pinyinSb.append(nameCharStr.toLowerCase());
                shortPinyinSb.append(nameCharStr.toLowerCase());
            } else if (nameCharStr.matches("[0-9]*")){
            	pinyinSb.append(nameCharStr);
                shortPinyinSb.append(nameCharStr);
            }
        }
        // Characters matching none of the branches, such as spaces or punctuation, appear in
        // neither key.
        String[] result = new String[]{pinyinSb.toString(), shortPinyinSb.toString()};
        return result;
    }
}
