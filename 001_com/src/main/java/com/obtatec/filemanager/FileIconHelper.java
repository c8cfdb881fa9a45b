/*
 * Chooses and loads the icons shown for file list rows. A static map from lowercase extension to
 * drawable, filled by updateFileIcon, gives each file a default icon; getFileIcon falls back to a
 * generic icon for unknown extensions. setIcon and setIconWithHardwareEncryption first show that
 * extension icon, then ask FileIconLoader for a thumbnail when the file's category calls for one.
 * When loadIcon returns false, the row's frame view is stored in a pending map keyed by the image
 * view, and onIconLoadFinished, the loader's callback, shows the frame if loading succeeded. For
 * private files without hardware encryption, Glide is used instead, and stop cancels the loader
 * and clears both pending maps.
 */
package com.obtatec.filemanager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obtatec.filemanager.privatespace.crypt.CryptUtil;
import com.obtatec.filemanager.utils.LogUtil;

import java.io.File;
import java.util.HashMap;

public class FileIconHelper implements FileIconLoader.IconLoadFinishListener {

    private static final String TAG = "FileManager_FileIconHelper";

    /**
     * Shared by all instances and empty until updateFileIcon is called, so before that getFileIcon
     * returns the default icon for every extension. All keys are lowercase.
     */
    private static HashMap<String, Integer> fileExtToIcons = new HashMap<String, Integer>();

    private FileIconLoader mIconLoader;

    /**
     * Pending loads: the image view mapped to its frame view, for loads whose frame should appear
     * only once the loader reports success. An entry is removed by the callback, when setIcon
     * reuses the view, or by stop.
     */
    private HashMap<ImageView, ImageView> imageFrames = new HashMap<ImageView, ImageView>();
    /**
     * Same role as imageFrames, but for the private-category loads started by
     * setIconWithHardwareEncryption.
     */
    private HashMap<ImageView, ImageView> imageFramesForPrivateCategory = new HashMap<>();

    public FileIconHelper() {
        mIconLoader = new FileIconLoader(this);
    }

    /**
     * Each extension is stored lowercase, and a later call for the same extension overwrites the
     * earlier icon. A null array is ignored.
     */
    private static void addItem(String[] exts, int resId) {
        if (exts != null) {
            for (String ext : exts) {
                fileExtToIcons.put(ext.toLowerCase(), Integer.valueOf(resId));
            }
        }
    }

    /**
     * Lowercases the lookup so "JPG" and "jpg" find the same entry. A null ext throws
     * NullPointerException from toLowerCase.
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
     * Static and loads no thumbnail. Every branch of the switch, default included, sets an icon,
     * so the extension icon set just before is always replaced by the category icon. A ".txt"
     * file, for example, gets file_icon_default_light here rather than the txt icon, if it falls
     * into the default category.
     */
    public static void loadSearchIcon(FileInfo fileInfo, ImageView imageView) {
        LogUtil.d(TAG, "loadSearchIcon, fileInfo: " + fileInfo.toString());
        String filePath = fileInfo.filePath;
        String ext = Util.getExtFromFilename(filePath);
        FileCategoryHelper.FileCategory category = FileCategoryHelper
                .getCategoryFromPath(filePath);
        imageView.setImageResource(getFileIcon(ext));
        switch (category) {
            case Picture:
                imageView.setImageResource(R.drawable.file_icon_picture_light);
                break;
            case Video:
                imageView.setImageResource(R.drawable.file_icon_video_light);
                break;
            case Music:
                imageView.setImageResource(R.drawable.gn_search_file_icon_music_light);
                break;
            case Apk:
                imageView.setImageResource(R.drawable.gn_search_file_icon_apk_light);
                break;
            case Zip:
                imageView.setImageResource(R.drawable.file_icon_zip_default);
                break;
            default:
                imageView.setImageResource(R.drawable.file_icon_default_light);
                break;
        }
    }

    /**
     * Calling this again only puts the same pairs again. It must run before getFileIcon can return
     * any icon other than the default.
     */
    public static void updateFileIcon() {
        LogUtil.d(TAG, "updateFileIcon.");

        addItem(new String[] {
            "apk"
        }, R.drawable.gn_search_file_icon_apk_light);

        addItem(new String[] {
            "flac"
        }, R.drawable.file_icon_flac_light);

        addItem(new String[] {
            "aac"
        }, R.drawable.file_icon_aac_light);

        addItem(new String[] {
            "mp3"
        }, R.drawable.file_icon_mp3_light);

        addItem(new String[] {
            "wma"
        }, R.drawable.file_icon_wma_light);

        addItem(new String[] {
            "wav"
        }, R.drawable.file_icon_wav_light);
        addItem(new String[] {
            "mid"
        }, R.drawable.file_icon_mid_light);
        addItem(new String[] {
            "amr"
        }, R.drawable.file_icon_amr_light);
        addItem(new String[] {
            "m4a"
        }, R.drawable.file_icon_m4a_light);
        addItem(new String[] {
            "ogg"
        }, R.drawable.file_icon_ogg_light);
        addItem(new String[] {
            "3gpp"
        }, R.drawable.file_icon_3gpp_light);

        // Several video and picture extensions share one generic icon each, unlike the audio and
        // document types above, which each have their own.
        addItem(new String[] {
                "mp4", "wmv", "mpeg", "m4v", "3gp", "3g2", "3gpp2", "asf", "mov", "flv", "f4v"
        }, R.drawable.file_icon_video_light);

        addItem(new String[] {
                "jpg", "jpeg", "gif", "png", "bmp", "wbmp"
        }, R.drawable.file_icon_picture_light);

        addItem(new String[] {
            "txt"
        }, R.drawable.file_icon_txt_light);
        addItem(new String[] {
            "log"
        }, R.drawable.file_icon_log_light);
        addItem(new String[] {
            "xml"
        }, R.drawable.file_icon_xml_light);
        addItem(new String[] {
            "ini"
        }, R.drawable.file_icon_ini_light);
        addItem(new String[] {
            "lrc"
        }, R.drawable.file_icon_lrc_light);
        addItem(new String[] {
            "doc"
        }, R.drawable.file_icon_doc_light);
        addItem(new String[] {
            "ppt"
        }, R.drawable.file_icon_ppt_light);
        addItem(new String[] {
            "docx"
        }, R.drawable.file_icon_docx_light);
        addItem(new String[] {
            "pptx"
        }, R.drawable.file_icon_pptx_light);
        addItem(new String[] {
            "xls"
        }, R.drawable.file_icon_xls_light);
        addItem(new String[] {
            "xlsx"
        }, R.drawable.file_icon_xlsx_light);
        addItem(new String[] {
            "pdf"
        }, R.drawable.file_icon_pdf_light);
        addItem(new String[] {
            "zip"
        }, R.drawable.file_icon_zip_light);
        addItem(new String[] {
            "gnz"
        }, R.drawable.file_icon_theme_light);
        addItem(new String[] {
            "rar"
        }, R.drawable.file_icon_rar_light);
        addItem(new String[] {
            "vcf"
        }, R.drawable.file_icon_vcf_light);
        addItem(new String[] {
            "7z"
        }, R.drawable.file_icon_7z_light);
        addItem(new String[] {
            "gz"
        }, R.drawable.file_icon_gz_light);
        addItem(new String[] {
            "bz2"
        }, R.drawable.file_icon_bz2_light);
    }

    /**
     * Called by FileIconLoader. The view is looked up in both pending maps, and its entry is
     * removed whether or not loading succeeded; the frame is made visible only when result is
     * true. A null view is ignored.
     */
    @Override
    public void onIconLoadFinished(ImageView imageView, boolean result) {
        LogUtil.d(TAG, "onIconLoadFinished.");

        if (imageView == null) {
            return;
        }
        ImageView frameView = imageFrames.get(imageView);
        if (frameView != null) {
            imageFrames.remove(imageView);

            if (result) {
                frameView.setVisibility(View.VISIBLE);
            }
        }

        frameView = imageFramesForPrivateCategory.get(imageView);
        if (null != frameView) {
            imageFramesForPrivateCategory.remove(imageView);
            if (result) {
                frameView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Hides the frame, shows the extension icon, cancels any earlier request for this view, drops
     * its pending frame, and then picks by category. For example, a Picture for which loadIcon
     * returns true shows its frame at once. If it returns false, the picture placeholder is shown
     * and the frame is registered so onIconLoadFinished can reveal it later.
     */
    public void setIcon(FileInfo fileInfo, ImageView fileImage, ImageView imageframe,
                        Context mContext) {
        LogUtil.d(TAG, "setIcon, fileInfo: " + fileInfo.toString());

        String filePath = fileInfo.filePath;
        long dbId = fileInfo.dbId;
        String ext = Util.getExtFromFilename(filePath);
        FileCategoryHelper.FileCategory category = FileCategoryHelper
                .getCategoryFromPath(filePath);
        boolean set = false;
        imageframe.setVisibility(View.GONE);
        fileImage.setImageResource(FileIconHelper.getFileIcon(ext));

        // List rows reuse the same ImageView, so cancelling here keeps a load started for an
        // earlier file from landing on this row.
        mIconLoader.cancelRequest(fileImage);
        imageFrames.remove(fileImage);

        switch (category) {
            // An APK falls back to the generic APK icon when loadIcon returns false; it gets no
            // frame and no pending entry.
            case Apk:
                set = mIconLoader.loadIcon(fileImage, filePath, dbId, category, mContext);
                if (!set) {
                    fileImage.setImageResource(R.drawable.gn_search_file_icon_apk_light);
                    LogUtil.d(TAG, "file [", filePath, "] loadIcon ", String.valueOf(true));
                    set = true;
                }
                break;
            case Picture:
            case Video:
                set = mIconLoader.loadIcon(fileImage, filePath, dbId, category, mContext);

                if (set) {
                    imageframe.setVisibility(View.VISIBLE);
                } else {
                    fileImage.setImageResource(category == FileCategoryHelper.FileCategory.Picture ?
                            R.drawable.file_icon_picture_light : R.drawable.file_icon_video_light);
                    imageFrames.put(fileImage, imageframe);
                    LogUtil.d(TAG, "file [", filePath, "] loadIcon ", String.valueOf(true));
                    set = true;
                }
                break;
            default:
                // keep the icon chosen by extension
                set = true;
                break;
        }

        if (!set) {
            LogUtil.d(TAG, "file [", filePath, "] loadIcon ", String.valueOf(set), "set file_icon_default_light.");
            fileImage.setImageResource(R.drawable.file_icon_default_light);
        }
    }

    public void setIconForPrivateCategory(FileInfo fileInfo, ImageView fileImage,
                                          ImageView imageframe, Context mContext) {
        Log.d(TAG, "setIconForPrivateCategory, fileInfo: " + fileInfo.toString());
        if (CryptUtil.isSupportHardwareEncryption()) {
            setIconWithHardwareEncryption(fileInfo, fileImage, imageframe, mContext);
        } else {
            setIconNotWithHardwareEncryption(fileInfo, fileImage, imageframe, mContext);
        }
    }

    /**
     * Glide decodes the file directly, using the extension icon both as the placeholder and on
     * error. The frame stays hidden, and nothing is added to the pending maps, so
     * onIconLoadFinished plays no part here.
     */
    public void setIconNotWithHardwareEncryption(FileInfo fileInfo, ImageView fileImage,
                                                 ImageView imageframe, Context mContext) {
        imageframe.setVisibility(View.GONE);
        String filePath = fileInfo.filePath;
        String ext = Util.getExtFromFilename(filePath);
        int iconDefaultResource = FileIconHelper.getFileIcon(ext);

        Glide.with(mContext)
                .load(new File(filePath))
                .apply(new RequestOptions()
                        .placeholder(iconDefaultResource)
                        .error(iconDefaultResource))
                .into(fileImage);
    }

    /**
     * Only the Picture category asks the loader for a thumbnail. Other categories keep the
     * extension icon with the frame hidden.
     */
    public void setIconWithHardwareEncryption(FileInfo fileInfo, ImageView fileImage,
                                              ImageView imageframe, Context mContext) {
        String filePath = fileInfo.filePath;
        long dbId = fileInfo.dbId;
        String ext = Util.getExtFromFilename(filePath);
        FileCategoryHelper.FileCategory category = FileCategoryHelper.getCategoryFromPath(filePath);
        imageframe.setVisibility(View.GONE);
        fileImage.setImageResource(FileIconHelper.getFileIcon(ext));
        mIconLoader.cancelRequestForPrivateCategory(fileImage);
        imageFramesForPrivateCategory.remove(fileImage);

        switch (category) {
            case Picture:
                boolean loadIconFlag = mIconLoader.loadIconForPrivateCategory(fileImage, filePath,
                        dbId, category, mContext);
                if (loadIconFlag) {
                    imageframe.setVisibility(View.VISIBLE);
                } else {
                    fileImage.setImageResource(R.drawable.private_file_icon_picture_light);
                    imageFramesForPrivateCategory.put(fileImage, imageframe);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the loader and drops all pending frames, so no later callback can reveal a frame for
     * these views.
     */
    public void stop() {
        mIconLoader.stop();
        imageFrames.clear();
        imageFramesForPrivateCategory.clear();
    }

}
