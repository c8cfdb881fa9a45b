/*
 * Turns a string into two lowercase search keys, a full pinyin spelling and an initials string, by
 * walking it one char at a time. Chinese characters in the basic CJK range go through HanyuPinyin
 * with a lowercase, toneless format, while ASCII letters are lowercased and digits are copied into
 * both keys. Everything else is dropped.
 */
package com.quatalio.wingman.lwsv.apk.util;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import pinyin.HanyuPinyin;
import pinyinformat.BaseCallBack;
import pinyinformat.ShowRecord;
import pinyinformat.WallpaperGridAdapter;

public class PinYinUtils {
    /**
     * 将字符串中的汉字转为汉语拼音，字母转为小写，数字保留，其余字符忽略
     * @param chines 待转换的字符串
     * @return [全拼, 首字母]
     */
    public static String[] converte(String chines) {
        StringBuilder pinyinName = new StringBuilder();
        StringBuilder shortPinyin = new StringBuilder();
        char[] nameChar = chines.toCharArray();
        ShowRecord defaultFormat = new ShowRecord();
        defaultFormat.setCaseType(WallpaperGridAdapter.LOWERCASE);
        defaultFormat.setToneType(BaseCallBack.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            String character = Character.toString(nameChar[i]);
            if (character.matches("[\\u4E00-\\u9FA5]+")) {
                String s = null;
                try {
                    // Only the first reading in the returned array is used, so a character with
                    // several readings always maps to that first one. On a format exception s
                    // stays null and the character is skipped in both keys.
                    s = HanyuPinyin.toPinyinArray(nameChar[i], defaultFormat)[0];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
                if (null != s) {
                    pinyinName.append(s);
                    shortPinyin.append(s.charAt(0));
                }
            } else if (character.matches("^[a-zA-Z]*")) {
                pinyinName.append(character.toLowerCase());
                shortPinyin.append(character.toLowerCase());
            }
            else if (character.matches("[0-9]*")) {
                pinyinName.append(character);
                shortPinyin.append(character);
            }
        }
        // Example: for "Ab-3" this returns {"ab3", "ab3"}, because the hyphen matches no branch.
        return new String[]{pinyinName.toString(), shortPinyin.toString()};
    }
}
