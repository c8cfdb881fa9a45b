/*
 * Converts a string into two lowercase strings: one with the full romanization of each Chinese
 * character and one with only its first letter. ASCII letters and digits pass into both, and other
 * characters are dropped.
 */
package com.quatalio.app.android.timelyInfo.apk.util;

import d.a.a.e.a;
import d.a.a.e.b_2;
import d.a.a.e.c_2;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {
    /**
     * 传入String类型字符，将其转化为全拼字符、拼音首字母字符
     * @return {全拼字符,简拼字符}
     */
    public static String[] converte(String text) {
        StringBuilder allLetter = new StringBuilder();
        StringBuilder firstLetter = new StringBuilder();
        char[] sourceChar = text.toCharArray();
        b_2 format = new b_2();
        format.e(a.b);
        format.f(c_2.b);
        // Each character is handled on its own, so "Ab1" gives {"ab1", "ab1"}.
        for (int i = 0; i < sourceChar.length; i++) {
            String charStr = Character.toString(sourceChar[i]);
            // The range is the CJK Unified Ideographs block; spaces and punctuation match none of
            // the branches and are skipped.
            if (charStr.matches("[\\u4E00-\\u9FA5]+")) {// 说明汉字
                String temPinyin = null;
                try {
                    temPinyin = d.a.a.c_2.c(sourceChar[i],
                            format)[0];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
                // If the conversion threw, this character is left out of both results instead of
                // failing the whole string.
                if (temPinyin != null) {
                    allLetter.append(temPinyin);
                    firstLetter.append(temPinyin.charAt(0));
                }
            } else if (charStr.matches("^[a-zA-Z]*")) { // 说明是字母
                allLetter.append(charStr.toLowerCase());
                firstLetter.append(charStr.toLowerCase());
            } else if(charStr.matches("[0-9]*")){
                allLetter.append(charStr);
                firstLetter.append(charStr);
            }
        }
        String[] result = new String[2];
        result[0] = allLetter.toString();
        result[1] = firstLetter.toString();
        return result;
    }
}
