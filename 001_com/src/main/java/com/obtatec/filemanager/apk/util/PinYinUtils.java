/*
 * Converts a string into two lowercase forms and returns them as {full, initials}. The full form
 * joins the toneless pinyin of each CJK character, and the initials form keeps only the first
 * letter of each reading. ASCII letters are lowercased and digits are kept unchanged in both
 * forms, while any other character is dropped; for example, "中a1" gives {"zhonga1", "za1"}.
 */
package com.obtatec.filemanager.apk.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {

    public static String[] converte(String chineses){
        StringBuilder compositePinyin = new StringBuilder();
        StringBuilder headPinYin = new StringBuilder();
        // The input must not be null. Empty input returns two empty strings.
        char[] chars = chineses.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE); //设置大小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); //设置声调格式
        // Each character is tested by itself, so the letter and digit patterns only ever see one
        // character.
        for(int i = 0 ; i < chars.length; i++){
            String chine = Character.toString(chars[i]);
            // 判断是否为汉字
            if (chine.matches("[\\u4E00-\\u9FA5]+")) {
            String pinyin = null;
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                if (readings != null && readings.length > 0) {
                    // A character with several readings uses only the first one the library
                    // returns.
                    pinyin = readings[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // A character with no reading, or one whose lookup threw, adds nothing to either
            // output.
            if (pinyin != null) {
                // 取药音的第一个字符放进StringBuilder
                compositePinyin.append(pinyin);
                headPinYin.append(pinyin.charAt(0));
            }} else if(chine.matches("^[a-zA-Z]*")){
                compositePinyin.append(chine.toLowerCase());
                headPinYin.append(chine.toLowerCase());
            }else if(chine.matches("[0-9]*")){
                compositePinyin.append(chine);
                headPinYin.append(chine);
            }
        }

        return new String[]{compositePinyin.toString(),headPinYin.toString()};

    }
}
