package com.pritevik.storylocker.dynamic.video;

import android.content.Context;

import com.pritevik.storylocker.db.JsonTable;
import com.pritevik.storylocker.store.StoreManager;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads a video wallpaper's package: a zip (or its unpacked folder) holding "video.json", the
 * {@link Video} described with its field names, and the video file (".mp4").
 */
public class VideoUtils {
    public static final String DESCRIPTION = "video.json";

    /** The package's video, its path set to its unpacked file; null when it has no video. */
    public static Video load(Context context, String packagePath) {
        File source = new File(packagePath);
        File folder = source;
        if (source.isFile()) {
            folder = new File(packagePath + "_dir");
            try (FileInputStream in = new FileInputStream(source)) {
                if (!StoreManager.writeZipToLocal(packagePath, folder.getAbsolutePath(), in)) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        }
        File movie = null;
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.getName().toLowerCase().endsWith(".mp4")) {
                movie = file;
                break;
            }
        }
        if (movie == null) {
            return null;
        }
        byte[] json = FileUtils.readByteArray(new File(folder, DESCRIPTION).getAbsolutePath());
        Video video = json == null ? new Video()
                : JsonTable.gson().fromJson(new String(json, StandardCharsets.UTF_8), Video.class);
        video.setPath(movie.getAbsolutePath());
        return video;
    }
}
