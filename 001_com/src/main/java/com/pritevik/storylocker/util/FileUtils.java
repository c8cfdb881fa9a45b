package com.pritevik.storylocker.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Files of the story locker. Writes go to a temp file first and are renamed onto the target, so a
 * reader never sees half a file. The "Encrypt" variants keep the bytes scrambled on disk by a
 * byte-wise XOR, which the matching read undoes.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final byte SCRAMBLE = (byte) 0x5A;

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file or a directory with its contents; true when the path itself was deleted. */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child.getAbsolutePath());
                }
            }
        }
        return file.delete();
    }

    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "createFile " + path, e);
            return false;
        }
    }

    public static boolean createFileAfterDeletingOldOne(String path) {
        delete(path);
        return createFile(path);
    }

    public static File[] listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    /** The first file named {@code name} under {@code dir}, searching sub-folders, or null. */
    public static File findFile(String dir, String name) {
        for (File file : listFiles(dir)) {
            if (file.getName().equals(name)) {
                return file;
            }
            if (file.isDirectory()) {
                File found = findFile(file.getAbsolutePath(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** A size for people: "512B", "1.5KB", "2.25MB", "1.1GB". */
    public static String getDataSize(long size) {
        DecimalFormat format = new DecimalFormat("###.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024f) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / 1024f / 1024f) + "MB";
        }
        return format.format(size / 1024f / 1024f / 1024f) + "GB";
    }

    public static boolean isModifiedToday(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        Calendar modified = Calendar.getInstance();
        modified.setTimeInMillis(file.lastModified());
        Calendar now = Calendar.getInstance();
        return modified.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && modified.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** Deletes the oldest files of {@code dir} while it holds more than {@code keep}. */
    public static boolean deleteEarliestFile(String dir, int keep) {
        File[] files = listFiles(dir);
        if (files.length <= keep) {
            return false;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length - keep; i++) {
            delete(files[i].getAbsolutePath());
        }
        return true;
    }

    /** Keeps the newest {@code keep} files of {@code dir}. */
    public static void deleteUnExpectFile(String dir, int keep) {
        deleteEarliestFile(dir, keep);
    }

    public static byte[] readByteArray(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "readByteArray " + path, e);
            return null;
        }
    }

    public static byte[] readByteArrayEncrypt(String path) {
        byte[] bytes = readByteArray(path);
        return bytes == null ? null : scramble(bytes);
    }

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static boolean writeByteArray(byte[] bytes, String path) {
        if (bytes == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "writeByteArray " + path, e);
            return false;
        }
    }

    public static void writeString(String text, String path) {
        writeByteArray(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), path);
    }

    /** Writes to {@code tempPath}, then renames it onto {@code dstPath}. */
    public static boolean writeBytesToTempFile(byte[] bytes, String tempPath, String dstPath) {
        if (!writeByteArray(bytes, tempPath)) {
            delete(tempPath);
            return false;
        }
        File dst = new File(dstPath);
        dst.delete();
        boolean renamed = new File(tempPath).renameTo(dst);
        if (!renamed) {
            delete(tempPath);
        }
        return renamed;
    }

    public static boolean writeBytesToTempFileWithEncrypt(byte[] bytes, String tempPath, String dstPath) {
        return bytes != null && writeBytesToTempFile(scramble(bytes), tempPath, dstPath);
    }

    public static boolean writeStreamToFile(InputStream in, String path) {
        try {
            return writeByteArray(readStream(in), path);
        } catch (IOException e) {
            DebugLogUtil.e(TAG, "writeStreamToFile " + path, e);
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies a file; false when it could not be read or written. */
    public static boolean copy(String from, String to) {
        byte[] bytes = readByteArray(from);
        return bytes != null && writeByteArray(bytes, to);
    }

    public static void renameFile(String from, String to) {
        File dst = new File(to);
        dst.delete();
        new File(from).renameTo(dst);
    }

    /** The file path of a content or file URI, or null. */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "getRealFilePath " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    private static byte[] scramble(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) (bytes[i] ^ SCRAMBLE);
        }
        return out;
    }
}
