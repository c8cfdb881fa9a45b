/*
 * Computes MD5 digests of strings, byte arrays and files as 32-character lowercase hex, and
 * compares them case-insensitively with expected values. Every hash goes through one static
 * MessageDigest created at class load; each method that updates it is synchronized on the class,
 * so input from two threads never mixes, and digest() resets it for the next call. Failures are
 * logged and come back as a null hash.
 */
package com.obtatec.filemanager.network.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final String TAG = "MD5Util";
    /**
     * Stays null if MD5 is unavailable; each digest call then throws inside its try and returns
     * null.
     */
    private static MessageDigest messagedigest = null;
    private static final int BUFFER_SIZE = 4096;
    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            Log.e(TAG, "MD5FileUtil messagedigest initialize failed");
            nsaex.printStackTrace();
        }
    }

    private static String bufferToHex(byte bytes[]) {

        return bufferToHex(bytes, 0, bytes.length);

    }

    /**
     * Each byte becomes two characters, high nibble first: 0x3C gives "3c", and a negative byte
     * such as 0xF0 is masked before shifting, so it gives "f0".
     */
    private static String bufferToHex(byte bytes[], int start,
            int length) {

        StringBuffer stringbuffer = new StringBuffer(2 * length);

        int end = start + length;

        for (int l = start; l < end; l++) {

            char c0 = hexDigits[(bytes[l] & 0xf0) >> 4];
            char c1 = hexDigits[bytes[l] & 0xf];

            stringbuffer.append(c0);
            stringbuffer.append(c1);
        }

        return stringbuffer.toString();
    }

    public static String getMD5String(String text) {
        String  md5 = null;
        try {
            // Encodes as UTF-8 so the same text hashes the same way on every device; a null text
            // throws inside the try and yields null.
            md5 = getMD5String(text.getBytes("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return md5;
    }
    /**
     * Rejects an empty expected hash or null data up front; otherwise hex case is ignored, so an
     * upper-case expected value still matches.
     */
    public static boolean compareMD5Bytes(String baseMd5, byte[] data){
        if (TextUtils.isEmpty(baseMd5)) {
            Log.d(TAG, "baseMd5 is empty");
            return false;
        }
        if (data == null) {
            Log.d(TAG, "bytes is null");
            return false;
        }
        return baseMd5.equalsIgnoreCase(getMD5String(data));
    }

    public static synchronized String getMD5String(byte bytes[]) {
        String md5 = null;
        try {
            // update followed by digest hashes exactly these bytes and leaves the digest reset for
            // the next caller.
            messagedigest.update(bytes);
            md5 = bufferToHex(messagedigest.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return md5;
    }

    public static synchronized String getFileMD5String(File file) {

        FileInputStream fis = null;
        String md5 = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int numRead = 0;

            // Feeds the file in 4096-byte chunks, passing numRead so a short last read adds only
            // the bytes read; a 10000-byte file goes in as 4096, 4096 and 1808.
            while ((numRead = fis.read(buffer)) != -1) {
                messagedigest.update(buffer, 0, numRead);
            }
            md5 = bufferToHex(messagedigest.digest());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on each path, including after a read error.
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fis = null;
            }
        }

        return md5;
    }
    /**
     * An empty expected hash never matches; a file that cannot be read gives a null hash, which
     * equalsIgnoreCase treats as no match.
     */
    public static boolean compareMD5File(String baseMd5, String apkPath){
        boolean  isMatch = false;
        Log.d("compareMD5File", "base md5 : " + baseMd5);
        if(!TextUtils.isEmpty(baseMd5)){
            File file = new File(apkPath);
            String currentMd5 = getFileMD5String(file);
            Log.d("compareMD5File", "calc md5 : " + currentMd5);
            isMatch = baseMd5.equalsIgnoreCase(currentMd5);
        }
        return isMatch;

    }

    public static boolean compareTwoPathMD5(String basePath, String apkPath){
        boolean  isMatch = false;

        File file = new File(basePath);
        String baseMd5 = getFileMD5String(file);

        File apkFile = new File(apkPath);
        String currentMd5 = getFileMD5String(apkFile);
        Log.d("compareMD5File", "baseMd5 md5 : " + baseMd5);
        Log.d("compareMD5File", "calc md5 : " + currentMd5);
        // Only the first path's hash is checked for emptiness; if the second file cannot be read,
        // its null hash makes the comparison fail.
        if (!TextUtils.isEmpty(baseMd5)) {
            isMatch = baseMd5.equalsIgnoreCase(currentMd5);

        }

        return isMatch;

    }
    /**
     * Lowercase digits, so every hex string built here is lowercase.
     */
    private static char hexDigits[] = {'0', '1', '2', '3','4', '5', '6', '7', '8', '9', 'a', 'b', 'c','d', 'e', 'f'};

}
