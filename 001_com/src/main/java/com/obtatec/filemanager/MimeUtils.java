package com.obtatec.filemanager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types by file extension, for opening, sending and sorting files into categories.
 */
public final class MimeUtils {
    private static final Map<String, String> sExtensionToMimeType = new HashMap<String, String>();

    static {
        add("text/plain", "txt", "log", "ini", "conf", "prop", "java", "c", "h", "cpp", "sh", "csv");
        add("text/html", "html", "htm", "xhtml");
        add("text/xml", "xml");
        add("application/pdf", "pdf");
        add("application/msword", "doc", "dot");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        add("application/vnd.ms-excel", "xls", "xlt");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        add("application/vnd.ms-powerpoint", "ppt", "pps", "pot");
        add("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        add("application/zip", "zip");
        add("application/rar", "rar");
        add("application/x-7z-compressed", "7z");
        add("application/x-tar", "tar");
        add("application/x-gzip", "gz", "tgz");
        add("application/vnd.android.package-archive", "apk");
        add("application/epub+zip", "epub");
        add("text/x-vcard", "vcf");
        add("image/jpeg", "jpg", "jpeg", "jpe");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/bmp", "bmp");
        add("image/webp", "webp");
        add("image/x-icon", "ico");
        add("image/vnd.wap.wbmp", "wbmp");
        add("audio/mpeg", "mp3", "mpga");
        add("audio/mp4", "m4a");
        add("audio/x-wav", "wav");
        add("audio/amr", "amr");
        add("audio/amr-wb", "awb");
        add("audio/x-ms-wma", "wma");
        add("audio/ogg", "ogg", "oga");
        add("audio/aac", "aac");
        add("audio/x-matroska", "mka");
        add("audio/flac", "flac");
        add("audio/midi", "mid", "midi", "xmf", "rtttl", "smf", "ota");
        add("audio/imelody", "imy");
        add("audio/ape", "ape");
        add("video/mp4", "mp4");
        add("video/x-m4v", "m4v");
        add("video/3gpp", "3gp", "3gpp");
        add("video/3gpp2", "3g2", "3gpp2");
        add("video/x-ms-wmv", "wmv");
        add("video/x-msvideo", "avi");
        add("video/x-matroska", "mkv");
        add("video/webm", "webm");
        add("video/mp2ts", "ts");
        add("video/quicktime", "mov");
        add("video/x-flv", "flv");
        add("video/mpeg", "mpeg", "mpg");
        add("video/x-ms-asf", "asf");
        add("video/vnd.rn-realvideo", "rmvb", "rm");
    }

    private MimeUtils() {
    }

    private static void add(String mimeType, String... extensions) {
        for (String extension : extensions) {
            sExtensionToMimeType.put(extension, mimeType);
        }
    }

    /** The MIME type of a lower- or upper-case extension without the dot, or null if unknown. */
    public static String guessMimeTypeFromExtension(String extension) {
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        return sExtensionToMimeType.get(extension.toLowerCase(Locale.ROOT));
    }

    /** The MIME type of a file by its extension, or any type when it has none or it is unknown. */
    public static String getMimeType(String filePath) {
        int dot = filePath.lastIndexOf('.');
        int slash = filePath.lastIndexOf('/');
        String type = dot > slash ? guessMimeTypeFromExtension(filePath.substring(dot + 1)) : null;
        return type != null ? type : "*/*";
    }
}
