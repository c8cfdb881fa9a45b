/*
 * Converts a string into two lowercase strings: its full toneless pinyin, and the first letter of
 * each syllable. Characters from U+4E00 to U+9FA5 use their first pinyin reading. ASCII letters
 * are lowercased and digits are copied into both strings. Every other character, such as a space
 * or punctuation, is dropped.
 */
package com.quatalio.app.android.LookWorldSmallVideo.apk.util;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import pinyin.PinyinHelper;
import pinyinformat.HanyuPinyinCaseType;
import pinyinformat.HanyuPinyinOutputFormat;
import pinyinformat.HanyuPinyinToneType;

public class PinYinUtils {
    public static String[] converte(String chinese) {
        StringBuilder pinyin = new StringBuilder();
        StringBuilder sb1 = new StringBuilder();
        char[] chars = chinese.toCharArray();
        // The shared format drops tone marks and forces lowercase, so a syllable's first character
        // is always a plain letter.
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);

        for (int i = 0; i < chars.length; i++) {
            String str = Character.toString(chars[i]);
            if (str.matches("[\\u4E00-\\u9FA5]+")) {
                String firstPinyin = null;
                try {
                    // Only the first reading is used, so a character with several pronunciations
                    // always yields the same one.
                    firstPinyin = PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat)[0];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
                if (firstPinyin != null) {
                    pinyin.append(firstPinyin);
                    // The abbreviation gets one letter per Chinese character but the whole
                    // character for letters and digits. For example, "A1" gives {"a1", "a1"}.
                    sb1.append(firstPinyin.charAt(0));
                }
            } else if (str.matches("^[a-zA-Z]*")) {
                pinyin.append(str.toLowerCase());
                sb1.append(str.toLowerCase());
            } else if (str.matches("[0-9]*")) {
                pinyin.append(str);
                sb1.append(str);
            }
        }
        return new String[]{pinyin.toString(), sb1.toString()};
    }
}
