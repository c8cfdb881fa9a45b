/*
 * Sorts files into categories, counts the files and bytes in each category, and lists and deletes
 * their entries through the platform media store, running every query and delete on an
 * AsyncQueryHandler. Category totals come from delayed aggregate queries started by
 * refreshFileCategory; onQueryComplete writes each result into mCategoryInfo and tells the
 * registered listener which category changed. File lists come from query(). Its token decides
 * whether the cursor reaches the listener as it is or wrapped in a SortCursor, and a result is
 * delivered only while its category is still the current one. Static helpers build the selection,
 * sort order and content URI from the category, so a category without a URI cannot be listed.
 */
package com.obtatec.filemanager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import com.obtatec.filemanager.utils.CategoryCache;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class FileCategoryHelper {
    private static final String TAG = "FileManager_FileCategoryHelper";
    /**
     * Positions 0 to 3 match the first four entries of each projection built in query(), so
     * callers can read id, path, size and date modified by these indices whichever token delivered
     * the cursor.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_PATH = 1;
    public static final int COLUMN_SIZE = 2;
    public static final int COLUMN_DATE = 3;
    
    /**
     * Receives both category total changes and file list cursors; it may stay null, and every
     * callback site checks for that.
     */
    private onFileCategoryInfoChangedLisenter mFileCategoryInfoChangedLisenter;
    
    private static String APK_EXT = "apk";
    /**
     * Archive extensions matched case-insensitively by getCategoryFromPath; the Zip query
     * selection covers the same formats through the mime type for zip and path suffixes for the
     * rest.
     */
    private static String[] ZIP_EXTS = new String[] {"zip","rar","7z","bz2","gz"};
    private static String THEME_EXT = "mtz";
    private static String TYPE_APK = "application/vnd.android.package-archive";
    private Context mContext;
    /**
     * Category the user is viewing; list results whose cookie differs from it are dropped in
     * onQueryComplete, and the field used for name sorting is picked from it.
     */
    private FileCategory mCategory;

    /**
     * Static, so a filter registered by setCustomCategory is shared by every helper instance;
     * getFilter returns null for a category with no entry.
     */
    public static final HashMap<FileCategory, FilenameExtFilter> filters = new HashMap<FileCategory, FilenameExtFilter>();
    /**
     * String resource ids per category; a category absent here, such as Custom or App, must not be
     * current when getCurCategoryNameResId runs, since unboxing the missing value throws a
     * NullPointerException.
     */
    public static final HashMap<FileCategory, Integer> categoryNames = new HashMap<FileCategory, Integer>();
    /**
     * Live count and size per category, changed in place by setCategoryInfo; -1 in both means the
     * category has not been counted since initFileCategoryInfo.
     */
    private HashMap<FileCategory, CategoryInfo> mCategoryInfo = new HashMap<FileCategory, CategoryInfo>();
    /**
     * Scratch map holding copies of mCategoryInfo, taken by refreshCategoryInfo before the live
     * values are zeroed.
     */
    private HashMap<FileCategory, CategoryInfo> mTempCategoryInfo = new HashMap<FileCategory, CategoryInfo>();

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

    /**
     * Categories reset by initFileCategoryInfo and refreshCategoryInfo; Other, Secret, Favorite
     * and App are reset but get no count query in this class, so they keep the reset value.
     */
    private static final FileCategory sCategories[] = new FileCategory[] {
    	FileCategory.Music, FileCategory.Video, 
        FileCategory.Picture, FileCategory.Doc, FileCategory.Zip,
        FileCategory.Apk, FileCategory.Other , FileCategory.Secret, FileCategory.Favorite, FileCategory.App
    };

    /**
     * Receives results on the handler's thread; the cookie of each request sent by this class is a
     * FileCategory or null, and the token selects how the result is handled.
     */
    private class BackgroundQueryHandler extends AsyncQueryHandler {
        public BackgroundQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            Log.d(TAG, "onDeleteComplete, result: " + result);
            FileCategory fc = getCurCategory();
            FileCategory deletedCategoryType = (FileCategory) cookie;
            super.onDeleteComplete(token, cookie, result);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            LogUtil.d(TAG, "onQueryComplete, token: ", String.valueOf(token), 
                    ", result count: ", String.valueOf(c == null ? "curosr == null" : c.getCount()), 
                    ", category: ", String.valueOf(cookie == null ? "category == null" : (FileCategory)cookie))   ;
            switch (token) {
                // Aggregate result from refreshFileCategory: column 0 is COUNT(*) and column 1 is
                // SUM(_size), stored for the category carried in the cookie.
                case FILE_CATEGORYINFO_QUERY_TOKEN: 
                    try {
                        if (c != null && c.getCount() >= 0) {
                            if (!c.isClosed()) {
                                if (c.moveToFirst()) {
                                    setCategoryInfo((FileCategory) cookie, c.getLong(0), c.getLong(1));
                                    c.close();
                                }
                            }
                            // The listener is told even when the cursor has no row, so it can
                            // redraw with whatever value the category already held.
                            if (mFileCategoryInfoChangedLisenter != null) {
                                mFileCategoryInfoChangedLisenter.onFileCategoryInfoChanged((FileCategory) cookie);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onQueryComplete: exception1 = "  + e);
                    } finally {
                        // The finally block closes the cursor on every exit from this branch,
                        // including a failed read; the earlier close leaves it closed, so this
                        // check skips a second close.
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                    }
                    break;
                case FILE_LIST_QUERY_TOKEN:
                    // A list for a category the user has since left is not passed on, so a slow
                    // earlier query cannot replace the current list.
                    if ((FileCategory) cookie == getCurCategory()) {
                        if (mFileCategoryInfoChangedLisenter != null) {
                            mFileCategoryInfoChangedLisenter.onFileListQueryComplete(c);
                        }
                    }
                    break;
                case FILE_LIST_QUERY_SORT_NAME_TOKEN: 
                    if ((FileCategory) cookie == getCurCategory()) {
                        if (mFileCategoryInfoChangedLisenter != null) {
                            // The field must be one of the columns requested in query(): Video and
                            // Music projections carry DISPLAY_NAME and the rest carry TITLE; after
                            // the check above, mCategory equals the cookie.
                            String sortField = (mCategory == FileCategory.Video || 
                                    mCategory == FileCategory.Music)
                                    ? MediaStore.MediaColumns.DISPLAY_NAME 
                                    : MediaStore.MediaColumns.TITLE;
                            try {
                                if (c != null && c.getCount() >= 0) {
                                    SortCursor sc = new SortCursor(c, sortField);
                                    mFileCategoryInfoChangedLisenter.onFileListQueryComplete(sc);
                                } else {
                                    mFileCategoryInfoChangedLisenter.onFileListQueryComplete(c);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onQueryComplete: exception2 = "  + e);
                            }
                        }
                    }
                    break;
                case FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN:
                    if ((FileCategory) cookie == getCurCategory()) {
                        if (mFileCategoryInfoChangedLisenter != null) {
                            // query() sends this token only for Music, with the media projection
                            // that includes DISPLAY_NAME; SortCursor gets that field with
                            // isDescending set to true.
                            String sortField = MediaStore.MediaColumns.DISPLAY_NAME;
                            boolean isDescending = true;
                            try {
                                if (c != null && c.getCount() >= 0) {
                                    SortCursor sc = new SortCursor(c, sortField, isDescending);
                                    mFileCategoryInfoChangedLisenter.onFileListQueryComplete(sc);
                                } else {
                                    mFileCategoryInfoChangedLisenter.onFileListQueryComplete(c);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onQueryComplete: exception3 = "  + e);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            super.onQueryComplete(token, cookie, c);
        }
    }

    /**
     * Joins one equality test per document mime type with OR, then cuts the text after the last
     * closing parenthesis to drop the trailing OR. With types x and y the result is
     * (mime_type=='x') OR (mime_type=='y').
     */
    static private String buildDocSelection() {
        StringBuilder selection = new StringBuilder();
        Iterator<String> iterator = Util.sDocMimeTypesSet.iterator();
        while (iterator.hasNext()) {
            String mimetype = iterator.next();
            selection.append("(" + FileColumns.MIME_TYPE + "=='" + mimetype
                    + "') OR ");
        }
        return selection.substring(0, selection.lastIndexOf(")") + 1);
    }

    private BackgroundQueryHandler mBackgroundQueryHandler = null;
    /**
     * Tokens tell onQueryComplete which request produced a cursor: category totals, a plain list,
     * a list sorted by name, or music sorted by type.
     */
    private static final int FILE_CATEGORYINFO_QUERY_TOKEN = 1001;
    private static final int FILE_LIST_QUERY_TOKEN = 1002;
    private static final int FILE_LIST_QUERY_SORT_NAME_TOKEN = 1003;   // sort by name
    private static final int FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN = 1004;   // sort music by type

    /**
     * Gives the SQL WHERE clause for a category, or null for a category without a rule, which the
     * provider reads as no filter. Zip, for example, matches rows whose mime type is
     * application/zip or whose path ends in .rar, .7z, .gz or .bz2.
     */
    public static String buildSelectionByCategory(FileCategory cat) {
        String selection = null;
        switch (cat) {
            case Picture:
                // skip pictures with an empty size
                selection = MediaStore.Images.ImageColumns.MIME_TYPE + " like 'image/%'"
                        + " and " + MediaStore.Images.ImageColumns.SIZE + "!= ''"
                        + " and " + FileColumns.MEDIA_TYPE + " = " + FileColumns.MEDIA_TYPE_IMAGE + " ";
                break;
            case Theme:
                selection = FileColumns.DATA + " LIKE '%." + THEME_EXT + "'";
                break;
            case Video:
                // Video and Music are queried on their own content URIs, which already fix the
                // media type, so the selection only requires a non-empty display name or is_music
                // value.
                selection = MediaStore.MediaColumns.DISPLAY_NAME + " != ''";
                break;
            case Music:
                selection = MediaStore.Audio.AudioColumns.IS_MUSIC 
                        + " != ''";
                break;
            case Apk:
                // skip apks under /data/data
                selection = FileColumns.DATA + " LIKE '%." + APK_EXT + "' AND "
                        + FileColumns.DATA + " NOT LIKE '/data/data/%'";
                break;
            case Doc:
                selection = buildDocSelection();
                break;
            case Zip:
                selection = MediaStore.Files.FileColumns.MIME_TYPE
                        + " == 'application/zip'"
                        + " or " + FileColumns.DATA + " like '%.rar'"
                        + " or " + FileColumns.DATA + " like '%.7z'"
                        + " or " + FileColumns.DATA + " like '%.gz'"
                        + " or " + FileColumns.DATA + " like '%.bz2'";
                break;
            // Archive_Rar and Archive_Zip each take one part of the Zip rule.
            case Archive_Rar:
                selection = FileColumns.DATA + " like '%.rar'";
                break;
            case Archive_Zip:
                selection = MediaStore.Files.FileColumns.MIME_TYPE
                        + " == 'application/zip'";
                break;
            default:
                selection = null;
                break;
        }
        return selection;
    }

    /**
     * Maps a sort method to an SQL ORDER BY clause; a value the switch does not handle gives null,
     * which leaves the provider's default order. Date puts the newest first and breaks ties by
     * DATE_TAKEN; type groups by mime type, then by title.
     */
    public static String buildSortOrder(FileSortHelper.SortMethod sort) {
        String sortOrder = null;
        switch (sort) {
            case name:
                sortOrder = MediaStore.MediaColumns.TITLE + " asc";
                break;
            case size:
                sortOrder = MediaStore.MediaColumns.SIZE + " asc";
                break;
            case date:
                sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc, " + MediaStore.Images.Media.DATE_TAKEN + " desc";
                break;
            case type:
                sortOrder = MediaStore.MediaColumns.MIME_TYPE + " asc, "
                + MediaStore.MediaColumns.TITLE + " asc";
                break;
        }
        return sortOrder;
    }

    /**
     * Mutable pair of file count and total byte size for one category.
     */
    public static class CategoryInfo {
        public long count;
        public long size;
    }

    /**
     * Asks MediaFile first, so audio, video, image and known document mime types win; otherwise it
     * uses the text after the last dot of the whole path. For notes.v2/readme that text is
     * v2/readme, which matches nothing and gives Other, and backup.RAR gives Zip when MediaFile
     * does not classify it, since the comparison ignores case.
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
        int dotPosition = path.lastIndexOf('.');
        if (dotPosition < 0) {
            return FileCategory.Other;
        }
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
     * Creates the query handler on the context's content resolver; without a listener, results
     * still update the totals but nobody is notified.
     */
    public FileCategoryHelper(Context context) {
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
     * Switches to Custom and replaces the shared Custom filter, which getFilter then returns for
     * every instance whose current category is Custom.
     */
    public void setCustomCategory(String[] exts) {
        mCategory = FileCategory.Custom;
        if (filters.containsKey(FileCategory.Custom)) {
            filters.remove(FileCategory.Custom);
        }
        filters.put(FileCategory.Custom, new FilenameExtFilter(exts));
    }

    public FileCategory getCurCategory() {
        return mCategory;
    }

    public int getCurCategoryNameResId() {
        return categoryNames.get(mCategory).intValue();
    }

    /**
     * Returns the live map, not a copy, so its values change as results arrive.
     */
    public HashMap<FileCategory, CategoryInfo> getCategoryInfos() {
        return mCategoryInfo;
    }

    public FilenameFilter getFilter() {
        return filters.get(mCategory);
    }

    /**
     * Caches a snapshot of the current totals, zeroes every category in sCategories and queues six
     * delayed count queries; each result then overwrites one zero and fires
     * onFileCategoryInfoChanged.
     */
    public void refreshCategoryInfo() {
        LogUtil.d(TAG, "refreshCategoryInfo.");
        mTempCategoryInfo.clear();
        // New CategoryInfo objects are needed because setCategoryInfo writes into the existing
        // ones; caching the originals would let the zeroing below wipe out the snapshot.
        for (FileCategory key : mCategoryInfo.keySet()) {
            CategoryInfo src = mCategoryInfo.get(key);
            CategoryInfo copy = new CategoryInfo();
            copy.count = src.count;
            copy.size = src.size;
            mTempCategoryInfo.put(key, copy);
        }
        CategoryCache.getInstance().putInfo("category_info", mTempCategoryInfo);

        FileCategory[] pCategory = getScategories();
        for (FileCategory fc : pCategory) {
            setCategoryInfo(fc, 0, 0);
        }
        Uri mAudiouri = MediaStore.Audio.Media.getContentUri("external");
        refreshFileCategory(FileCategory.Music, mAudiouri);
        Uri mVideouri = MediaStore.Video.Media.getContentUri("external");
        refreshFileCategory(FileCategory.Video, mVideouri);
        // Picture, Doc, Zip and Apk are all counted over the Files table and told apart only by
        // their selections.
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
     * Music and Video use their own media tables, the other listed categories read the Files
     * table, and any other category returns null, which query() treats as not listable.
     */
    public static Uri getContentUriByCategory(FileCategory cat) {
        Uri contentUri;
        switch (cat) {
            case Music:
                contentUri = MediaStore.Audio.Media.getContentUri("external");
                break;
            case Video:
                contentUri = MediaStore.Video.Media.getContentUri("external");
                break;
            case Theme:
            case Doc:
            case Zip:
            case Archive_Rar:
            case Archive_Zip:
            case Apk:
            // Pictures are listed from the Files table, filtered by the Picture selection.
            case Picture:
                contentUri = MediaStore.Files.getContentUri("external");
                break;
            default:
                contentUri = null;
                break;
        }
        return contentUri;
    }
    
    /**
     * Marks every category in sCategories as not counted with -1, then queues count queries. When
     * the flag is true, Video and Picture are set to zero instead of being queried; Music, Doc,
     * Apk and Zip are queried in both cases.
     */
    public void initFileCategoryInfo(boolean sdStatusReady) {
        LogUtil.d(TAG, "initFileCategoryInfo, guestMode: " + sdStatusReady);
        for (FileCategory fc : sCategories) {
            setCategoryInfo(fc, -1, -1);
        }
        
        Uri uri = MediaStore.Audio.Media.getContentUri("external");
        refreshFileCategory(FileCategory.Music, uri);
        
        if(sdStatusReady) {
            setCategoryInfo(FileCategory.Video, 0, 0);
            setCategoryInfo(FileCategory.Picture, 0, 0);
        }else {
            uri = MediaStore.Video.Media.getContentUri("external");
            refreshFileCategory(FileCategory.Video, uri);
            uri = MediaStore.Files.getContentUri("external");
            refreshFileCategory(FileCategory.Picture, uri);
        }

        uri = MediaStore.Files.getContentUri("external");
        refreshFileCategory(FileCategory.Doc, uri);
        refreshFileCategory(FileCategory.Apk, uri);
        refreshFileCategory(FileCategory.Zip, uri);
    }
    
    /**
     * Handles only Video and Picture: it either queues their count queries, or zeroes them and
     * notifies the listener at once, since no query result will do so for them.
     */
    public void initGnFileCategoryInfo(boolean sdStatusReady) {
        Log.d(TAG, "initGnFileCategoryInfo, guestMode: " + sdStatusReady);
        Uri uri = MediaStore.Audio.Media.getContentUri("external");
        if(!sdStatusReady) {
            uri = MediaStore.Video.Media.getContentUri("external");
            refreshFileCategory(FileCategory.Video, uri);
            uri = MediaStore.Files.getContentUri("external");
            refreshFileCategory(FileCategory.Picture, uri);
        }else {
            setCategoryInfo(FileCategory.Video, 0, 0);
            setCategoryInfo(FileCategory.Picture, 0, 0);
            if(mFileCategoryInfoChangedLisenter != null) {
                mFileCategoryInfoChangedLisenter.onFileCategoryInfoChanged(FileCategory.Video);
                mFileCategoryInfoChangedLisenter.onFileCategoryInfoChanged(FileCategory.Picture);
            }
        }
    }

    /**
     * Uses a delay of 1000 ms; every count query in this class goes through this overload.
     */
    private void refreshFileCategory(FileCategory fileCategory, Uri base) {
        refreshFileCategory(fileCategory, base, 1000);
    }

    /**
     * Posts a runnable that starts the aggregate query after the delay, so removeMessage can still
     * cancel it until then. The category travels as the cookie, and the two projection expressions
     * give one row with the count and the summed size.
     */
    private void refreshFileCategory(final FileCategory fileCategory, final Uri base, final long delay) {
        final String[] projection = new String[] {
                "COUNT(*)", "SUM(_size)"
        };
        mBackgroundQueryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "refreshFileCategory, startQuery, fc: " + fileCategory.toString() 
                        + ", uri: " + String.valueOf(base));
                mBackgroundQueryHandler.startQuery(
                        FILE_CATEGORYINFO_QUERY_TOKEN, fileCategory, base, projection,
                        buildSelectionByCategory(fileCategory), null, null);
            }
        }, delay);
    }

    /**
     * Updates the existing entry in place, or creates one, so map references handed out by
     * getCategoryInfos see the new values.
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
     * Starts a list query and picks the token that tells onQueryComplete whether to wrap the
     * cursor. A name sort uses the name token, with a projection carrying DISPLAY_NAME for Video
     * and Music or TITLE otherwise. Music sorted by type uses the music token. Every other case
     * uses the plain token with only the four COLUMN_ columns.
     */
    public void query(FileCategory fc, FileSortHelper.SortMethod sort) {
        Log.d(TAG, "query, fileCategory: " + fc.name() + ", sortMethod: " + sort.name());
        Uri baseUri = getContentUriByCategory(fc);
        Log.d(TAG, "uri: " + (baseUri == null ? "null" : baseUri.toString()));
        // Categories without a content URI, such as All or Custom, stop here, so no result is
        // delivered for them.
        if (baseUri == null) {
            Log.e(TAG, "invalid uri, category:" + fc.name());
            return;
        }
        String selection = buildSelectionByCategory(fc);
        Log.d(TAG, "selection: " + selection);
        String sortOrder = buildSortOrder(sort);
        LogUtil.d(TAG, "sortOrder: ", sortOrder);
        final String[] mediaProjection = new String[] {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DISPLAY_NAME};
        final String[] docProjection = new String[] {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.TITLE};
        final String[] projection = 
                (fc == FileCategory.Video || fc == FileCategory.Music) ? mediaProjection : docProjection;
        if (sort == FileSortHelper.SortMethod.name) {
            Log.d(TAG, "startQuery, by name.");
            mBackgroundQueryHandler.startQuery(
                    FILE_LIST_QUERY_SORT_NAME_TOKEN, fc, baseUri, projection,
                    selection, null, sortOrder);
        }
        else if (sort == FileSortHelper.SortMethod.type && fc == FileCategory.Music) {
            Log.d(TAG, "startQuery, music category by type.");
            mBackgroundQueryHandler.startQuery(
                    FILE_LIST_QUERY_SORT_TYPE_MUSIC_TOKEN, fc, baseUri, mediaProjection,
                    selection, null, sortOrder);
        } else {
            LogUtil.d(TAG, "startQuery, sort by ", sortOrder);
            final String[] commonProjection = new String[] {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED};
            mBackgroundQueryHandler.startQuery(
                    FILE_LIST_QUERY_TOKEN, fc, baseUri, commonProjection,
                    selection, null, sortOrder);
        }
    }

    /**
     * Deletes rows by id from the category's content URI in a single request; ids {4, 9} give the
     * selection _id in (4,9). A null or empty array sends nothing.
     */
    public void delete(FileCategory fc, final long[] ids) {
        LogUtil.d(TAG, "delete, fileCategory: "  + fc.name());
        if (ids == null || ids.length <= 0) {
            return;
        }
        Uri baseUri = getContentUriByCategory(fc);
        StringBuffer inBuffer = new StringBuffer();
        inBuffer.append(BaseColumns._ID);
        inBuffer.append(" in (");
        for (int i = 0; i < ids.length; i++) {
            inBuffer.append(ids[i]);
            if (i != ids.length - 1) {
                inBuffer.append(",");
            } else {
                inBuffer.append(")");
            }
        }
        String selection = inBuffer.toString();
        Log.d(TAG, "delete, baseUri: " + baseUri + ", fc: " + fc.toString() + ", selection: " + selection);
        // Token 0 and the category cookie go to onDeleteComplete, which only logs the number of
        // rows deleted.
        mBackgroundQueryHandler.startDelete(0, fc, baseUri, selection, null);
    }

    /**
     * Deletes from the Files table everything below each folder in al and each exact path in
     * paths; either list may be null or empty, and the method returns early only when both are.
     */
    public void delete(final String[] paths, ArrayList<String> al) {
        LogUtil.d(TAG, "delete.");
        if ((paths == null || paths.length <= 0) && (al == null ||  al.size() <= 0)) {
            Log.d(TAG, "delete, (names == null || names.length <= 0) && (al == null || al.size() <= 0)");
            return;
        }
        Uri files = MediaStore.Files.getContentUri("external");
        StringBuilder builder = new StringBuilder();
        // entries of al are folders: delete everything below them, in batches
        for (int i = 0; al != null && i < al.size(); i++) {
            String str = al.get(i);
            // Doubling single quotes keeps a name such as it's inside the SQL string literal; the
            // escape clause then makes backslash the LIKE escape character for the text returned
            // by Util.escapeLikeWildcards.
            if (str.contains("'")) {
                str = str.replace("'", "''");
            }
            str = Util.escapeLikeWildcards(str);
            builder.append(" " + MediaStore.Files.FileColumns.DATA + " like '"
                    + str + "/%' escape '\\'");
            // A batch is sent at index 100, 200 and so on, and at the last entry, and the builder
            // is then restarted; 250 folders go out as indices 0 to 100, 101 to 200 and 201 to
            // 249. Between sends the clauses are joined with or.
            if ((i > 0 && i % 100 == 0)
                    || (i == al.size() - 1)) {
                Log.d(TAG, "delete, baseUri: " + files + ", selection: " + builder.toString());
                mBackgroundQueryHandler.startDelete(0, null, files,
                        builder.toString(), null);
                builder = new StringBuilder();
            } else {
                builder.append(" or ");
            }
        }
        // Exact paths go out as data in ('a','b') lists, batched at the same indices as the
        // folders, and each list is closed before it is sent.
        StringBuilder sb = new StringBuilder(MediaStore.Files.FileColumns.DATA + " in (");
        for (int i = 0; paths != null && i < paths.length; i++) {
            String str = paths[i];
            if (str.contains("'")) {
                str = str.replace("'", "''");
            }
            sb.append("'" + str + "'");
            if ((i > 0 && i % 100 == 0)
                    || (i == paths.length - 1)) {
                sb.append(")");
                Log.d(TAG, "delete, baseUri: " + files + ", selection: " + sb.toString());
                mBackgroundQueryHandler.startDelete(0, null, files, sb.toString(), null);
                sb = new StringBuilder(MediaStore.Files.FileColumns.DATA + " in (");
            } else {
                sb.append(",");
            }
        }
    }
    
    /**
     * Drops runnables and messages still waiting in this handler's queue, such as count queries
     * posted by refreshFileCategory whose delay has not yet passed.
     */
    public void removeMessage(){
    	mBackgroundQueryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Case-insensitive membership test, so GZ matches gz.
     */
    private static boolean matchExts(String ext, String[] exts) {
        for (String ex : exts) {
            if (ex.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy so callers cannot reorder or replace entries of the shared static array.
     */
    public static FileCategory[] getScategories() {
        return Arrays.copyOf(sCategories, sCategories.length);
    }
    
    /**
     * Result callbacks: onFileCategoryInfoChanged after a category total is stored, and
     * onFileListQueryComplete with the raw cursor or a SortCursor wrapping it.
     */
    public interface onFileCategoryInfoChangedLisenter {
        void onFileCategoryInfoChanged(FileCategory fc);
        
        void onFileListQueryComplete(Cursor c);
    }

    /**
     * Categories known to the helper; only some have a selection, a content URI or a name
     * resource, as the switches and maps above show.
     */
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
        Download,
    }
}
