/*
 * Sends a share request to a social channel and relays the result back as broadcasts. share()
 * checks the network, registers the receiver, stores the request in a static field and picks a
 * channel by its numeric shareTo code. buildShareContent() turns the request and its wallpaper
 * into a ShareContent, which goes either to HelperActivity in an intent or to MoreShareHelper. The
 * listener from getShareListener() broadcasts the three action strings that registerReceiver()
 * filters on, so channel callbacks reach ShareBroadcastReceiver through the system. The other
 * helpers write a share image into the cache, empty that cache and report analytics events.
 */
package com.pritevik.navi.keyguard.socialize;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.provider.SettingHelper;
import com.pritevik.navi.keyguard.ui.KeyguardToast;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.analysis.HKAgent;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;
import com.pritevik.storylocker.network.utils.NetWorkUtils;
import com.pritevik.storylocker.util.BitmapUtils;
import com.pritevik.storylocker.util.FileUtils;
import com.smart.system.keyguard.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareHelper {

    /**
     * Last request accepted by share(). It is set only when the network is available, so after an
     * offline attempt it still holds the previous request.
     */
    private static ShareParams shareOption;

    private static ShareListener shareListener;

    /**
     * Reused across registerReceiver() calls and cleared by unregisterReceiver(), so the next
     * registration after that creates a new instance.
     */
    private static ShareBroadcastReceiver shareReceiver;

    private static Bitmap shareBitmap;

    static {
        new HashMap<>();
        new ArrayList<>();
    }

    /**
     * Writes the bitmap to imageLocalPath as a JPEG at quality 100, replacing any file already
     * there. I/O failures are logged and swallowed, so the caller gets no signal of a missing or
     * partial file. The stream is closed in every case.
     */
    public static void saveShareImage(Context context, Bitmap bitmap,
            String imageLocalPath, boolean adaptScreen) {

        DebugLogUtil.d("share", "saveShareImage start");

        FileOutputStream out = null;

        File socializeDir = new File(Global.getSocializeCache());
        if (!socializeDir.exists() && !socializeDir.isDirectory()) {
            socializeDir.mkdir();
        }
        File imageFile = new File(imageLocalPath);
        // If the delete fails, the method still goes on, and the FileOutputStream below overwrites
        // the old content.
        if (imageFile.exists()) {
            if (!imageFile.delete()) {
                Log.e("share", "saveShareImage imageFile.delete() fail");
            }
        }
        DebugLogUtil.d("share", String.format("saveShareImage create : %s", FileUtils
                .createFile(imageLocalPath)));
        try {
            out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

        } catch (FileNotFoundException e) {
            DebugLogUtil.d("share", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            DebugLogUtil.d("share", "IOException");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With adaptScreen set, the bitmap is recycled after writing, so the caller must not draw
        // or reuse it afterwards. Otherwise the caller keeps it.
        if (adaptScreen) {
            BitmapUtils.recycleBitmap(bitmap);
        }
        DebugLogUtil.d("share", "saveShareImage end");
    }

    public static ShareParams getShareOption() {
        return shareOption;
    }

    public static Bitmap getShareBitmap() {
        return shareBitmap;
    }

    private static void shareToQzone(Context context, final ShareParams option) {
        startHelperActivity(context, 1,
                buildShareContent(context, option, ShareChannel.Qzone));
    }

    private static void shareToWeibo(Context context, final ShareParams option) {
        startHelperActivity(context, 2,
                buildShareContent(context, option, ShareChannel.WEIBO));
    }

    /**
     * Listens for the cancel, complete and error actions sent by the listener from
     * getShareListener(). share() calls this on every online attempt, reusing one receiver
     * instance.
     */
    public static void registerReceiver(Context c) {
        if (shareReceiver == null) {
            DebugLogUtil.d("share", "sShareBroadcastReceiver == null");
            shareReceiver = new ShareBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter("com.pritevik.keyguard.SHARE_CANCEL");
        filter.addAction("com.pritevik.keyguard.SHARE_COMPLETE");
        filter.addAction("com.pritevik.keyguard.SHARE_ERROR");
        c.registerReceiver(shareReceiver, filter);
    }

    /**
     * Builds content for the More channel and hands it to MoreShareHelper directly instead of
     * starting HelperActivity.
     */
    private static void shareMore(Context context, final ShareParams option) {
        Log.d("crtestShare", "--->shareMore, option.getShareType() = " + option.getShareType());
        ShareContent shareContent = buildShareContent(context, option, ShareChannel.More);
        MoreShareHelper helper = new MoreShareHelper(context);
        helper.shareMore(shareContent);
    }

    /**
     * Does nothing when no receiver is held. Clearing the field lets a later registerReceiver()
     * build a fresh receiver.
     */
    public static void unregisterReceiver(Context c) {
        DebugLogUtil.d("share", "unRegisterReceiver");
        if (shareReceiver != null) {
            c.unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
    }

    /**
     * Serves both Moments and WeChat. HelperActivity gets target 3 either way, and the channel and
     * shareId inside the content tell them apart. For example, a WeChat request with shareTo 4
     * sends share_to 3, channel WECHAT and shareId 4.
     */
    private static void shareToChannel(Context context, final ShareParams option,
            ShareChannel shareChannel) {
        startHelperActivity(context, 3,
                buildShareContent(context, option, shareChannel));
    }

    private static void shareToQq(Context context, final ShareParams option) {
        startHelperActivity(context, 0,
                buildShareContent(context, option, ShareChannel.QQ));
    }

    /**
     * Rebuilds a web-page share from the JSON stored by SettingHelper and passes it to share(). An
     * empty value does nothing. A non-numeric channelId throws NumberFormatException, and a
     * shareSource naming no ShareSource constant throws IllegalArgumentException; neither is
     * caught here.
     */
    public static void shareWebpage(Context context) {
        String json = SettingHelper.getUnlockToShare(context);
        DebugLogUtil.d("share", String.format("shareWebpage value : %s", json));
        if (!TextUtils.isEmpty(json)) {
            ShareParams.ShareInfo shareInfo = ShareParams.ShareInfo.fromJson(json);
            Wallpaper wallpaper = shareInfo.toWallpaper();
            ShareParams item = new ShareParams();
            item.setShareTo(Integer.parseInt(shareInfo.channelId));
            item.setWallpaper(wallpaper);
            item.setShareType(ShareType.WebPage);
            item.setShareInfo(shareInfo);
            item.setShareSource(ShareSource.valueOf(shareInfo.shareSource));

            share(context, item);
        }
    }

    /**
     * Targets 0 to 4 each log a fixed event id against the current wallpaper; for example, target
     * 3 logs 218. Any other target reports nothing.
     */
    public static void reportShareEvent(Context context, int target) {
        // statistics event id per share target
        switch (target) {
            case 0:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        220);
                break;
            case 1:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        221);
                break;
            case 2:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        219);
                break;
            case 3:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        218);
                break;
            case 4:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        217);
                break;

            default:
                break;
        }
    }

    /**
     * Created once and cached statically, so every later caller gets the instance bound to the
     * Context from the first call. Each callback broadcasts share_id, and onShareComplete also
     * puts its boolean as back_app. The ErrorMsg is not put in the intent.
     */
    public static ShareListener getShareListener(final Context context) {
        if (shareListener == null) {
            shareListener = new ShareListener() {

                @Override
                public void onShareComplete(int shareId, boolean cancel) {
                    DebugLogUtil.d("share", "sendBroadcast  ACTION_SHARE_COMPLETE");

                    Intent intent = new Intent("com.pritevik.keyguard.SHARE_COMPLETE");
                    intent.putExtra("share_id", shareId);
                    intent.putExtra("back_app", cancel);
                    context.sendBroadcast(intent);
                }

                @Override
                public void onShareStart(int shareId) {
                    DebugLogUtil.d("share", "sendBroadcast  ACTION_SHARE_CANCEL");
                    Intent intent = new Intent("com.pritevik.keyguard.SHARE_CANCEL");
                    intent.putExtra("share_id", shareId);
                    context.sendBroadcast(intent);
                }

                @Override
                public void onShareError(int shareId, ErrorMsg errorMsg) {
                    DebugLogUtil.d("share", "sendBroadcast  ACTION_SHARE_ERROR");

                    Intent intent = new Intent("com.pritevik.keyguard.SHARE_ERROR");
                    intent.putExtra("share_id", shareId);
                    context.sendBroadcast(intent);
                }
            };
        }
        return shareListener;
    }

    /**
     * Offline, only a toast is shown: no receiver is registered and shareOption keeps its old
     * value. Online, the receiver is registered before dispatch. Codes outside the switch, such as
     * 5, still register the receiver and store the option but share nothing.
     */
    public static void share(Context context, ShareParams option) {
        boolean networkState = NetWorkUtils.isNetworkAvailable(context);
        DebugLogUtil.d("share", "networkState = " + networkState);
        if (!networkState) {
            KeyguardToast.show(context, R.string.share_without_internet);
        } else {
            registerReceiver(context);
            shareOption = option;
            // 0: QQ, 1: Qzone, 2: Weibo, 3: Moments, 4: WeChat, 6: more
            switch (option.getShareTo()) {
                case 0:
                    shareToQq(context, option);
                    break;
                case 1:
                    shareToQzone(context, option);
                    break;
                case 2:
                    shareToWeibo(context, option);
                    break;
                case 3:
                    shareToChannel(context, option, ShareChannel.MOMENTS);
                    break;
                case 4:
                    shareToChannel(context, option, ShareChannel.WECHAT);
                    break;
                case 6:
                    shareMore(context, option);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity, where Android
     * rejects a plain startActivity. Putting ShareContent as an extra requires it to be
     * Serializable or Parcelable.
     */
    private static void startHelperActivity(Context context, int target, ShareContent shareData) {
        Intent intent = new Intent(context, HelperActivity.class);
        intent.putExtra("share_to", target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("share_content", shareData);

        context.startActivity(intent);
    }

    /**
     * Copies the wallpaper's name, content, types and image URL, plus the request's type, source
     * and shareTo code (as shareId), then fills the web-page fields by source. The wallpaper must
     * be non-null, and the Detail and Crystalball sources also dereference the ShareInfo.
     */
    private static ShareContent buildShareContent(Context context, ShareParams option,
            ShareChannel shareChannel) {
        Wallpaper wallpaper = option.getWallpaper();
        ShareContent shareContent = new ShareContent(shareChannel,
                option.getShareType());

        shareContent.setShareId(option.getShareTo());

        shareContent.setImageTitle(wallpaper.getImgName());
        shareContent.setImageContent(wallpaper.getImgContent());

        shareContent.setImageType(wallpaper.getImageType());
        shareContent.setType(wallpaper.getType());
        shareContent.setImageName(wallpaper.getImgUrl());

        shareContent.setShareSource(option.getShareSource());
        switch (option.getShareSource()) {
            case Wallpaper:
                // A target URL is set only when the wallpaper has a click URL; otherwise none is
                // set.
                if (!TextUtils.isEmpty(wallpaper.getUrlClick())) {
                    shareContent.setTargetUrl(UrlQueryHelper.buildShareUrl(wallpaper.getUrlClick()));
                }
                break;
            case Detail:
                // With an image, a Detail share uses the wallpaper's text and passes webpageUrl
                // through buildShareUrl. Without one, it uses the ShareInfo title, a formatted
                // summary and the raw webpageUrl. Both branches break, so control never reaches
                // the Crystalball case.
                if (!TextUtils.isEmpty(option.getShareInfo().imgUrl)) {
                    shareContent.setWebPageTitle(wallpaper.getImgName());
                    shareContent.setWebPageContent(wallpaper.getImgContent());
                    shareContent
                            .setTargetUrl(UrlQueryHelper.buildShareUrl(option.getShareInfo().webpageUrl));

                    shareContent.setWebPageIconUrl(option.getShareInfo().crystalballIconUrl);

                    shareContent.setWallpaperShare(true);
                    break;
                } else {
                    shareContent.setWebPageTitle(option.getShareInfo().webpageTitle);
                    shareContent
                            .setWebPageContent(context.getResources().getString(R.string.share_content_format,
                                    option.getShareInfo().webpageTitle));

                    shareContent.setTargetUrl(option.getShareInfo().webpageUrl);

                    shareContent.setWallpaperShare(false);
                    break;
                }
            case Crystalball:
                shareContent.setCrystalBallPublishId(option.getShareInfo().publishId);
                shareContent.setCrystalBallIconUrl(option.getShareInfo().crystalballIconUrl);

                // Flagged as a wallpaper share only when ShareInfo has an image URL. The remaining
                // fields come from ShareInfo whatever the flag is.
                shareContent.setWallpaperShare(!TextUtils.isEmpty(option.getShareInfo().imgUrl));
                shareContent.setWebPageTitle(option.getShareInfo().webpageTitle);
                shareContent.setWebPageContent(context.getResources().getString(R.string.share_content_format,
                        option.getShareInfo().webpageTitle));
                shareContent.setTargetUrl(option.getShareInfo().webpageUrl);
                shareContent.setWebPageIconUrl(option.getShareInfo().crystalballIconUrl);
                break;
            default:
                break;
        }

        return shareContent;
    }

    public static void deleteSocializeCache() {
        DebugLogUtil.d("share", "deleteSocializeCache");
        File socialCacheDir = new File(Global.getSocializeCache());
        clearDirectory(socialCacheDir);
    }

    /**
     * Deletes each direct child through FileUtils.delete and keeps the directory itself. A missing
     * path or a plain file is left alone, and the null that listFiles() returns on an I/O error is
     * skipped.
     */
    private static void clearDirectory(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    DebugLogUtil.d("share", String.format("deleteSocializeCache : %s", file
                            .getAbsolutePath()));
                    FileUtils.delete(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Results 0 to 4 each log their own event id against the current wallpaper; for example,
     * result 2 logs 208. Any other value reports nothing.
     */
    public static void reportShareResult(Context context, int result) {
        // statistics event id per share result
        switch (result) {
            case 0:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        209);
                break;
            case 1:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        210);
                break;
            case 2:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        208);
                break;
            case 3:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        207);
                break;
            case 4:
                HKAgent.onEventByHourToImage(context, KeyguardWallpaperManager
                        .getCurrentWallpaper(),
                        206);
                break;
            default:
                break;
        }
    }
}
