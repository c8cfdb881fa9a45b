package com.pritevik.storylocker.util;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs a file or a folder (with its sub-folders) into a zip file. */
public class ZipUtils {
    public static boolean zip(String src, String zipPath) {
        File source = new File(src);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            add(out, source, source.isDirectory() ? "" : source.getName());
            return true;
        } catch (IOException e) {
            DebugLogUtil.e("ZipUtils", "zip " + src, e);
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        byte[] bytes = FileUtils.readByteArray(file.getAbsolutePath());
        out.putNextEntry(new ZipEntry(name));
        if (bytes != null) {
            out.write(bytes);
        }
        out.closeEntry();
    }
}
