package com.pritevik.storylocker.network.utils;

import com.pritevik.storylocker.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/** Unpacks gzip data. */
public class GZIPUtils {
    public static byte[] decompress(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return FileUtils.readStream(in);
        }
    }
}
