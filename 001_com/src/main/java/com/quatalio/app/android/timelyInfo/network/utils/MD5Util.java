/*
 * Computes lowercase hex MD5 digests of strings, byte arrays and files and compares them against
 * known values. All digests share one static MessageDigest created in the static initializer; the
 * byte-array and file methods are synchronized on the class so only one update-then-digest
 * sequence runs at a time, and digest() resets the shared instance for the next call.
 */
package com.quatalio.app.android.timelyInfo.network.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final String TAG = "MD5Util";
    /**
     * way2: 用于获取一个String的md5值
     * 
     * @param str
     *            传入要获取md5的String
     * @return 返回md5的值
     */
    public static String getMD5String(String str) {
        String digest = null;
        try {
            // Hashes the UTF-8 bytes, so the result does not depend on the platform's default
            // charset; any failure yields null.
            byte[] strTemp = str.getBytes("UTF-8");
            digest = getMD5String(strTemp);
        } catch (Exception e) {
            e.printStackTrace();
            digest = null;
        }
        return digest;
    }

    private static final int BUFFER_SIZE = 4 * 1024;

    /**
     * Shared by every hashing method; stays null if MD5 is unavailable.
     */
    private static MessageDigest messagedigest = null;
    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "MD5FileUtil messagedigest initialize failed");
            e.printStackTrace();
        }
    }

    /**
     * Reads in 4096-byte chunks, feeding only the len bytes actually read; returns null when the
     * file is missing or unreadable, and the stream is closed in finally either way.
     */
    public static synchronized String getFileMD5String(File file) {
        String md5StrResult = null;
        InputStream in = null;

        try {
            in = new FileInputStream(file);

            byte[] bytes = new byte[BUFFER_SIZE];
            int len = -1;
            while (-1 != (len = in.read(bytes))) {
                messagedigest.update(bytes, 0, len);
            }

            // 转换并返回包含16进制字符的字符串
            md5StrResult = bufferToHex(messagedigest.digest());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5StrResult;
    }

    /**
     * way1: 用于获取一个字节数组的md5值
     * 
     * @return md5 串
     */
    public static synchronized String getMD5String(byte[] bytes) {
        try {
            messagedigest.update(bytes);
            // 转换并返回包含16进制字符的字符串
            return bufferToHex(messagedigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String bufferToHex(byte[] bytes) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * Writes n bytes starting at offset m as two hex digits each, high nibble first, so a 16-byte
     * MD5 becomes 32 characters; e.g. byte 0xA5 is -91, masks to 0xA0, shifted to 10 giving 'a',
     * and 0xA5 & 0xf = 5 giving '5'. Masking before the shift keeps negative bytes from indexing
     * out of range.
     */
    private static String bufferToHex(byte[] bytes, int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            char c0 = hexDigits[(bytes[l] & 0xf0) >> 4];
            char c1 = hexDigits[bytes[l] & 0xf];
            stringbuffer.append(c0);
            stringbuffer.append(c1);
        }
        return stringbuffer.toString();
    }

    private static char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * way3 用于比较一个已知md5和一个文件的md5值是否相等
     */
    public static boolean compareMD5File(String md5, String filePath) {
        Log.d("compareMD5File", "base md5 : " + md5);
        if (!TextUtils.isEmpty(md5)) {
            String calcMD5 = getFileMD5String(new File(filePath));
            Log.d("compareMD5File", "calc md5 : " + calcMD5);
            return md5.equalsIgnoreCase(calcMD5);
        }
        return false;
    }

    /**
     * Both files are hashed even if the first fails; false when the first hash is null or empty,
     * otherwise a case-insensitive match.
     */
    public static boolean compareTwoPathMD5(String baseFilePath, String comparePath) {

        String baseMD5 = getFileMD5String(new File(baseFilePath));
        String calcMD5 = getFileMD5String(new File(comparePath));
        Log.d("compareMD5File", "baseMd5 md5 : " + baseMD5);
        Log.d("compareMD5File", "calc md5 : " + calcMD5);
        if (!TextUtils.isEmpty(baseMD5)) {
            return baseMD5.equalsIgnoreCase(calcMD5);
        }
        return false;
    }

    /**
     * Returns false for an empty expected hash or null bytes before any hashing; a null digest
     * also compares false.
     */
    public static boolean compareMD5Bytes(String md5, byte[] bytes) {
        if (TextUtils.isEmpty(md5)) {
            Log.d(TAG, "baseMd5 is empty");
            return false;
        }
        if (bytes == null) {
            Log.d(TAG, "bytes is null");
            return false;
        }
        String bytesMD5 = getMD5String(bytes);
        return md5.equalsIgnoreCase(bytesMD5);
    }

}
