/*
 * Sorts files into categories such as music, video, pictures, documents, archives and APKs, and
 * runs the matching MediaStore queries off the calling thread through one AsyncQueryHandler.
 * Static helpers turn a category into a content URI, an SQL selection and a sort order. query()
 * combines these for file lists, while the refresh methods run COUNT(*) and SUM(_size) queries
 * whose replies fill mCategoryInfo. Each request carries a token that tells onQueryComplete how to
 * treat the reply, plus the category as its cookie, and a list reply reaches the listener only if
 * that category is still the current one. Deletes go through the same handler against the external
 * Files table.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import com.quatalio.app.android.timelyInfo.filemanager.FileSortHelper.SortMethod;
import com.quatalio.app.android.timelyInfo.filemanager.MediaFile.MediaFileType;
import com.quatalio.app.android.timelyInfo.utils.CategoryCache;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class FileCategoryHelper {
    /**
     * Column indexes into list cursors; they match the order _ID, DATA, SIZE, DATE_MODIFIED that
     * every projection built in query() starts with.
     */
    public final static int COLUMN_ID = 0;
    public final static int COLUMN_PATH = 1;
    public final static int COLUMN_SIZE = 2;
    public final static int COLUMN_DATE = 3;
    /**
     * Tokens passed to startQuery so onQueryComplete can tell a category count reply from the
     * three kinds of file list reply.
     */
    private final static int FILE_CATEGORYINFO_QUERY_TOKEN = 1001;
    private final static int FILE_LIST_QUERY_TOKEN = 1002;
    private final static int FILE_LIST_QUERY_SORT_NAME_TOKEN = 1003;
    private final static int FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN = 1004;
    private static String APK_EXT = "apk";
    private static String THEME_EXT = "mtz";
    /**
     * Extensions that getCategoryFromPath maps to Zip, compared without regard to case by
     * matchExts.
     */
    private static String[] ZIP_EXTS = new String[]{
            "zip", "rar", "7z", "bz2", "gz"
    };
    private static String TYPE_APK = "application/vnd.android.package-archive";
    private static final String TAG = "FileManager_FileCategoryHelper";
    /**
     * Static, so it is shared by every instance; getFilter reads it by the current category and
     * setCustomCategory replaces its Custom entry.
     */
    public static final HashMap<FileCategory, FilenameExtFilter> filters;
    /**
     * String resource ids for category titles, looked up by getCurCategoryNameResId for the
     * current category.
     */
    public static final HashMap<FileCategory, Integer> categoryNames;
    /**
     * Categories whose counts initFileCategoryInfo and refreshCategoryInfo reset before the count
     * queries run; getScategories hands out copies so callers cannot change this array.
     */
    private static final FileCategory[] sCategories = new FileCategory[]{
            FileCategory.Music, FileCategory.Video, FileCategory.Picture, FileCategory.Doc,
            FileCategory.Zip, FileCategory.Apk, FileCategory.Other, FileCategory.Secret, FileCategory.Favorite,
            FileCategory.App
    };


    private Context mContext;
    private FileCategory mCategory;
    /**
     * Per category count and total size, filled by setCategoryInfo from count replies and returned
     * as is by getCategoryInfos.
     */
    private HashMap<FileCategory, CategoryInfo> mCategoryInfo = new HashMap<FileCategory, CategoryInfo>();
    /**
     * Holds the entries that refreshCategoryInfo copies out of mCategoryInfo before it resets the
     * counts.
     */
    private HashMap<FileCategory, CategoryInfo> mTempCategoryInfo = new HashMap<FileCategory, CategoryInfo>();
    private BackgroundQueryHandler mBackgroundQueryHandler = null;
    private onFileCategoryInfoChangedLisenter mFileCategoryInfoChangedLisenter = null;

    static {
        filters = new HashMap<FileCategory, FilenameExtFilter>();
        categoryNames = new HashMap<FileCategory, Integer>();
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

    /**
     * Callbacks come from onQueryComplete or initGnFileCategoryInfo; with the one argument
     * constructor no listener is set, so results are only stored.
     */
    public interface onFileCategoryInfoChangedLisenter {
        public void onFileCategoryInfoChanged(FileCategory fc);

        public void onFileListQueryComplete(Cursor c);
    }

    public enum FileCategory {
        All, Music, Video, Picture, Theme, Doc, Zip, Apk, Custom, Other, Favorite, CloudDisk, Secret, Archive_Rar, Archive_Zip,App,Download
    }

    /**
     * Count and total byte size of one category; -1 marks a category not yet counted after
     * initFileCategoryInfo, and 0 marks a reset by refreshCategoryInfo or a hidden category.
     */
    public static class CategoryInfo {
        public long count;
        public long size;
    }

    /**
     * Joins every document MIME type into clauses like (mime_type=='a') OR (mime_type=='b') OR and
     * then keeps the text only up to the last ')', which cuts the trailing OR. An empty set gives
     * lastIndexOf of -1 and so an empty string.
     */
    private static String buildDocSelection() {
        StringBuilder selection = new StringBuilder();
        Iterator<String> iter = Util.sDocMimeTypesSet.iterator();
        while (iter.hasNext()) {
            String type = iter.next();
            selection.append("(" + FileColumns.MIME_TYPE + "=='" + type + "') OR ");
        }
        String filter = selection.substring(0, selection.lastIndexOf(")") + 1);
        return filter;
    }

    /**
     * Returns the WHERE clause for a category's MediaStore query, or null for a category that has
     * no case here.
     */
    public static String buildSelectionByCategory(FileCategory fc) {
        String selection = null;
        switch (fc) {
            case Secret:
                break;
            case Music:
                selection = MediaStore.Audio.Media.IS_MUSIC + " != ''";
                break;
            case Video:
                selection = FileColumns.DISPLAY_NAME + " != ''";
                break;
            case Theme:
                selection = FileColumns.DATA + " LIKE '%." + THEME_EXT + "'";
                break;
            case Doc:
                selection = buildDocSelection();
                break;
            case Zip:
                // A zip file is matched by MIME type, and the other ZIP_EXTS formats are matched
                // by path suffix.
                selection = FileColumns.MIME_TYPE + " == 'application/zip'" + " or "
                        + FileColumns.DATA + " like '%.rar'" + " or "
                        + FileColumns.DATA + " like '%.7z'" + " or "
                        + FileColumns.DATA + " like '%.gz'" + " or "
                        + FileColumns.DATA + " like '%.bz2'";
                break;
            case Archive_Rar:
                selection = FileColumns.DATA + " like '%.rar'";
                break;
            case Archive_Zip:
                selection = FileColumns.MIME_TYPE + " == 'application/zip'";
                break;
            case Apk:
                // Keeps paths ending in .apk but drops those under /data/data/.
                selection = FileColumns.DATA + " LIKE '%." + APK_EXT + "' AND " + FileColumns.DATA + " NOT LIKE '/data/data/%'";
                break;
            case Picture:
                // A media_type of 1 is MediaStore's image type; the test is needed because Picture
                // queries the general Files URI rather than an image table, and the size test
                // drops rows whose size is empty.
                selection = FileColumns.MIME_TYPE + " like 'image/%' and " + FileColumns.SIZE + "!= '' and " + FileColumns.MEDIA_TYPE + " = 1 ";
                break;
        }
        return selection;
    }

    /**
     * Maps a SortMethod to an ORDER BY clause. Date sorts newest first and breaks ties by date
     * taken, and type sorts by MIME type, then title. Any other value gives null, which leaves the
     * order to the provider.
     */
    public static String buildSortOrder(SortMethod sort) {
        String sortOrder = null;
        switch (sort) {
            case name:
                sortOrder = FileColumns.TITLE + " asc";
                break;
            case size:
                sortOrder = FileColumns.SIZE + " asc";
                break;
            case date:
                sortOrder = FileColumns.DATE_MODIFIED + " desc" ;
                sortOrder = sortOrder + ", " + FileColumns.DATE_TAKEN +" desc" ;
                break;
            case type:
                sortOrder = FileColumns.MIME_TYPE + " asc" + ", " + FileColumns.TITLE + " asc";
                break;
        }
        return sortOrder;
    }

    /**
     * Picks a category from MediaFile's type first and falls back to the extension after the last
     * dot. If MediaFile returns null, 'Setup.APK' gives the extension 'APK' and returns Apk,
     * 'a.tar.gz' gives 'gz' and returns Zip, and a path with no dot returns Other.
     */
    public static FileCategory getCategoryFromPath(String path) {

        MediaFileType type = MediaFile.getFileType(path);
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

        // A dot in a directory name still counts here: 'dir.v2/readme' yields the extension
        // 'v2/readme', which matches nothing and returns Other.
        int dotPosition = path.lastIndexOf('.');
        if (dotPosition < 0)
            return FileCategory.Other;

        String ext = path.substring(dotPosition + 1);
        if (ext.equalsIgnoreCase(APK_EXT)) {
            return FileCategory.Apk;
        } else if (ext.equalsIgnoreCase(THEME_EXT)) {
            return FileCategory.Theme;
        } else if (matchExts(ext, ZIP_EXTS)) {
            return FileCategory.Zip;
        }

        return FileCategory.Other;
    }

    /**
     * Picture and the file type categories all use the general Files table on the external volume;
     * a category with no case here returns null, which query() rejects.
     */
    public static Uri getContentUriByCategory(FileCategory fc) {
        Uri uri = null;
        String volumeName = "external";
        switch (fc) {
            case Music:
                uri = MediaStore.Audio.Media.getContentUri(volumeName);
                break;
            case Video:
                uri = MediaStore.Video.Media.getContentUri(volumeName);
                break;
            case Picture:
                uri = MediaStore.Files.getContentUri(volumeName);
                break;
            case Theme:
            case Doc:
            case Zip:
            case Archive_Rar:
            case Archive_Zip:
            case Apk:
                uri = MediaStore.Files.getContentUri(volumeName);
                break;
        }

        return uri;
    }

    public static FileCategory[] getScategories() {
        return Arrays.copyOf(sCategories, sCategories.length);
    }

    private static boolean matchExts(String ext, String[] exts) {
        for (String ex : exts) {
            if (ex.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * mCategory starts at All, and the handler is built on the context's ContentResolver.
     */
    public FileCategoryHelper(Context context) {
        mContext = context;
        mCategory = FileCategory.All;
        mBackgroundQueryHandler = new BackgroundQueryHandler(mContext.getContentResolver());
    }

    public FileCategoryHelper(Context context, onFileCategoryInfoChangedLisenter fileCategoryInfoChangedLisenter) {
        mContext = context;
        mCategory = FileCategory.All;
        mBackgroundQueryHandler = new BackgroundQueryHandler(mContext.getContentResolver());
        mFileCategoryInfoChangedLisenter = fileCategoryInfoChangedLisenter;
    }

    /**
     * Runs queries and deletes on AsyncQueryHandler's worker thread and delivers the results to
     * onQueryComplete and onDeleteComplete on the thread that created it. As an inner class it can
     * read mCategory and the listener.
     */
    private class BackgroundQueryHandler extends AsyncQueryHandler {

        public BackgroundQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            Log.d(TAG, "onDeleteComplete, result: " + result);
            FileCategoryHelper.FileCategory currentCategory = getCurCategory();
            FileCategoryHelper.FileCategory category = (FileCategoryHelper.FileCategory) cookie;
            super.onDeleteComplete(token, cookie, result);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Default column name for SortCursor; the token cases below replace it.
            String sortOrder = MediaStore.MediaColumns.TITLE;
            LogUtil.d(TAG, "onQueryComplete, token: ", String.valueOf(token), ", result count: ", String.valueOf(cursor == null ? "curosr == null" : cursor.getCount()), ", category: ", String.valueOf(cookie == null ? "category == null" : (FileCategory) cookie));
            switch (token) {
                case FILE_CATEGORYINFO_QUERY_TOKEN:
                    try {
                        // The aggregate query returns one row, with COUNT(*) in column 0 and
                        // SUM(_size) in column 1, stored for the category passed as the cookie.
                        if ((cursor != null) && (cursor.getCount() >= 0)) {
                            if (!cursor.isClosed()) {
                                if (cursor.moveToFirst()) {
                                    setCategoryInfo((FileCategory) cookie, cursor.getLong(0),
                                            cursor.getLong(1));
                                    cursor.close();
                                }
                            }
                            // The listener is told even when moveToFirst fails, so it can redraw
                            // with the values already stored.
                            if (mFileCategoryInfoChangedLisenter != null) {
                                mFileCategoryInfoChangedLisenter
                                        .onFileCategoryInfoChanged((FileCategory) cookie);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onQueryComplete: exception1 = " + e);
                    } finally {
                        // Closes the cursor in every case, including when an exception skipped the
                        // close above.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    break;
                case FILE_LIST_QUERY_TOKEN:
                    // Ignores replies for a category the user has already left; this code does not
                    // close the cursor it hands to the listener.
                    if (((FileCategory) cookie == getCurCategory())
                            && (mFileCategoryInfoChangedLisenter != null)) {
                        mFileCategoryInfoChangedLisenter.onFileListQueryComplete(cursor);
                    }
                    break;
                case FILE_LIST_QUERY_SORT_NAME_TOKEN:
                    if (((FileCategory) cookie == getCurCategory())
                            && (mFileCategoryInfoChangedLisenter != null)) {
                        // Chooses the column that query() put into the projection for this
                        // category, DISPLAY_NAME for Video and Music and TITLE for the rest, so
                        // SortCursor can find it.
                        if ((mCategory != FileCategory.Video) && (mCategory != FileCategory.Music)) {
                            sortOrder = FileColumns.TITLE;
                        } else {
                            sortOrder = FileColumns.DISPLAY_NAME;
                        }
                        SortCursor newCuror;
                        try {
                            // A non-null cursor is wrapped in a SortCursor on the chosen column,
                            // and a null cursor is passed through unchanged.
                            if ((cursor != null) && (cursor.getCount() >= 0)) {
                                newCuror = new SortCursor(cursor, sortOrder);
                                mFileCategoryInfoChangedLisenter.onFileListQueryComplete(newCuror);
                            } else {
                                mFileCategoryInfoChangedLisenter.onFileListQueryComplete(cursor);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onQueryComplete: exception2 = " + e);
                        }
                    }
                    break;
                case FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN:
                    // Music sorted by type uses SortCursor's three argument form on DISPLAY_NAME,
                    // which matches the projection query() builds for this token.
                    sortOrder = FileColumns.DISPLAY_NAME;
                    if (((FileCategory) cookie == getCurCategory())
                            && (mFileCategoryInfoChangedLisenter != null)) {
                        SortCursor newCuror;
                        try {
                            if ((cursor != null) && (cursor.getCount() >= 0)) {
                                newCuror = new SortCursor(cursor, sortOrder, true);
                                mFileCategoryInfoChangedLisenter.onFileListQueryComplete(newCuror);
                            } else {
                                mFileCategoryInfoChangedLisenter.onFileListQueryComplete(cursor);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onQueryComplete: exception3 = " + e);
                        }
                    }
                    break;
            }
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    /**
     * Reuses an existing CategoryInfo, so holders of the map from getCategoryInfos see the new
     * values; a new one is created on first use.
     */
    private void setCategoryInfo(FileCategory fc, long count, long size) {
        CategoryInfo cInfo = mCategoryInfo.get(fc);
        if (cInfo == null) {
            cInfo = new CategoryInfo();
            mCategoryInfo.put(fc, cInfo);
        }
        cInfo.count = count;
        cInfo.size = size;
    }

    /**
     * Counts rows and sums sizes for a category after a one second delay. The query is posted as a
     * Runnable on the query handler, so removeMessage can cancel it before it starts.
     */
    private void refreshFileCategory(final FileCategory category, final Uri uri) {
        final String[] projection = new String[]{
                "COUNT(*)", "SUM(_size)"
        };
        mBackgroundQueryHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "refreshFileCategory, startQuery, fc: " + category.toString() + ", uri: " + uri);
                mBackgroundQueryHandler.startQuery(FILE_CATEGORYINFO_QUERY_TOKEN, category, uri, projection,
                        buildSelectionByCategory(category), null, null);
            }

        }, 1000);
    }

    /**
     * Same count query, with a delay in milliseconds chosen by the caller.
     */
    private void refreshFileCategory(final FileCategory category, final Uri uri, long delays) {
        final String[] projection = new String[]{
                "COUNT(*)", "SUM(_size)"
        };
        mBackgroundQueryHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "refreshFileCategory, startQuery, fc: " + category.toString() + ", uri: " + uri);
                mBackgroundQueryHandler.startQuery(FILE_CATEGORYINFO_QUERY_TOKEN, category, uri, projection,
                        buildSelectionByCategory(category), null, null);
            }

        }, delays);
    }

    public HashMap<FileCategory, CategoryInfo> getCategoryInfos() {
        return mCategoryInfo;
    }

    public FileCategory getCurCategory() {
        return mCategory;
    }

    /**
     * Returns null when no filter is registered for the current category.
     */
    public FilenameFilter getFilter() {
        return filters.get(mCategory);
    }

    public int getCurCategoryNameResId() {
        return categoryNames.get(mCategory);
    }

    /**
     * Marks each category in sCategories with -1 and then schedules the count queries. When
     * secretFileUnhidden is true, Video and Picture are set to 0 without a query. Each reply
     * overwrites the marker through setCategoryInfo and notifies the listener.
     */
    public void initFileCategoryInfo(boolean secretFileUnhidden) {
        LogUtil.d(TAG, "initFileCategoryInfo, guestMode: " + secretFileUnhidden);
        FileCategory[] pCategory = getScategories();
        for (FileCategory fc : pCategory) {
            setCategoryInfo(fc, -1, -1);
        }
        Uri mAudiouri = MediaStore.Audio.Media.getContentUri("external");
        refreshFileCategory(FileCategory.Music, mAudiouri);

        if (secretFileUnhidden) {
            setCategoryInfo(FileCategory.Video, 0, 0);
            setCategoryInfo(FileCategory.Picture, 0, 0);
        } else {
            Uri mVideouri = MediaStore.Video.Media.getContentUri("external");
            refreshFileCategory(FileCategory.Video, mVideouri);
            Uri mPictureuri = MediaStore.Files.getContentUri("external");
            refreshFileCategory(FileCategory.Picture, mPictureuri);
        }
        // Doc, Apk and Zip all query the Files table and differ only in the selection built for
        // each.
        Uri mDoc = MediaStore.Files.getContentUri("external");
        refreshFileCategory(FileCategory.Doc, mDoc);
        refreshFileCategory(FileCategory.Apk, mDoc);

        refreshFileCategory(FileCategory.Zip, mDoc);
    }

    /**
     * Refreshes only Video and Picture. In the true branch no query runs, so the listener is
     * called here directly for both categories instead of from onQueryComplete.
     */
    public void initGnFileCategoryInfo(boolean secretFileUnhidden) {
        Log.d(TAG, "initGnFileCategoryInfo, guestMode: " + secretFileUnhidden);
        Uri mAudiouri = MediaStore.Audio.Media.getContentUri("external");
        if (secretFileUnhidden) {
            setCategoryInfo(FileCategory.Video, 0, 0);
            setCategoryInfo(FileCategory.Picture, 0, 0);
            if(mFileCategoryInfoChangedLisenter != null){
                mFileCategoryInfoChangedLisenter.onFileCategoryInfoChanged(FileCategory.Video);
                mFileCategoryInfoChangedLisenter.onFileCategoryInfoChanged(FileCategory.Picture);
            }
        } else {
            Uri mVideouri = MediaStore.Video.Media.getContentUri("external");
            refreshFileCategory(FileCategory.Video, mVideouri);
            Uri mPictureuri = MediaStore.Files.getContentUri("external");
            refreshFileCategory(FileCategory.Picture, mPictureuri);
        }
    }

    /**
     * Copies the current entries into mTempCategoryInfo and stores that map in CategoryCache under
     * 'category_info', then resets every category in sCategories to 0 and recounts it.
     */
    public void refreshCategoryInfo() {
        LogUtil.d(TAG, "refreshCategoryInfo.");
        mTempCategoryInfo.clear();
        mTempCategoryInfo.putAll(mCategoryInfo);
        CategoryCache.getInstance().putInfo("category_info", mTempCategoryInfo);

        FileCategory[] pCategory = getScategories();
        for (FileCategory fc : pCategory) {
            setCategoryInfo(fc, 0, 0);
        }
        Uri mAudiouri = MediaStore.Audio.Media.getContentUri("external");
        refreshFileCategory(FileCategory.Music, mAudiouri);
        Uri mVideouri = MediaStore.Video.Media.getContentUri("external");
        refreshFileCategory(FileCategory.Video, mVideouri);
        Uri mPictureuri = MediaStore.Files.getContentUri("external");
        refreshFileCategory(FileCategory.Picture, mPictureuri);
        refreshFileCategory(FileCategory.Doc, mPictureuri);
        refreshFileCategory(FileCategory.Zip, mPictureuri);
        refreshFileCategory(FileCategory.Apk, mPictureuri);
    }

    public void setCurCategory(FileCategory category) {
        mCategory = category;
    }

    /**
     * Starts a list query for one category and sort, and the token chosen here decides how
     * onQueryComplete wraps the reply. Music sorted by name uses FILE_LIST_QUERY_SORT_NAME_TOKEN
     * with DISPLAY_NAME in the projection, Music sorted by type uses the music token, and Picture
     * sorted by date uses FILE_LIST_QUERY_TOKEN with only the four COLUMN_* columns.
     */
    public void query(FileCategory fc, SortMethod sort) {
        Log.d(TAG, "query, fileCategory: " + fc.name() + ", sortMethod: " + sort.name());
        Uri baseUri = getContentUriByCategory(fc);
        Log.d(TAG, "uri: " + (baseUri == null ? "null" : baseUri.toString()));
        // A category without a content URI, such as All or Custom, stops here and gets no
        // callback.
        if (baseUri == null) {
            Log.e(TAG, "invalid uri, category:" + fc.name());
            return;
        }
        String selection = buildSelectionByCategory(fc);
        Log.d(TAG, "selection: " + selection);
        String order = buildSortOrder(sort);
        LogUtil.d(TAG, "sortOrder: ", order);

        String[] projection = null;
        if (sort == SortMethod.name) {
            // The fifth column is the one the name sort branch of onQueryComplete sorts on, so the
            // two choices must stay in step.
            if ((fc == FileCategory.Video) || (fc == FileCategory.Music)) {
                projection = new String[]{
                        Files.FileColumns._ID, Files.FileColumns.DATA, Files.FileColumns.SIZE,
                        Files.FileColumns.DATE_MODIFIED, Files.FileColumns.DISPLAY_NAME
                };
            } else {
                projection = new String[]{
                        Files.FileColumns._ID, Files.FileColumns.DATA, Files.FileColumns.SIZE,
                        Files.FileColumns.DATE_MODIFIED, Files.FileColumns.TITLE
                };
            }
            Log.d(TAG, "startQuery, by name.");
            mBackgroundQueryHandler.startQuery(FILE_LIST_QUERY_SORT_NAME_TOKEN, fc, baseUri,
                    projection, selection, null, order);
        } else if ((sort == SortMethod.type) && (fc == FileCategory.Music)) {
            projection = new String[]{
                    Files.FileColumns._ID, Files.FileColumns.DATA, Files.FileColumns.SIZE,
                    Files.FileColumns.DATE_MODIFIED, Files.FileColumns.DISPLAY_NAME
            };
            Log.d(TAG, "startQuery, music category by type.");
            mBackgroundQueryHandler.startQuery(FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN, fc, baseUri,
                    projection, selection, null, order);
        } else {
            projection = new String[]{
                    Files.FileColumns._ID, Files.FileColumns.DATA, Files.FileColumns.SIZE,
                    Files.FileColumns.DATE_MODIFIED
            };
            LogUtil.d(TAG, "startQuery, sort by ", order);
            mBackgroundQueryHandler.startQuery(FILE_LIST_QUERY_TOKEN, fc, baseUri, projection,
                    selection, null, order);
        }
    }

    /**
     * Removes every pending callback and message on the query handler, including delayed count
     * refreshes that have not yet started.
     */
    public void removeMessage() {
        mBackgroundQueryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Switches to Custom and registers a filter for the given extensions; because filters is
     * static, this replaces the Custom filter for every instance.
     */
    public void setCustomCategory(String[] exts) {
        mCategory = FileCategory.Custom;
        if (filters.containsKey(FileCategory.Custom)) {
            filters.remove(FileCategory.Custom);
        }
        filters.put(FileCategory.Custom, new FilenameExtFilter(exts));
    }

    /**
     * Deletes Files rows by exact path for names and by path prefix for al, where each entry of al
     * is treated as a folder whose contents are removed. It returns early only when both are null
     * or empty.
     */
    public void delete(String[] names,ArrayList<String> al) {
        LogUtil.d(TAG, "delete.");
        if (names == null || names.length <= 0){
            if(al==null||al.size()<=0){
                Log.d(TAG, "delete, (names == null || names.length <= 0) && (al == null || al.size() <= 0)");
                return;
            }
        }
        Uri baseUri = MediaStore.Files.getContentUri("external");
        // Deletes are issued in batches of about 100 entries per selection
        if(!(al==null||al.size()<=0)){
            StringBuilder selection = new StringBuilder();
            for (int i = 0; i < al.size(); i++) {
                String str =al.get(i);
                // Doubling each single quote keeps the path inside the SQL string literal.
                if (str.contains("'")){
                    str = str.replace("'","''");
                }
                // The backslash is escaped first so the backslashes added for % and _ are not
                // doubled again, and with escape '\' those wildcards then match literally. For
                // example, my_dir becomes my\_dir, which matches my_dir/... but not myXdir/....
                str = str.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
                selection.append(" _data like '");
                selection.append(str);
                selection.append("/%' escape '\\'");
                // A batch is sent when i is a nonzero multiple of 100 or the last index; otherwise
                // ' or ' joins the next clause. With 250 entries, the batches cover indexes 0 to
                // 100, 101 to 200 and 201 to 249.
                if((i > 0 && i % 100 == 0) || i == al.size() - 1){
                    Log.d(TAG, "delete, baseUri: " + baseUri + ", selection: " + selection.toString());
                    mBackgroundQueryHandler.startDelete(0, null, baseUri, selection.toString(), null);
                    selection = new StringBuilder();
                }else{
                    selection.append(" or ");
                }
            }
        }
        // names can be null here only when al had entries.
        if (names == null) {
            return;
        }
        // Uses the same batching as above, but each batch is closed with ')' into one IN list of
        // exact paths.
        StringBuilder selection = new StringBuilder("_data in (");
        for (int i = 0; i < names.length; i++) {
            String str =names[i];
            if (str.contains("'")){
                str = str.replace("'","''");
            }
            selection.append("'");
            selection.append(str);
            selection.append("'");
            if ((i > 0 && i % 100 == 0) || i == names.length - 1) {
                selection.append(")");
                Log.d(TAG, "delete, baseUri: " + baseUri + ", selection: " + selection.toString());
                mBackgroundQueryHandler.startDelete(0, null, baseUri, selection.toString(), null);
                selection = new StringBuilder("_data in (");
            } else {
                selection.append(",");
            }
        }
    }

    /**
     * Deletes rows by _id from the category's content URI; for ids {3, 7} the selection is '_id in
     * (3,7)', and the category is passed as the delete cookie.
     */
    public void delete(FileCategory fc, long[] ids) {
        LogUtil.d(TAG, "delete, fileCategory: " + fc.name());
        if (ids == null || ids.length <= 0) {
            return;
        }

        Uri baseUri = getContentUriByCategory(fc);
        StringBuffer selection = new StringBuffer();
        selection.append("_id in (");
        for (int i = 0; i < ids.length; i++) {
            selection.append(ids[i]);
            if (i != ids.length - 1) {
                selection.append(",");
            } else {
                selection.append(")");
            }
        }
        Log.d(TAG, "delete, baseUri: " + baseUri + ", fc: " + fc.toString() + ", selection: " + selection.toString());
        mBackgroundQueryHandler.startDelete(0, fc, baseUri, selection.toString(), null);
    }

}
