/*
 * Picks the icon for each file row. A static extension-to-drawable table supplies the first image,
 * then the file category decides whether to ask FileIconLoader for an asynchronous thumbnail or to
 * set a fixed drawable. Loads requested through the loader report back to onIconLoadFinished,
 * which uses the two view-to-frame maps to reveal a frame view when a load succeeds.
 * Private-category files use the loader when hardware encryption is supported and Glide otherwise.
 * Only updateFileIcon fills the table, so getFileIcon returns the default drawable for every
 * extension until it has run; stop cancels loading and drops pending frames.
 */
package com.vivo.wingman.lwsv.filemanager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.FileCategoryHelper.FileCategory;
import com.xiaomi.wingman.lwsv.privatespace.crypt.CryptUtil;

import java.io.File;
import java.util.HashMap;

/**
 * To load icon for files.
 *
 */
public class FileIconHelper implements FileIconLoader.IconLoadFinishListener {
    private static final String TAG = "FileManager_FileIconHelper";

    /**
     * Pairs an icon view with the frame view to reveal when its load finishes. An entry is dropped
     * when a new icon is set for the same view, when its callback arrives, or on stop.
     */
    private HashMap<ImageView, ImageView> imageFrames = new HashMap<ImageView, ImageView>();
    private HashMap<ImageView, ImageView> imageFramesForPrivateCategory = new HashMap<ImageView, ImageView>();

    /**
     * Static and shared by all instances; keys are always stored lowercase by addItem.
     */
    private static HashMap<String, Integer> fileExtToIcons = new HashMap<String, Integer>();

    private FileIconLoader mIconLoader = new FileIconLoader(this);

    /**
     * Lowercasing each extension makes lookups case-insensitive. A later mapping for the same
     * extension overwrites the earlier one, and a null array adds nothing.
     */
    private static void addItem(String[] exts, int resId) {
        if (exts != null) {
            for (String ext : exts) {
                fileExtToIcons.put(ext.toLowerCase(), resId);
            }
        }
    }

    /**
     * Example: "JPG" becomes "jpg" and maps to file_icon_picture_light, while an unlisted "abc"
     * gets file_icon_default_light. ext must not be null, because toLowerCase is called on it.
     */
    public static int getFileIcon(String ext) {
        Integer i = fileExtToIcons.get(ext.toLowerCase());
        if (i != null) {
            return i.intValue();
        } else {
            return R.drawable.file_icon_default_light;
        }
    }

    /**
     * Sets the extension icon first so the view shows an image at once, drops any pending request
     * and frame left from the view's previous file, then chooses by category.
     */
    public void setIcon(FileInfo fileInfo, ImageView fileImage,
            ImageView fileImageFrame, Context context) {
        LogUtil.d(TAG, "setIcon, fileInfo: " + fileInfo.toString());
        String filePath = fileInfo.filePath;
        long fileId = fileInfo.dbId;
        String extFromFilename = Util.getExtFromFilename(filePath);
        FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);
        // The frame stays hidden unless a thumbnail load is accepted here or reported successful
        // later.
        fileImageFrame.setVisibility(View.GONE);

        boolean set = false;

        int id = getFileIcon(extFromFilename);
        fileImage.setImageResource(id);
        // Cancelled before a new load, so a reused view does not receive a thumbnail meant for its
        // previous file.
        mIconLoader.cancelRequest(fileImage);
        imageFrames.remove(fileImage);

        switch (fc) {
            case Apk:
                // For APKs, if the loader does not take the request, the fixed APK drawable
                // replaces the extension icon.
                set = mIconLoader.loadIcon(fileImage, filePath, fileId, fc, context);
                if (!set) {
                    fileImage.setImageResource(R.drawable.gn_search_file_icon_apk_light);
                    set = true;
                    LogUtil.d(TAG, "file [", filePath, "] loadIcon ", String.valueOf(set));
                }
                break;
            case Picture:
            case Video:
                // If the loader takes the request, the frame is shown now; otherwise the category
                // drawable is set and the frame is stored for onIconLoadFinished.
                set = mIconLoader.loadIcon(fileImage, filePath, fileId, fc, context);
                if (set) {
                    fileImageFrame.setVisibility(View.VISIBLE);
                } else {
                    fileImage.setImageResource(fc == FileCategory.Picture ? R.drawable.file_icon_picture_light
                            : R.drawable.file_icon_video_light);
                    imageFrames.put(fileImage, fileImageFrame);
                    set = true;
                    LogUtil.d(TAG, "file [", filePath, "] loadIcon ", String.valueOf(set));
                }
                break;
            case Music:
            case Zip:
            default:
                // Music, Zip and every other category keep the extension icon chosen by
                // getFileIcon.
                set = true;
        }
        if (!set) {
            LogUtil.d(TAG, "file [", filePath, "] loadIcon ", String.valueOf(set), "set file_icon_default_light.");
            fileImage.setImageResource(R.drawable.file_icon_default_light);
        }
    }

    /**
     * Stops the loader and forgets every pending frame for both normal and private files.
     */
    public void stop() {
        mIconLoader.stop();
        imageFrames.clear();
        imageFramesForPrivateCategory.clear();
    }

    public void setIconForPrivateCategory(FileInfo fileInfo, ImageView fileImage,
                                          ImageView fileImageFrame, Context context) {
        Log.d(TAG, "setIconForPrivateCategory, fileInfo: " + fileInfo.toString());
        // Hardware encryption support selects the loader-based path; otherwise the file is decoded
        // with Glide.
        boolean isSupport = CryptUtil.isSupportHardwareEncryption();
        if (isSupport) {
            setIconWithHardwareEncryption(fileInfo, fileImage, fileImageFrame, context);
        } else {
            setIconNotWithHardwareEncryption(fileInfo, fileImage, fileImageFrame, context);
        }
    }

    /**
     * Follows the same steps as setIcon but uses the loader's private-category requests and map.
     * Only Picture gets a thumbnail attempt; every other category keeps the extension icon.
     */
    public void setIconWithHardwareEncryption(FileInfo fileInfo, ImageView fileImage,
                                              ImageView fileImageFrame, Context context) {
        String filePath = fileInfo.filePath;
        long fileId = fileInfo.dbId;
        String extFromFilename = Util.getExtFromFilename(filePath);
        FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);
        fileImageFrame.setVisibility(View.GONE);

        int id = getFileIcon(extFromFilename);
        fileImage.setImageResource(id);
        mIconLoader.cancelRequestForPrivateCategory(fileImage);
        imageFramesForPrivateCategory.remove(fileImage);

        boolean set = false;
        switch (fc) {
            case Picture:
                set = mIconLoader.loadIconForPrivateCategory(fileImage, filePath, fileId, fc, context);
                if (set) {
                    fileImageFrame.setVisibility(View.VISIBLE);
                } else {
                    fileImage.setImageResource(R.drawable.private_file_icon_picture_light);
                    imageFramesForPrivateCategory.put(fileImage, fileImageFrame);
                }
                break;
            default:
        }
    }

    /**
     * Glide decodes the file directly, showing the extension icon while loading and if loading
     * fails. The frame is hidden and no map entry or loader callback is involved.
     */
    public void setIconNotWithHardwareEncryption(FileInfo fileInfo, ImageView fileImage,
                                                 ImageView fileImageFrame, Context context) {
        fileImageFrame.setVisibility(View.GONE);

        String filePath = fileInfo.filePath;
        String extFromFilename = Util.getExtFromFilename(filePath);
        int id = getFileIcon(extFromFilename);

        Glide.with(context)
             .load(new File(filePath))
             .apply(new RequestOptions()
                    .placeholder(id)
                    .error(id))
             .into(fileImage);
    }

    /**
     * Looks the view up in both maps. A matching entry is removed whether or not the load
     * succeeded, and its frame is shown only on success.
     */
    @Override
    public void onIconLoadFinished(ImageView view, boolean success) {
        LogUtil.d(TAG, "onIconLoadFinished.");
        if (null == view) {
            return;
        }
        ImageView frame = imageFrames.get(view);
        if (frame != null) {
            imageFrames.remove(view);
            if (success) {
                frame.setVisibility(View.VISIBLE);
            }
        }
        frame = imageFramesForPrivateCategory.get(view);
        if (frame != null) {
            imageFramesForPrivateCategory.remove(view);
            if (success) {
                frame.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static and works without the loader. Every switch branch sets a drawable, so the category
     * always replaces the extension icon set just before it.
     */
    public static void loadSearchIcon(FileInfo fileInfo, ImageView fileImage) {
        LogUtil.d(TAG, "loadSearchIcon, fileInfo: " + fileInfo.toString());
        String filePath = fileInfo.filePath;
        String extFromFilename = Util.getExtFromFilename(filePath);
        FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);

        int id = getFileIcon(extFromFilename);
        fileImage.setImageResource(id);
        switch (fc) {
            case Apk:
                fileImage.setImageResource(R.drawable.gn_search_file_icon_apk_light);
                break;
            case Picture:
                fileImage.setImageResource(R.drawable.file_icon_picture_light);
                break;
            case Video:
                fileImage.setImageResource(R.drawable.file_icon_video_light);
                break;
            case Music:
                fileImage.setImageResource(R.drawable.gn_search_file_icon_music_light);
                break;
            case Zip :
                fileImage.setImageResource(R.drawable.file_icon_zip_default);
                break;
            default:
                fileImage.setImageResource(R.drawable.file_icon_default_light);
                break;
        }
    }

    /**
     * Fills the shared extension table; getFileIcon returns only the default icon until this has
     * run. Running it again stores the same values. Example: "mp4" and "flv" both map to the video
     * icon.
     */
    public static void updateFileIcon(){
        LogUtil.d(TAG, "updateFileIcon.");
        addItem(new String[]{"apk"}, R.drawable.gn_search_file_icon_apk_light);
        addItem(new String[]{"flac"}, R.drawable.file_icon_flac_light);
        addItem(new String[]{"aac"}, R.drawable.file_icon_aac_light);
        addItem(new String[]{"mp3"}, R.drawable.file_icon_mp3_light);
        addItem(new String[]{"wma"}, R.drawable.file_icon_wma_light);
        addItem(new String[]{"wav"}, R.drawable.file_icon_wav_light);
        addItem(new String[]{"mid"}, R.drawable.file_icon_mid_light);
        addItem(new String[]{"amr"}, R.drawable.file_icon_amr_light);
        addItem(new String[]{"m4a"}, R.drawable.file_icon_m4a_light);
        addItem(new String[]{"ogg"}, R.drawable.file_icon_ogg_light);
        addItem(new String[]{"3gpp"}, R.drawable.file_icon_3gpp_light);
        addItem(new String[]{"mp4", "wmv", "mpeg", "m4v", "3gp", "3g2", "3gpp2", "asf", "mov", "flv", "f4v"}, R.drawable.file_icon_video_light);

        addItem(new String[]{"jpg", "jpeg", "gif", "png", "bmp", "wbmp"}, R.drawable.file_icon_picture_light);

        addItem(new String[]{"txt"}, R.drawable.file_icon_txt_light);
        addItem(new String[]{"log"}, R.drawable.file_icon_log_light);
        addItem(new String[]{"xml"}, R.drawable.file_icon_xml_light);
        addItem(new String[]{"ini"}, R.drawable.file_icon_ini_light);
        addItem(new String[]{"lrc"}, R.drawable.file_icon_lrc_light);
        addItem(new String[]{"doc"}, R.drawable.file_icon_doc_light);
        addItem(new String[]{"ppt"}, R.drawable.file_icon_ppt_light);
        addItem(new String[]{"docx"}, R.drawable.file_icon_docx_light);
        addItem(new String[]{"pptx"}, R.drawable.file_icon_pptx_light);
        addItem(new String[]{"xls"}, R.drawable.file_icon_xls_light);
        addItem(new String[]{"xlsx"}, R.drawable.file_icon_xlsx_light);
        addItem(new String[]{"pdf"}, R.drawable.file_icon_pdf_light);
        addItem(new String[]{"zip"}, R.drawable.file_icon_zip_light);
        addItem(new String[]{"gnz"}, R.drawable.file_icon_theme_light);
        addItem(new String[]{"rar"}, R.drawable.file_icon_rar_light);
        addItem(new String[]{"vcf"}, R.drawable.file_icon_vcf_light);
        addItem(new String[]{"7z"}, R.drawable.file_icon_7z_light);
        addItem(new String[]{"gz"}, R.drawable.file_icon_gz_light);
        addItem(new String[]{"bz2"}, R.drawable.file_icon_bz2_light);
    }
}
