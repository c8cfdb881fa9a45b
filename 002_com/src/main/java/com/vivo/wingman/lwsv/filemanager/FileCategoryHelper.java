/*
 * Sorts media-store files into categories and builds the selection, content URI and sort order for
 * each. It runs count/size queries and file-list queries in the background through an
 * AsyncQueryHandler subclass. query() starts a list query tagged with a token chosen from the sort
 * method, and onQueryComplete routes the result by that token to the registered listener.
 * refreshCategoryInfo and the init methods post delayed COUNT(*)/SUM(_size) queries, whose results
 * are written into the per-category CategoryInfo map before the listener is told. The filter and
 * name maps are static and shared by all instances; the current category, the info maps and the
 * handler belong to one instance.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import com.oppo.wingman.lwsv.ad.utils.CategoryCache;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class FileCategoryHelper {

    /**
     * Inner (non-static) handler, so its callbacks can read mCategory, the listener and the info
     * map of the enclosing helper. Results arrive on the thread whose looper created it.
     */
    private class BackgroundQueryHandler extends AsyncQueryHandler {
        public BackgroundQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        /**
         * The cookie is always the FileCategory passed to startQuery, and the token picks how the
         * cursor is consumed. Tokens 1002 to 1004 hand the cursor itself, or a wrapper around it,
         * to the listener. Token 1001 only reads one aggregate row and closes the cursor.
         */
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            LogUtil.d(TAG, "onQueryComplete, token: ", String.valueOf(token),
                    ", result count: ",
                    String.valueOf(cursor == null ? "curosr == null" : cursor.getCount()),
                    ", category: ",
                    String.valueOf(
                            cookie == null ? "category == null" : ((FileCategory) cookie).toString()));
            switch (token) {
                case FILE_CATEGORYINFO_QUERY_TOKEN:
                    try {
                        // The listener is notified even when the row could not be read, for
                        // example on an empty result. In that case the category keeps the 0 or -1
                        // written before the query started.
                        if (cursor != null && cursor.getCount() >= 0) {
                            if (!cursor.isClosed()) {
                                if (cursor.moveToFirst()) {
                                    // Row holds COUNT(*) and SUM(_size)
                                    setCategoryInfo((FileCategory)cookie,
                                            cursor.getLong(COLUMN_ID),
                                            cursor.getLong(COLUMN_PATH));
                                    cursor.close();
                                }
                            }
                            // The notification comes after setCategoryInfo, so a listener that
                            // reads getCategoryInfos() sees the new count and size.
                            if (mFileCategoryInfoChangedLisenter != null) {
                                mFileCategoryInfoChangedLisenter.onFileCategoryInfoChanged(
                                        (FileCategory)cookie);
                            }
                        }
                    } catch (Exception exception1) {
                        Log.e(TAG, "onQueryComplete: exception1 = " + exception1);
                    } finally {
                        // This closes the cursor on the paths that skipped the close above: no
                        // first row, or an exception thrown while reading.
                        if (null != cursor && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    break;

                case FILE_LIST_QUERY_TOKEN:
                    // A result is passed on only if its category is still the current one. A list
                    // from a query started before the user switched category is not delivered.
                    if ((FileCategory)cookie == getCurCategory()) {
                        if (mFileCategoryInfoChangedLisenter != null) {
                            mFileCategoryInfoChangedLisenter
                                    .onFileListQueryComplete(cursor);
                        }
                    }
                    break;
                case FILE_LIST_QUERY_SORT_NAME_TOKEN:
                    if ((FileCategory)cookie == getCurCategory()) {
                        if (mFileCategoryInfoChangedLisenter != null){
                            String columnName = null;
                            // The column must match the one query() requested for this category.
                            // Video and Music ask for DISPLAY_NAME, and the other categories ask
                            // for TITLE. Because the cookie equals mCategory here, both choices
                            // agree.
                            if(mCategory == FileCategory.Video || mCategory ==FileCategory.Music){
                                columnName = "_display_name";
                            } else {
                                columnName = "title";
                            }
                            try {
                                if(cursor !=null && cursor.getCount() >= 0) {
                                    // For a by-name query the raw cursor is wrapped in a
                                    // SortCursor keyed on that name column, and the listener
                                    // receives the wrapper. A null cursor is passed through as is.
                                    SortCursor sortCursor = new SortCursor(cursor, columnName);
                                    mFileCategoryInfoChangedLisenter
                                            .onFileListQueryComplete(sortCursor);
                                } else {
                                    mFileCategoryInfoChangedLisenter
                                            .onFileListQueryComplete(cursor);
                                }
                            } catch (Exception e){
                                Log.e(TAG, "onQueryComplete: exception2 = " + e);
                            }
                        }
                    }
                    break;
                case FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN:
                    if ((FileCategory) cookie == getCurCategory()){
                        if (mFileCategoryInfoChangedLisenter != null){
                            try {
                                if(cursor !=null && cursor.getCount() >= 0) {
                                    // The music-by-type query is wrapped on _display_name with the
                                    // extra true flag, and the cursor is already ordered by MIME
                                    // type then title in SQL.
                                    SortCursor sortCursor = new SortCursor(cursor, "_display_name",true);
                                    mFileCategoryInfoChangedLisenter
                                            .onFileListQueryComplete(sortCursor);
                                } else {
                                    mFileCategoryInfoChangedLisenter
                                            .onFileListQueryComplete(cursor);
                                }
                            } catch (Exception e){
                                Log.e(TAG, "onQueryComplete: exception3 = " + e);
                            }
                        }
                    }
                default:
                    break;
            }
            super.onQueryComplete(token, cookie, cursor);
        }

        /**
         * Delete results only get logged, and the UI is refreshed elsewhere.
         */
        protected void onDeleteComplete(int token, Object cookie, int result) {
            Log.d(TAG, "onDeleteComplete, result: " + result);
            if (getCurCategory() == (FileCategory)cookie) {}
            super.onDeleteComplete(token, cookie, result);
        }
    }

    /**
     * Returns a copy, so callers can't reorder or overwrite the static category list that the
     * refresh and init loops walk.
     */
    public static FileCategory[] getScategories() {
        return Arrays.copyOf(sCategories, sCategories.length);
    }

    public enum FileCategory {
        All,
        Music,
        Video,
        Picture,
        Theme,
        Doc,
        Zip,
        Apk,
        Custom,
        Other,
        Favorite,
        CloudDisk,
        Secret,
        Archive_Rar,
        Archive_Zip,
        App,
        Download
    }

    /**
     * Callback contract for owners of the helper. onFileCategoryInfoChanged fires per category
     * after a count/size result, and onFileListQueryComplete receives the list cursor for the
     * current category.
     */
    public interface onFileCategoryInfoChangedLisenter {
        void onFileCategoryInfoChanged(FileCategory category);

        void onFileListQueryComplete(Cursor cursor);

    }

    private static final String TAG = "FileManager_FileCategoryHelper";
    private Context mContext;

    public static final int COLUMN_ID = 0;
    public static final int COLUMN_PATH = 1;
    public static final int COLUMN_SIZE = 2;
    public static final int COLUMN_DATE = 3;

    /**
     * Current category. It gates which list results are delivered, and it chooses the filter and
     * the name string.
     */
    private FileCategory mCategory = FileCategory.All;

    public FileCategory getCurCategory() {
        return mCategory;
    }

    public void setCurCategory(FileCategory mCategory) {
        this.mCategory = mCategory;
    }

    private static String APK_EXT = "apk";

    private static String THEME_EXT = "mtz";
    private static String[] ZIP_EXTS = new String[] {
            "zip", "rar", "7z", "bz2", "gz"
    };

    private static String TYPE_APK = "application/vnd.android.package-archive";

    /**
     * Maps a category to its display-name string resource. Only the eleven categories put in the
     * static block below have an entry.
     */
    public static final HashMap<FileCategory, Integer> categoryNames = 
            new HashMap<FileCategory, Integer>();

    static {
        categoryNames.put(FileCategory.All, R.string.category_all);
        categoryNames.put(FileCategory.Music, R.string.category_music);
        categoryNames.put(FileCategory.Video, R.string.category_video);
        categoryNames.put(FileCategory.Picture, R.string.category_picture);
        categoryNames.put(FileCategory.Theme, R.string.category_theme);
        categoryNames.put(FileCategory.Doc, R.string.category_document);
        categoryNames.put(FileCategory.Apk, R.string.category_apk);
        categoryNames.put(FileCategory.Other, R.string.category_other);
        categoryNames.put(FileCategory.Favorite, R.string.category_favorite);
        categoryNames.put(FileCategory.Secret, R.string.category_secret);
        categoryNames.put(FileCategory.Zip, R.string.category_zip);
    }

    public int getCurCategoryNameResId() {

        return categoryNames.get(mCategory).intValue();

    }

    /**
     * Static map of extension filters per category, shared by all helper instances. Here only
     * setCustomCategory writes to it.
     */
    public static final HashMap<FileCategory, FilenameExtFilter> filters = 
            new HashMap<FileCategory, FilenameExtFilter>();

    /**
     * Categories whose counts are reset by refreshCategoryInfo and initFileCategoryInfo. Entries
     * such as App, Other, Secret and Favorite are reset but never queried here, so they stay at 0
     * or -1.
     */
    private static final FileCategory[] sCategories = new FileCategory[] {
            FileCategory.Music, FileCategory.Video, FileCategory.Picture, FileCategory.Doc,
            FileCategory.Zip, FileCategory.Apk, FileCategory.Other, FileCategory.Secret,
            FileCategory.Favorite, FileCategory.App
    };

    /**
     * Switches this helper to the Custom category and installs a new extension filter for it.
     * Because the map is static, this replaces the Custom filter seen by every instance.
     */
    public void setCustomCategory(String[] exts) {
        mCategory = FileCategory.Custom;
        if (filters.containsKey(FileCategory.Custom)) {
            filters.remove(FileCategory.Custom);
        }
        filters.put(mCategory, new FilenameExtFilter(exts));
    }

    /**
     * Returns null when no filter is registered for the current category.
     */
    public FilenameFilter getFilter() {
        return filters.get(mCategory);
    }

    public static class CategoryInfo {
        public long count;

        public long size;
    }

    /**
     * Live per-category counts and sizes. getCategoryInfos hands out this same map, so readers see
     * updates from later query results.
     */
    private HashMap<FileCategory, CategoryInfo> mCategoryInfo = new HashMap<FileCategory, CategoryInfo>();

    public HashMap<FileCategory, CategoryInfo> getCategoryInfos() {
        return mCategoryInfo;
    }

    /**
     * Reuses the existing CategoryInfo object when there is one, so references held by callers are
     * updated in place.
     */
    private void setCategoryInfo(FileCategory fc, long count, long size) {
        CategoryInfo info = mCategoryInfo.get(fc);
        if (info == null) {
            info = new CategoryInfo();
            mCategoryInfo.put(fc, info);
        }
        info.count = count;
        info.size = size;
    }

    /**
     * ORs one equality clause per document MIME type from Util.sDocMimeTypesSet. The trailing " OR
     * " is cut by keeping everything up to the last ')'. Two types give "(mime_type=='a') OR
     * (mime_type=='b')".
     */
    private static String buildDocSelection() {
        StringBuilder selection = new StringBuilder();
        Iterator<String> iter = Util.sDocMimeTypesSet.iterator();
        while (iter.hasNext()) {
            selection.append("(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='" + iter.next()
                    + "') OR ");
        }
        return selection.substring(0, selection.lastIndexOf(")") + 1);
    }

    /**
     * Returns a SQL WHERE fragment for the media provider, or null for categories with no clause.
     * With a null selection the query does not filter rows.
     */
    public static String buildSelectionByCategory(FileCategory cat) {
        String selection = null;

        switch (cat) {
            case Theme:
                selection = FileColumns.DATA + " LIKE '%." + THEME_EXT + "'";
                break;
            case Doc:
                selection = buildDocSelection();
                break;
            case Zip:
                // Picks extensions by index from ZIP_EXTS: [2] is 7z, [4] is gz, [3] is bz2. Zip
                // files are matched by MIME type and rar by a literal suffix. Reordering ZIP_EXTS
                // changes this query.
                selection = MediaStore.Files.FileColumns.MIME_TYPE + " == 'application/zip'"
                        + " or " + FileColumns.DATA + " like '%.rar'" + " or " + FileColumns.DATA
                        + " like '%." + ZIP_EXTS[2] + "'" + " or " + FileColumns.DATA + " like '%."
                        + ZIP_EXTS[4] + "'" + " or " + FileColumns.DATA + " like '%." + ZIP_EXTS[3]
                        + "'";
                break;
            case Archive_Rar:
                selection = FileColumns.DATA + " like '%." + ZIP_EXTS[1] + "'";

                break;
            case Archive_Zip:
                selection = MediaStore.Files.FileColumns.MIME_TYPE + " == 'application/zip'";
                break;
            case Apk:
                // Matches the .apk suffix while excluding paths under /data/data/.
                selection = FileColumns.DATA + " LIKE '%.apk'" +
                        " AND " + FileColumns.DATA + " NOT LIKE '/data/data/%'";
                break;
            case Music:
                selection = MediaStore.Audio.Media.IS_MUSIC + " != ''";
                break;
            case Video:
                selection = MediaStore.Video.Media.DISPLAY_NAME + " != ''";
                break;
            case Picture:
                selection = FileColumns.MIME_TYPE + " like 'image/%'"
                        + " and " + FileColumns.SIZE + "!= ''"
                        + " and " + FileColumns.MEDIA_TYPE
                        + " = " + FileColumns.MEDIA_TYPE_IMAGE +" ";
                break;
            // Secret has no case body, so it falls into default and gets no selection.
            case Secret:

            default:

                selection = null;
                break;
        }
        return selection;
    }

    /**
     * Every category on the external volume uses the generic Files table, except Music and Video,
     * which use their own media tables. A null result makes query() log and return without
     * querying.
     */
    public static Uri getContentUriByCategory(FileCategory cat) {
        Uri uri = null;
        String volumeName = "external";
        switch (cat) {

            case Theme:
            case Doc:
            case Zip:
            case Archive_Rar:
            case Archive_Zip:
            case Apk:
                uri = MediaStore.Files.getContentUri(volumeName);
                break;

            case Music:
                uri = MediaStore.Audio.Media.getContentUri(volumeName);
                break;
            case Video:
                uri = MediaStore.Video.Media.getContentUri(volumeName);
                break;
            case Picture:
                uri = MediaStore.Files.getContentUri(volumeName);
                break;
            case Secret:
                break;
            default:
                uri = null;
                break;
        }
        return uri;
    }

    /**
     * Maps a sort method to an ORDER BY clause. An unhandled method returns null, which leaves the
     * provider's default order.
     */
    public static String buildSortOrder(FileSortHelper.SortMethod sort) {
        String sortOrder = null;
        switch (sort) {
            case name:
                sortOrder = FileColumns.TITLE + " asc";
                break;
            case size:
                sortOrder = FileColumns.SIZE + " asc";
                break;
            case date:
                // Newest modification first, with ties broken by datetaken, newest first.
                sortOrder = FileColumns.DATE_MODIFIED + " desc," + " datetaken desc";
                break;
            case type:
                sortOrder = FileColumns.MIME_TYPE + " asc, " + FileColumns.TITLE + " asc";
                break;
            default:
                break;
        }
        return sortOrder;
    }

    /**
     * Starts in category All with no listener, so list and count results are received but not
     * delivered anywhere.
     */
    public  FileCategoryHelper(Context context) {
        mContext = context;
        mCategory = FileCategory.All;
        mBackgroundQueryHandler = new BackgroundQueryHandler(mContext
                .getContentResolver());
    }

    public FileCategoryHelper(Context context, onFileCategoryInfoChangedLisenter lisenter) {
        mContext = context;
        mCategory = FileCategory.All;
        mBackgroundQueryHandler = new BackgroundQueryHandler(mContext
                .getContentResolver());
        mFileCategoryInfoChangedLisenter = lisenter;
    }

    /**
     * Tokens tag each startQuery so onQueryComplete knows which kind of result it received. 1001
     * is the count/size query, and 1002 to 1004 are list queries.
     */
    private static final int FILE_CATEGORYINFO_QUERY_TOKEN = 1001;

    private static final int FILE_LIST_QUERY_TOKEN = 1002;

    private static final int FILE_LIST_QUERY_SORT_NAME_TOKEN = 1003;
    private static final int FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN = 1004;

    /**
     * Runs at once, with no delay, and the result reaches the listener only if fc is still the
     * current category when the query completes. Callers should set the current category first.
     */
    public void query(FileCategory fc, FileSortHelper.SortMethod sort) {
        Log.d(TAG, "query, fileCategory: " + fc.name() + ", sortMethod: " + sort.name());
        Uri uri = getContentUriByCategory(fc);
        Log.d(TAG, "uri: " + (uri == null ? "null" : uri.toString()));
        if (uri == null) {
            Log.e(TAG, "invalid uri, category:" + fc.name());
            return;
        }
        String selection = buildSelectionByCategory(fc);
        Log.d(TAG, "selection: " + selection);
        String sortOrder = buildSortOrder(sort);
        LogUtil.d(TAG, "sortOrder: ", sortOrder);

        // Sorting by name also requests a name column, because onQueryComplete wraps the result on
        // that column.
        if (sort == FileSortHelper.SortMethod.name) {
            String[] columns = null;
            if (fc == FileCategory.Video || fc ==FileCategory.Music) {
                columns = new String[] {
                        FileColumns._ID, FileColumns.DATA, FileColumns.SIZE,
                        FileColumns.DATE_MODIFIED, FileColumns.DISPLAY_NAME
                };
            } else {
                columns = new String[] {
                        FileColumns._ID, FileColumns.DATA, FileColumns.SIZE,
                        FileColumns.DATE_MODIFIED, FileColumns.TITLE
                };
            }
            Log.d(TAG, "startQuery, by name.");
            mBackgroundQueryHandler.startQuery(FILE_LIST_QUERY_SORT_NAME_TOKEN, fc, uri,
                    columns, selection, null, sortOrder);
        } else if (sort == FileSortHelper.SortMethod.type && fc == FileCategory.Music) {
            // Music sorted by type takes its own token so the result is wrapped on _display_name.
            // Other categories sorted by type use the plain path below.
            String[] columns = new String[] {
                FileColumns._ID, FileColumns.DATA, FileColumns.SIZE,
                FileColumns.DATE_MODIFIED, FileColumns.DISPLAY_NAME
            };
            Log.d(TAG, "startQuery, music category by type.");
            mBackgroundQueryHandler.startQuery(FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN, fc, uri,
                    columns, selection, null, sortOrder);
        } else {
            // Plain list columns only: id, path, size and date modified. The cursor reaches the
            // listener unwrapped.
            String[] columns = new String[] {
                    FileColumns._ID, FileColumns.DATA, FileColumns.SIZE, FileColumns.DATE_MODIFIED
            };
            LogUtil.d(TAG, "startQuery, sort by ", sortOrder);
            mBackgroundQueryHandler.startQuery(FILE_LIST_QUERY_TOKEN, fc, uri,
                    columns, selection, null, sortOrder);
        }

    }

    /**
     * Holds a copy of the previous counts, and the cache keeps a reference to this same map.
     * Clearing and refilling it each refresh keeps that reference valid.
     */
    private HashMap<FileCategory, CategoryInfo> mTempCategoryInfo = new HashMap<>();;
    /**
     * Publishes the old counts to CategoryCache, then zeroes every listed category and schedules a
     * count/size query for six of them, each delayed by one second.
     */
    public void refreshCategoryInfo() {
        LogUtil.d(TAG, "refreshCategoryInfo.");

        // Keep the previous values in the cache while the new counts are queried
        mTempCategoryInfo.clear();
        // The copy is taken before the reset loop below, so the cache holds the pre-refresh values
        // rather than zeros.
        mTempCategoryInfo.putAll(mCategoryInfo);
        CategoryCache.getInstance()
                .putInfo("category_info", mTempCategoryInfo);

        // Reset to 0 rather than -1, so during the refresh a category reads as empty, not unknown.
        for (FileCategory fc : sCategories) {
            setCategoryInfo(fc, 0, 0);
        }

        // Here Picture is counted from the Files table with the Picture selection, while the init
        // methods use the Images table.
        String volumeName = "external";
        Uri uri = null;
        uri = MediaStore.Audio.Media.getContentUri(volumeName);
        refreshFileCategory(FileCategory.Music, uri);

        uri = MediaStore.Video.Media.getContentUri(volumeName);
        refreshFileCategory(FileCategory.Video, uri);

        uri = MediaStore.Files.getContentUri(volumeName);
        refreshFileCategory(FileCategory.Picture, uri);
        refreshFileCategory(FileCategory.Doc, uri);
        refreshFileCategory(FileCategory.Zip, uri);
        refreshFileCategory(FileCategory.Apk, uri);
    }

    /**
     * Tries the media type from MediaFile first and falls back to the file extension. For
     * "/sdcard/x.APK" with no media type, ext is "APK" and the case-insensitive test returns Apk.
     */
    public static FileCategory getCategoryFromPath(String path) {

        MediaFile.MediaFileType type = MediaFile.getFileType(path);

        if (type != null) {

            if (MediaFile.isAudioFileType(type.fileType)) {

                return FileCategory.Music;
            } else if (MediaFile.isVideoFileType(type.fileType)) {

                return FileCategory.Video;
            } else if (MediaFile.isImageFileType(type.fileType)) {

                return FileCategory.Picture;
            } else if (Util.sDocMimeTypesSet.contains(type.mimeType)) {

                return FileCategory.Doc;
            }

        }

        // Takes the text after the last dot anywhere in the path. "/a.b/readme" gives "b/readme",
        // which matches nothing and returns Other, and a path with no dot returns Other.
        int dotPosition = path.lastIndexOf('.');
        if (dotPosition < 0)
            return FileCategory.Other;

        String ext = path.substring(dotPosition + 1);

        if (ext.equalsIgnoreCase(APK_EXT))
            return FileCategory.Apk;
        if (ext.equalsIgnoreCase(THEME_EXT))
            return FileCategory.Theme;
        if (matchExts(ext, ZIP_EXTS))
            return FileCategory.Zip;

        return FileCategory.Other;
    }

    /**
     * Case-insensitive membership test, so "ZIP" and "Gz" both match ZIP_EXTS.
     */
    private static boolean matchExts(String ext, String[] exts) {
        for (String ex : exts) {
            if (ex.equalsIgnoreCase(ext))
                return true;
        }
        return false;
    }

    private BackgroundQueryHandler mBackgroundQueryHandler = null;

    /**
     * Every refresh and init call uses this overload, so each count query starts 1000 ms after
     * being scheduled.
     */
    private void refreshFileCategory(FileCategory fc, Uri uri) {
        refreshFileCategory(fc, uri, 1000L);
    }

    // Queries the file count and total size of the category after the given delay
    private void refreshFileCategory(final FileCategory fc, final Uri uri, long delayMillis) {
        // Aggregate projection, so the cursor has one row: column 0 holds the count and column 1
        // the sum of sizes. onQueryComplete reads them through COLUMN_ID and COLUMN_PATH.
        final String[] columns = new String[] {
                "COUNT(*)", "SUM(_size)"
        };

        // The runnable is posted on the query handler, so removeMessage() can cancel a refresh
        // that has not started yet. The selection is built only when it runs.
        mBackgroundQueryHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                Log.d(TAG, "refreshFileCategory, startQuery, fc: " + fc.toString() + ", uri: " + uri);
                mBackgroundQueryHandler.startQuery(FILE_CATEGORYINFO_QUERY_TOKEN, fc, uri,
                        columns, buildSelectionByCategory(fc), null, null);
            }
        }, delayMillis);
    }

    /**
     * Marks every listed category with -1 before querying, which separates "not counted yet" from
     * a real count of 0.
     */
    public void initFileCategoryInfo(boolean guestMode) {
        LogUtil.d(TAG, "initFileCategoryInfo, guestMode: " + guestMode);
        for (FileCategory fc : sCategories) {

            setCategoryInfo(fc, -1, -1);
        }

        String volumeName = "external";
        Uri uri = null;
        uri = MediaStore.Audio.Media.getContentUri(volumeName);
        refreshFileCategory(FileCategory.Music, uri);

        // In guest mode Video and Picture get 0/0 directly and no query is scheduled, so the
        // listener is not called for them.
        if (guestMode) {
            setCategoryInfo(FileCategory.Video, 0, 0);
            setCategoryInfo(FileCategory.Picture, 0, 0);
        } else {

            uri = MediaStore.Video.Media.getContentUri(volumeName);
            refreshFileCategory(FileCategory.Video, uri);

            uri = MediaStore.Images.Media.getContentUri(volumeName);
            refreshFileCategory(FileCategory.Picture, uri);
        }

        uri = MediaStore.Files.getContentUri(volumeName);
        refreshFileCategory(FileCategory.Doc, uri);
        refreshFileCategory(FileCategory.Apk, uri);
        refreshFileCategory(FileCategory.Zip, uri);
    }

    /**
     * Optional. Every call to it checks for null, so a helper built with the single-argument
     * constructor simply delivers nothing.
     */
    private onFileCategoryInfoChangedLisenter mFileCategoryInfoChangedLisenter = null;

    /**
     * Refreshes only Video and Picture. In guest mode both are zeroed and the listener is told at
     * once, because no query result will arrive to notify it.
     */
    public void initGnFileCategoryInfo(boolean guestMode){
        Log.d(TAG, "initGnFileCategoryInfo, guestMode: "+ guestMode);
        String volumeName = "external";
        Uri uri = null;
        uri = MediaStore.Audio.Media.getContentUri(volumeName);

        if (guestMode) {
            setCategoryInfo(FileCategory.Video, 0, 0);
            setCategoryInfo(FileCategory.Picture, 0, 0);
            if(mFileCategoryInfoChangedLisenter != null){
                mFileCategoryInfoChangedLisenter.onFileCategoryInfoChanged(FileCategory.Video);
                mFileCategoryInfoChangedLisenter.onFileCategoryInfoChanged(FileCategory.Picture);
            }
        } else {

            uri = MediaStore.Video.Media.getContentUri(volumeName);
            refreshFileCategory(FileCategory.Video, uri);

            uri = MediaStore.Images.Media.getContentUri(volumeName);
            refreshFileCategory(FileCategory.Picture, uri);
        }
    }

    /**
     * Deletes rows by id from the category's content URI. For ids {3, 7} the selection is "_id in
     * (3,7)". A null or empty array does nothing.
     */
    public void delete(FileCategory fc, long[] ids) {
        LogUtil.d(TAG, "delete, fileCategory: " + fc.name());

        if ((ids != null) && (ids.length > 0)) {
            Uri baseUri = getContentUriByCategory(fc);
            StringBuffer buf = new StringBuffer();
            buf.append(FileColumns._ID + " in (");
            for (int i = 0; i < ids.length; i++) {
                buf.append(ids[i]);
                if (i != ids.length - 1) {
                    buf.append(",");
                } else {
                    buf.append(")");
                }
            }
            String selection = buf.toString();
            Log.d(TAG, "delete, baseUri: " + baseUri + ", fc: " + fc.toString() + ", selection: "
                    + selection);
            // Token 0 with the category as cookie. onDeleteComplete only logs the result.
            mBackgroundQueryHandler.startDelete(0, fc, baseUri, selection, null);
        }
    }

    /**
     * Deletes media-store rows for files and folders. al holds folder paths whose contents are
     * removed by prefix, and names holds exact paths. It returns early only when both are empty or
     * null.
     */
    public void delete(String[] names, ArrayList<String> al) {
        LogUtil.d(TAG, "delete.");
        if (((names == null) || (names.length <= 0)) && ((al == null) || (al.size() <= 0))) {
            Log.d(TAG, "delete, (names == null || names.length <= 0) && (al == null || al.size() <= 0)");
            return;
        }
        Uri baseUri = MediaStore.Files.getContentUri("external");
        StringBuilder selection = new StringBuilder();
        String item = null;
        // Folder contents are deleted in batches of about 100 LIKE clauses
        for (int i = 0; al != null && i < al.size(); i++) {
            item = al.get(i);
            // Doubles each single quote so the path stays one SQL string literal, for example it's
            // becomes it''s.
            if(item.contains("'")){
                item = item.replace("'","''");
            }
            selection.append(" " + FileColumns.DATA + " like '").append(item).append("/%'");
            // Flushes when i is a nonzero multiple of 100 or at the last item. The first batch
            // covers indexes 0 to 100, which is 101 clauses, and later batches cover 100 each.
            // With 250 folders the batches are 0 to 100, 101 to 200 and 201 to 249.
            if((i > 0 && i%100 == 0)||(i == al.size()-1)) {
                Log.d(TAG, "delete, baseUri: " + baseUri + ", selection: " + selection.toString());
                mBackgroundQueryHandler.startDelete(0, null, baseUri, selection.toString(), null);
                selection = new StringBuilder();
            } else {
                selection.append(" or ");
            }
        }

        // Exact paths go into "_data in ('a','b',...)" batches using the same 100-based flush
        // rule. Each flush closes the parenthesis and starts a new IN list.
        selection = new StringBuilder(FileColumns.DATA).append(" in ").append("(");
        String name;
        for (int i = 0; names != null && i < names.length; i++) {
            name = names[i];

            if(name.contains("'")){
                name = name.replace("'","''");
            }

            selection.append("\'").append(name).append("\'");

            if((i > 0 && i%100 == 0)||(i == names.length-1)) {
                selection.append(")");
                Log.d(TAG, "delete, baseUri: " + baseUri + ", selection: " + selection.toString());
                mBackgroundQueryHandler.startDelete(0, null, baseUri, selection.toString(), null);
                selection = new StringBuilder(FileColumns.DATA).append(" in ").append("(");
            } else {
                selection.append(",");
            }
        }
    }

    /**
     * Drops every callback and message still queued on the query handler, including delayed count
     * refreshes that have not yet started.
     */
    public void removeMessage(){
        mBackgroundQueryHandler.removeCallbacksAndMessages(null);
    }
}
