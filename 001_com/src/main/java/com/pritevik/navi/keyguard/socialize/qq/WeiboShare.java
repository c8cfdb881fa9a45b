/*
 * Shares content to Weibo: share() starts a thread named "shareWeibo" that first creates the SDK
 * interface in weiboApi through registerApp and then, in shareIfSupported, sends either a
 * multi-message or a single-message request, depending on the API level the installed client
 * reports. The result comes back later. onWeiboResponse passes the returned intent to
 * weiboApi.handleWeiboResponse. onResponse turns the SDK error code into a listener callback and
 * then calls onFinish. weiboApi is the only state shared between these steps, so a response that
 * arrives before registerApp has run is ignored.
 */
package com.pritevik.navi.keyguard.socialize.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritevik.navi.keyguard.socialize.ErrorMsg;
import com.pritevik.navi.keyguard.socialize.ShareDataWrapper;
import com.pritevik.navi.keyguard.socialize.ShareType;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.smart.system.keyguard.R;

/**
 * 微博分享
 *
 */
public class WeiboShare extends ShareBase {
    /**
     * Stays null until registerApp runs on the share thread; onWeiboResponse checks it before use.
     */
    private IWeiboShareAPI weiboApi = null;

    public WeiboShare(ShareDataWrapper data) {
        super(data);
    }

    /**
     * 执行分享(检查微博是否支持api)
     */
    private void shareIfSupported(Activity activity) {
        try {
            // Any exception here, including one from sending, is printed and swallowed, and
            // listener is not told; if the client does not support the API, nothing is sent.
            if (weiboApi.isWeiboAppSupportAPI()) {
                int supportApi = weiboApi.getWeiboAppSupportAPI();
                // 客户端支持多消息分享的最低版本
                if (supportApi >= 10351) {
                    // The same shared data object goes to both paths; the multi-message path may
                    // replace its image before sending.
                    sendMultiMessage(activity, getShareData());
                } else {
                    sendSingleMessage(getShareData());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the link card. For WebPage shares the title is the page title and content joined by
     * one space, e.g. "News" and "Today" give "News Today"; for other types it is a single space.
     * Each call gets a new GUID as its identify value, and the thumbnail is the shared image
     * passed through scaleBitmap.
     */
    private WebpageObject buildWebpageObject(ShareDataWrapper data) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        if (data.getShareType() == ShareType.WebPage) {
            mediaObject.title = String.format("%s %s", data.getWebPageTitle(), data.getWebPageContent());
        } else {
            mediaObject.title = " ";
        }
        mediaObject.description = "";
        mediaObject.defaultText = "";
        mediaObject.setThumbImage(ShareBase.scaleBitmap(data.getImage(), false));
        mediaObject.actionUrl = data.getTargetUrl();
        return mediaObject;
    }

    /**
     * 用于微博版本低的分享
     */
    private void sendSingleMessage(ShareDataWrapper data) {
        // A single message carries only one media object: an image for Image shares, a web page
        // for WebPage shares, and none for any other type.
        WeiboMessage weiboMessage = new WeiboMessage();
        if (data.getShareType() == ShareType.Image) {
            weiboMessage.mediaObject = buildImageObject(data);
        }

        if (data.getShareType() == ShareType.WebPage) {
            weiboMessage.mediaObject = buildWebpageObject(data);
        }

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds, written as a decimal string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        weiboApi.sendRequest(request);
    }

    /**
     * 用于微博版本高的分享
     */
    private void sendMultiMessage(Context context, ShareDataWrapper data) {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        boolean shareImage = data.getShareType() == ShareType.Image;
        if (data.getShareType() == ShareType.Image) {
            // The image is replaced before buildImageObject reads it at the image-object step
            // below, so the request carries the bitmap returned by getShareBitmap.
            data.setImage(getShareBitmap(context, data));
        }
        if (data.getShareType() == ShareType.WebPage) {
            // For web pages the application context is used for saveWebpageScreenshot, which runs
            // before the image object is built.
            context = context.getApplicationContext();
            saveWebpageScreenshot(context, data);
        }
        if (shareImage) {
            weiboMultiMessage.textObject = buildTextObject(data);
        }
        // Unlike the single-message path, an image object is attached for every share type, not
        // only for Image shares.
        weiboMultiMessage.imageObject = buildImageObject(data);
        if (data.getShareType() == ShareType.WebPage) {
            weiboMultiMessage.mediaObject = buildWebpageObject(data);
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMultiMessage;
        weiboApi.sendRequest(request);
    }

    /**
     * Builds the SDK interface with the fixed app key and registers with the client only when the
     * client is installed; a failure is printed and the share thread goes on to shareIfSupported.
     */
    private void registerApp(Activity activity) {
        try {
            DebugLogUtil.d("share", "shareWeiboShare registerApp");
            // 创建微博 SDK 接口实例
            weiboApi = WeiboShareSDK.createWeiboAPI(activity, "WEIBO_APP_KEY");
            // 将应用注册到微博客户端
            if (weiboApi.isWeiboAppInstalled()) {
                weiboApi.registerApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台线程中注册并执行分享
     */
    @Override
    public void share(final Activity activity) {
        // share returns at once; registration and sending happen in this order on the new thread,
        // and the outcome arrives through onWeiboResponse and onResponse.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                registerApp(activity);
                shareIfSupported(activity);
            }
        }, "shareWeibo");
        t.start();
    }

    @Override
    public void onWeiboResponse(IWeiboHandler.Response handler, Intent intent) {
        // The base class sees the response first; the SDK handler is only consulted once weiboApi
        // exists.
        super.onWeiboResponse(handler, intent);
        if (weiboApi != null) {
            boolean bRet = weiboApi.handleWeiboResponse(intent, handler);
            DebugLogUtil.d("share", String.format("WeiboShare onNewIntent bRet = %s", bRet));
        }
    }

    /**
     * 根据分享内容创建文本信息
     */
    private TextObject buildTextObject(final ShareDataWrapper data) {
        TextObject textObject = new TextObject();
        // Text and title fall back to a single space when the image content or title is null or
        // empty, e.g. a null image title gives title " ".
        textObject.text = " ";
        if (!TextUtils.isEmpty(data.getImageContent())) {
            textObject.text = data.getImageContent();
        }
        textObject.title = " ";
        if (!TextUtils.isEmpty(data.getImageTitle())) {
            textObject.title = data.getImageTitle();
        }
        textObject.actionUrl = data.getTargetUrl();
        return textObject;
    }

    /**
     * 构造分享内容的图片
     */
    private ImageObject buildImageObject(final ShareDataWrapper data) {
        ImageObject imageObject = new ImageObject();
        imageObject.actionUrl = data.getTargetUrl();
        // The title takes the image content as it is, without the single-space fallback that
        // buildTextObject uses.
        imageObject.title = data.getImageContent();
        imageObject.description = "imageObject.description";
        imageObject.setImageObject(data.getImage());
        return imageObject;
    }

    @Override
    public void onResponse(BaseResponse response) {
        super.onResponse(response);
        // Only OK, cancel and fail are mapped to listener calls; any other code reaches onFinish
        // with no listener call.
        switch (response.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                if (listener != null) {
                    listener.onShareComplete(shareData.getShareId(), true);
                    // The success toast is shown only when a listener is set.
                    showToast(R.string.share_code_success);
                }
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                if (listener != null) {
                    listener.onShareStart(shareData.getShareId());
                }
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                if (listener != null) {
                    String errMsg = String.format("msg : %s", response.errMsg);
                    listener.onShareError(shareData.getShareId(), new ErrorMsg(response.errCode, errMsg));
                }
                break;
        }
        // onFinish runs after every response, whatever the code and whether or not a listener
        // exists.
        onFinish();
    }
}
