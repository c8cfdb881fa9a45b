/*
 * Maps file extensions to a numeric media type code and a MIME type through static tables filled
 * once by the class initializer. Codes are grouped by hundreds (1xx audio, 2xx video, 3xx image),
 * and the is*FileType methods classify a code by numeric range. getFileType uppercases a path's
 * extension and looks it up, while addFileType also records a reverse MIME-to-code entry. A later
 * registration of the same key replaces the earlier one in either map.
 */
package com.obtatec.filemanager;

import java.util.HashMap;
import java.util.Locale;

public class MediaFile {
    // Audio file types
    public static final int FILE_TYPE_MP3 = 101;
    public static final int FILE_TYPE_M4A = 102;
    public static final int FILE_TYPE_WAV = 103;
    public static final int FILE_TYPE_AMR = 104;
    public static final int FILE_TYPE_AWB = 105;
    public static final int FILE_TYPE_WMA = 106;
    public static final int FILE_TYPE_OGG = 107;
    public static final int FILE_TYPE_AAC = 108;
    public static final int FILE_TYPE_MKA = 109;
    public static final int FILE_TYPE_FLAC = 110;
    public static final int FILE_TYPE_MID = 111;
    public static final int FILE_TYPE_SMF = 112;
    public static final int FILE_TYPE_IMY = 113;
    public static final int FILE_TYPE_3GPP_AUDIO = 114;

    /**
     * isAudioFileType joins this range (101–110) with the MIDI range (111–114), so every code from
     * 101 to 114 counts as audio, including 3GPP audio.
     */
    private static final int FIRST_AUDIO_FILE_TYPE = FILE_TYPE_MP3;
    private static final int LAST_AUDIO_FILE_TYPE = FILE_TYPE_FLAC;
    private static final int FIRST_MIDI_FILE_TYPE = FILE_TYPE_MID;
    private static final int LAST_MIDI_FILE_TYPE = FILE_TYPE_3GPP_AUDIO;

    // Video file types
    public static final int FILE_TYPE_MP4 = 201;
    public static final int FILE_TYPE_M4V = 202;
    public static final int FILE_TYPE_3GPP = 203;
    public static final int FILE_TYPE_3GPP2 = 204;
    public static final int FILE_TYPE_WMV = 205;
    public static final int FILE_TYPE_ASF = 206;
    public static final int FILE_TYPE_MKV = 207;
    public static final int FILE_TYPE_MP2TS = 208;
    public static final int FILE_TYPE_AVI = 209;
    public static final int FILE_TYPE_WEBM = 210;
    public static final int FILE_TYPE_FLV = 211;
    public static final int FILE_TYPE_F4V = 212;

    /**
     * Video codes span 201–212 inclusive; a new video constant must fall between these bounds or
     * isVideoFileType rejects it.
     */
    private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_F4V;

    // Image file types
    public static final int FILE_TYPE_JPEG = 301;
    public static final int FILE_TYPE_GIF = 302;
    public static final int FILE_TYPE_PNG = 303;
    public static final int FILE_TYPE_BMP = 304;
    public static final int FILE_TYPE_WBMP = 305;
    public static final int FILE_TYPE_WEBP = 306;

    /**
     * Image codes span 301–306; as with the other ranges, a new constant must lie between FIRST
     * and LAST to be classified.
     */
    private static final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
    private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_WEBP;

    /**
     * Keyed by uppercase extension without the dot, such as "MP3"; getFileType uppercases before
     * the lookup.
     */
    private static HashMap<String, MediaFileType> sFileTypeMap
            = new HashMap<String, MediaFileType>();
    /**
     * Reverse map from MIME type to code. When several extensions share a MIME type, the last one
     * registered wins, so "video/mp4" maps to FILE_TYPE_M4V and "video/mpeg" to FILE_TYPE_MP4.
     */
    private static HashMap<String, Integer> sMimeTypeMap
            = new HashMap<String, Integer>();

    /**
     * Immutable pair of code and MIME type returned by getFileType and created by addFileType.
     */
    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    static void addFileType(String extension, int fileType, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
        sMimeTypeMap.put(mimeType, Integer.valueOf(fileType));
    }

    /**
     * mtpFormat is accepted but not stored; this overload behaves exactly like the three-argument
     * one.
     */
    static void addFileType(String extension, int fileType, String mimeType, int mtpFormat) {
        addFileType(extension, fileType, mimeType);
    }

    static {
        addFileType("MP3", FILE_TYPE_MP3, "audio/mpeg", 0x3009);
        addFileType("M4A", FILE_TYPE_M4A, "audio/mp4", 0x300B);
        addFileType("WAV", FILE_TYPE_WAV, "audio/x-wav", 0x3008);
        addFileType("AMR", FILE_TYPE_AMR, "audio/amr");
        addFileType("AWB", FILE_TYPE_AWB, "audio/amr-wb");
        addFileType("OGG", FILE_TYPE_OGG, "application/ogg", 0xB902);
        addFileType("OGA", FILE_TYPE_OGG, "application/ogg", 0xB902);
        addFileType("AAC", FILE_TYPE_AAC, "audio/aac", 0xB903);
        // The second AAC entry replaces the first, so the extension maps to "audio/aac-adts",
        // while both MIME strings map to FILE_TYPE_AAC in the reverse map.
        addFileType("AAC", FILE_TYPE_AAC, "audio/aac-adts", 0xB903);
        addFileType("MKA", FILE_TYPE_MKA, "audio/x-matroska");
        // The 3GPP extension is classified as audio, whereas 3GP below is video.
        addFileType("3GPP", FILE_TYPE_3GPP_AUDIO, "audio/3gpp");

        // MPEG and MPG reuse the MP4 code, so they report FILE_TYPE_MP4 with MIME "video/mpeg".
        addFileType("MPEG", FILE_TYPE_MP4, "video/mpeg", 0x300B);
        addFileType("MPG", FILE_TYPE_MP4, "video/mpeg", 0x300B);
        addFileType("MP4", FILE_TYPE_MP4, "video/mp4", 0x300B);
        addFileType("M4V", FILE_TYPE_M4V, "video/mp4", 0x300B);
        addFileType("3GP", FILE_TYPE_3GPP, "video/3gpp", 0xB984);
        addFileType("3G2", FILE_TYPE_3GPP2, "video/3gpp2", 0xB984);
        addFileType("3GPP2", FILE_TYPE_3GPP2, "video/3gpp2", 0xB984);
        addFileType("MKV", FILE_TYPE_MKV, "video/x-matroska");
        addFileType("WEBM", FILE_TYPE_WEBM, "video/webm");
        addFileType("TS", FILE_TYPE_MP2TS, "video/mp2ts");
        addFileType("AVI", FILE_TYPE_AVI, "video/avi");
        addFileType("FLV", FILE_TYPE_FLV, "video/flv");
        addFileType("F4V", FILE_TYPE_F4V, "video/f4v");

        addFileType("JPG", FILE_TYPE_JPEG, "image/jpeg", 0x3801);
        addFileType("JPEG", FILE_TYPE_JPEG, "image/jpeg", 0x3801);
        addFileType("GIF", FILE_TYPE_GIF, "image/gif",0x3807);
        addFileType("PNG", FILE_TYPE_PNG, "image/png", 0x380B);
        addFileType("BMP", FILE_TYPE_BMP, "image/x-ms-bmp", 0x3804);
        addFileType("WBMP", FILE_TYPE_WBMP, "image/vnd.wap.wbmp");
        addFileType("WEBP", FILE_TYPE_WEBP, "image/webp");
    }

    public static boolean isAudioFileType(int fileType) {
        // Both bounds are inclusive: 110 (FLAC) and 114 are audio, 115 is not.
        return (fileType >= FIRST_AUDIO_FILE_TYPE &&
                fileType <= LAST_AUDIO_FILE_TYPE) ||
                (fileType >= FIRST_MIDI_FILE_TYPE &&
                fileType <= LAST_MIDI_FILE_TYPE);
    }

    public static boolean isVideoFileType(int fileType) {
        return (fileType >= FIRST_VIDEO_FILE_TYPE &&
                fileType <= LAST_VIDEO_FILE_TYPE);
    }

    public static boolean isImageFileType(int fileType) {
        return (fileType >= FIRST_IMAGE_FILE_TYPE &&
                fileType <= LAST_IMAGE_FILE_TYPE);
    }

    /**
     * Uses the text after the last dot in the whole path, uppercased with Locale.ROOT so the
     * result does not depend on the device locale; "song.mp3" looks up "MP3". Returns null when
     * there is no dot, when the path ends in a dot, or when the extension is not in the table.
     */
    public static MediaFileType getFileType(String path) {

        int lastDot = path.lastIndexOf(".");
        if (lastDot < 0)
            return null;

        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }
}
