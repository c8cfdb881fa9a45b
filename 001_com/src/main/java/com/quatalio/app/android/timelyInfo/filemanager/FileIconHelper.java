/*
 * Chooses the image shown for a file row: a static extension-to-drawable table gives an immediate
 * placeholder, and FileIconLoader supplies thumbnails for APK, picture and video files.
 * updateFileIcon fills the table; until it runs, getFileIcon returns the default icon for every
 * extension. Each image view can have a frame view that is hidden on bind, and when no loaded icon
 * is available yet, the pair is parked in one of two maps. onIconLoadFinished, called back by the
 * loader, takes the pair out of the map and reveals the frame if the load succeeded.
 * Private-category files take a separate path: the loader's private methods when hardware
 * encryption is supported, otherwise a direct Glide load. stop cancels the loader and empties both
 * maps.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quatalio.app.android.timelyInfo.privatespace.crypt.CryptUtil;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.io.File;
import java.util.HashMap;

public class FileIconHelper implements FileIconLoader.IconLoadFinishListener {
    private static final String TAG = "FileManager_FileIconHelper";

    /**
     * Static and shared by all instances; keys are stored lowercased, and a later addItem for the
     * same extension replaces the earlier drawable.
     */
    private static HashMap<String, Integer> fileExtToIcons = new HashMap<String, Integer>();
    /**
     * Pairs an image view with its frame while the frame waits for a loader callback; entries
     * leave on that callback, on the next bind of the same view, or on stop.
     */
    private HashMap<ImageView, ImageView> imageFrames = new HashMap<ImageView, ImageView>();
    /**
     * Same role as imageFrames but for the hardware-encryption private path, so its callbacks and
     * rebinds are tracked separately.
     */
    private HashMap<ImageView, ImageView> imageFramesForPrivateCategory = new HashMap<ImageView, ImageView>();
    private FileIconLoader mIconLoader;

    /**
     * A null array adds nothing, and each extension is lowercased so lookups are not case
     * sensitive.
     */
    private static void addItem(String[] exts, int resId) {
        if (exts != null) {
            for (String ext : exts) {
                fileExtToIcons.put(ext.toLowerCase(), Integer.valueOf(resId));
            }
        }
    }

    /**
     * Lowercases before the lookup, so "PDF" finds the "pdf" entry; an extension not in the table,
     * or any extension before updateFileIcon has run, falls back to file_icon_default_light.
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
     * Static and synchronous, with no thumbnail loading; the category decides the final image, and
     * any category outside the five listed ends with the default icon.
     */
    public static void loadSearchIcon(FileInfo fileInfo, ImageView lFileImage){
        LogUtil.d(TAG, "loadSearchIcon, fileInfo: " + fileInfo.toString());
        String filePath = fileInfo.filePath;
        String ext = Util.getExtFromFilename(filePath);
        final FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);
        lFileImage.setImageResource(getFileIcon(ext));
        switch (fc){
            case Apk:
                lFileImage.setImageResource(R.drawable.gn_search_file_icon_apk_light);
                break;
            case Picture:
                lFileImage.setImageResource(R.drawable.file_icon_picture_light);
                break;
            case Video:
                lFileImage.setImageResource(R.drawable.file_icon_video_light);
                break;
            case Music:
                lFileImage.setImageResource(R.drawable.gn_search_file_icon_music_light);
                break;
            case Zip:
                lFileImage.setImageResource(R.drawable.file_icon_zip_default);
                break;
            default:
                lFileImage.setImageResource(R.drawable.file_icon_default_light);
        }
    }

    /**
     * Must run before getFileIcon is useful; calling it again only re-puts the same entries.
     * Several extensions share one drawable, such as all the video formats mapping to
     * file_icon_video_light.
     */
    public static void updateFileIcon() {
        LogUtil.d(TAG, "updateFileIcon." );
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
        addItem(new String[]{"mp4", "wmv", "mpeg", "m4v", "3gp", "3g2", "3gpp2", "asf", "mov", "flv", "f4v"},
                R.drawable.file_icon_video_light);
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

    public FileIconHelper() {
        // The loader is given this helper as its listener, so its load results come back through
        // onIconLoadFinished.
        mIconLoader = new FileIconLoader(this);
    }

    @Override
    public void onIconLoadFinished(ImageView view, boolean success) {
        LogUtil.d(TAG, "onIconLoadFinished." );
        if (view == null) {
            return;
        }
        ImageView frame = imageFrames.get(view);
        if (frame != null) {
            imageFrames.remove(view);
            if (success) {
                frame.setVisibility(View.VISIBLE);
            }
        }

        ImageView frameForPrivateCategory = imageFramesForPrivateCategory.get(view);
        if (frameForPrivateCategory != null) {
            imageFramesForPrivateCategory.remove(view);
            if (success) {
                frameForPrivateCategory.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the frame, sets the extension placeholder, clears state left from an earlier bind of
     * the same view, then tries a loader icon for APK, picture and video files; every other
     * category keeps the extension placeholder.
     */
    public void setIcon(FileInfo fileInfo, ImageView fileImage, ImageView imageViewFrame,Context context) {
        LogUtil.d(TAG, "setIcon, fileInfo: " + fileInfo.toString());
        String filePath = fileInfo.filePath;
        long fileId = fileInfo.dbId;
        String ext = Util.getExtFromFilename(filePath);
        final FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);
        boolean set = false;

        // Row views can be reused, so a frame left visible by a previous file has to be hidden
        // before anything else.
        imageViewFrame.setVisibility(View.GONE);

        fileImage.setImageResource(getFileIcon(ext));

        mIconLoader.cancelRequest(fileImage);
        // Dropping the old pair means a late callback from an earlier bind of this view finds no
        // frame to reveal.
        imageFrames.remove(fileImage);
        switch (fc) {
            case Apk:
                set = mIconLoader.loadIcon(fileImage, filePath, fileId, fc, context);
                // When the loader has no APK icon to give, the generic APK drawable is shown and
                // no frame is involved.
                if(!set){
                    fileImage.setImageResource(R.drawable.gn_search_file_icon_apk_light);
                    set = true;
                    LogUtil.d(TAG, "file [", filePath, "] loadIcon ", String.valueOf(set));
                }
                break;

            case Picture:
            case Video:
                set = mIconLoader.loadIcon(fileImage, filePath, fileId, fc, context);
                if (set) {
                    // A true result from the loader shows the frame at once.
                    imageViewFrame.setVisibility(View.VISIBLE);
                } else {
                    fileImage.setImageResource(fc == FileCategoryHelper.FileCategory.Picture
                            ? R.drawable.file_icon_picture_light : R.drawable.file_icon_video_light);
                    // On a false result the category icon stays as a placeholder and the frame
                    // waits here until onIconLoadFinished reports success for this view.
                    imageFrames.put(fileImage, imageViewFrame);
                    set = true;
                    LogUtil.d(TAG, "file [", filePath, "] loadIcon ", String.valueOf(set));
                }
                break;
            default:
                // Other categories keep the extension icon set above.
                set = true;
                break;
        }

        if (!set) {
            LogUtil.d(TAG, "file [", filePath, "] loadIcon ", String.valueOf(set), "set file_icon_default_light.");
            fileImage.setImageResource(R.drawable.file_icon_default_light);
        }
    }

    /**
     * Sends the call down one of two paths depending on CryptUtil.isSupportHardwareEncryption: the
     * loader-based one or the direct Glide one.
     */
    public void setIconForPrivateCategory(FileInfo fileInfo, ImageView fileImage,
                                          ImageView imageViewFrame,Context context) {
        Log.d(TAG, "setIconForPrivateCategory, fileInfo: " + fileInfo.toString());
        if (CryptUtil.isSupportHardwareEncryption()) {
            setIconWithHardwareEncryption(fileInfo, fileImage, imageViewFrame, context);
        } else {
            setIconNotWithHardwareEncryption(fileInfo, fileImage, imageViewFrame, context);
        }
    }

    /**
     * Glide reads the file itself and uses the extension icon as both placeholder and error image;
     * the frame stays hidden and neither the loader nor the frame maps are used.
     */
    public void setIconNotWithHardwareEncryption(FileInfo fileInfo, ImageView fileImage,
                                        ImageView imageViewFrame, Context context) {
        imageViewFrame.setVisibility(View.GONE);
        String filePath = fileInfo.filePath;
        String ext = Util.getExtFromFilename(filePath);
        int defaultIcon = getFileIcon(ext);
        Glide.with(context)
                .load(new File(filePath))
                .apply(new RequestOptions().placeholder(defaultIcon)
                        .error(defaultIcon))
                .into(fileImage);
    }

    /**
     * Only the Picture category asks the loader for an icon; any other file keeps its extension
     * icon and a hidden frame. On a false result the private picture drawable is shown and the
     * frame waits in imageFramesForPrivateCategory.
     */
    public void setIconWithHardwareEncryption(FileInfo fileInfo, ImageView fileImage,
                                        ImageView imageViewFrame, Context context) {
        String filePath = fileInfo.filePath;
        long fileId = fileInfo.dbId;
        String ext = Util.getExtFromFilename(filePath);
        final FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);
        boolean set = false;

        imageViewFrame.setVisibility(View.GONE);
        fileImage.setImageResource(getFileIcon(ext));

        mIconLoader.cancelRequestForPrivateCategory(fileImage);
        imageFramesForPrivateCategory.remove(fileImage);
        switch (fc) {
            case Picture:
                set = mIconLoader.loadIconForPrivateCategory(fileImage, filePath, fileId, fc, context);
                if (set) {
                    imageViewFrame.setVisibility(View.VISIBLE);
                } else {
                    fileImage.setImageResource(R.drawable.private_file_icon_picture_light);
                    imageFramesForPrivateCategory.put(fileImage, imageViewFrame);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Empties both maps after stopping the loader, so any callback that still arrives finds no
     * frame to reveal.
     */
    public void stop() {
        mIconLoader.stop();
        imageFrames.clear();
        imageFramesForPrivateCategory.clear();
    }
}
