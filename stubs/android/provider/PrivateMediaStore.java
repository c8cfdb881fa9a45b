// Stand-in for the device ROM's private media store contract (android.provider.PrivateMediaStore, a
// ROM framework API, not served anywhere): the names the file manager's private space reaches by
// reflection. The store keeps one files table, seen whole through .../file and by media type
// through .../images/media, .../audio/media and .../video/media (PrivateMediaProvider answers them);
// the thumbnails of its pictures are made from the pictures that FileCryptSDK decrypts.
package android.provider;

import android.app.filecrypt.zyt.filesdk.FileCryptSDK;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class PrivateMediaStore {
    public static final String AUTHORITY = "private_media";

    private PrivateMediaStore() {
    }

    static Uri uri(String volumeName, String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + volumeName + "/" + path);
    }

    public interface MediaColumns {
        String DISPLAY_NAME = "_display_name";
    }

    public static final class Files {
        private Files() {
        }

        public static Uri getContentUri(String volumeName) {
            return uri(volumeName, "file");
        }

        public interface FileColumns {
            String _ID = "_id";
            String DATA = "_data";
            String SIZE = "_size";
            String DATE_MODIFIED = "date_modified";
            String MIME_TYPE = "mime_type";
            String datetaken = "datetaken";
        }
    }

    public static final class Images {
        private Images() {
        }

        public static final class Media {
            private Media() {
            }

            public static Uri getContentUri(String volumeName) {
                return uri(volumeName, "images/media");
            }
        }

        /** Thumbnails made from the decrypted picture, MICRO_KIND (3) at most 96 and MINI_KIND 512 pixels a side. */
        public static final class Thumbnails {
            private Thumbnails() {
            }

            public static Bitmap getThumbnail(ContentResolver resolver, long origId, int kind,
                    BitmapFactory.Options options) {
                String path = null;
                try (Cursor cursor = resolver.query(Media.getContentUri("external"),
                        new String[] {Files.FileColumns.DATA}, "_id = ?",
                        new String[] {String.valueOf(origId)}, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                }
                if (path == null) {
                    return null;
                }
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    try (InputStream in = FileCryptSDK.openDecrypted(new File(path))) {
                        BitmapFactory.decodeStream(in, null, bounds);
                    }
                    int limit = kind == 3 ? 96 : 512;
                    BitmapFactory.Options decode = options != null ? options : new BitmapFactory.Options();
                    decode.inSampleSize = 1;
                    while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > limit) {
                        decode.inSampleSize *= 2;
                    }
                    try (InputStream in = FileCryptSDK.openDecrypted(new File(path))) {
                        return BitmapFactory.decodeStream(in, null, decode);
                    }
                } catch (IOException e) {
                    return null;
                }
            }
        }
    }

    public static final class Audio {
        private Audio() {
        }

        public static final class Media {
            public static final String IS_MUSIC = "is_music";

            private Media() {
            }

            public static Uri getContentUri(String volumeName) {
                return uri(volumeName, "audio/media");
            }
        }
    }

    public static final class Video {
        private Video() {
        }

        public static final class Media {
            private Media() {
            }

            public static Uri getContentUri(String volumeName) {
                return uri(volumeName, "video/media");
            }
        }
    }
}
