/*
 * Handles the tap on a notification delivered through a phone maker's push channel, which the
 * Umeng push SDK routes to this activity. onMessage moves the work to the UI thread, where the
 * message is dispatched on its after_open value: custom payload, named activity, app launch or
 * URL. After dispatch a click event is reported and the activity finishes. For a custom payload,
 * type 1 opens the main screen without the splash ad and then the book described in the payload;
 * any other type, or a payload that yields no message, opens the app's default page. The activity,
 * app and URL targets receive the message's extras on their intent.
 */
package com.smart.app.jijia.novel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.StatsAgent;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.utils.ListUtil;
import com.smart.app.jijia.novel.recommend.RecommendManager;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * 厂家通道消息处理
 */
public class PushMfrMessageActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onMessage(UMessage msg) {
        super.onMessage(msg);
        DebugLogUtil.debug("PushMfrMessageActivity", "onMessage body: " + msg.getRaw().toString());
        // Done on the UI thread because it starts activities and finishes this one; runOnUiThread
        // runs at once if it is already on that thread.
        runOnUiThread(() -> handleAndFinish(msg));
    }

    private void handleAndFinish(UMessage msg) {
        // A null message skips both dispatch and the click report, but the activity still finishes
        // so it never stays on screen.
        if (msg != null) {
            handleAfterOpen(msg);
        }
        finish();
    }

    private void handleAfterOpen(@NonNull UMessage msg) {
        // The constant is compared first, so a null after_open falls through every branch, and
        // only the click report runs.
        if ("go_custom".equals(msg.after_open)) {
            PushMessage pushMessage = PushMessage.fromJson(msg.custom);

            // A null result from parsing the custom JSON opens the default page instead of a book.
            if (pushMessage != null) {
                //获取消息类型type，进行逻辑分发：1 打开指定小说，其它默认打开app
                int type = pushMessage.getType();
                switch (type) {
                    case 1:
                        //打开小说功能
                        RecommendBookInfo recommendBookInfo = new RecommendBookInfo();
                        // The numeric book id is turned into the string form that
                        // RecommendBookInfo holds.
                        recommendBookInfo.setBookId(String.valueOf(pushMessage.bookId));
                        recommendBookInfo.setRecommendTxt(pushMessage.recommendTxt);
                        recommendBookInfo.setBookName(pushMessage.bookName);
                        recommendBookInfo.setBookImgUrl(pushMessage.bookImgUrl);
                        recommendBookInfo.setBookAuthur(pushMessage.bookAuthur);
                        recommendBookInfo.setCreativeTitle(pushMessage.creativeTitle);
                        recommendBookInfo.setCurrentChapterId(pushMessage.currentChapterId);
                        recommendBookInfo.setCurrentChapterName(pushMessage.currentChapterName);
                        recommendBookInfo.setProgress(pushMessage.progress);
                        recommendBookInfo.setCategory(pushMessage.category);

                        //不展示开屏广告，启动主界面
                        Intent intent = new Intent(this, MainActivity.class);
                        if (intent != null) {
                            try {
                                // Clears any package restriction; the explicit component still
                                // targets MainActivity.
                                intent.setPackage(null);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("showSplashAd", false);
                                startActivity(intent);
                            } catch (Exception e) {
                                DebugLogUtil.debug("CommonUtils", "startLaunchActivity err " + e);
                            }
                        }

                        RecommendManager.getInstance().openNovel(PushMfrMessageActivity.this, recommendBookInfo, "notification");
                        DebugLogUtil.debug("PushMfrMessageActivity", "recommendBookInfo=" + recommendBookInfo);
                        break;
                    default:
                        //默认打开app
                        ListUtil.openDefault(this, null);
                        break;
                }
            } else {

                //打开APP
                ListUtil.openDefault(this, null);

            }
        } else if ("go_activity".equals(msg.after_open)) {
            // Opens the activity class named in the message, inside this app's package.
            openActivity(this, msg);
        } else if ("go_app".equals(msg.after_open)) {
            launchApp(this, msg);
        } else if ("go_url".equals(msg.after_open)) {
            openUrl(this, msg);
        }

        {
            //厂商通道消息点击上报
            StatsAgent.onEvent(PushMfrMessageActivity.this,
                    "click_push_notification",
                    DataMap.create().putString("push_channel", "thirdpush")
                            .putString("msgId", msg.msg_id)
                            .putString("after_open", msg.after_open)
            );
        }
    }

    /**
     * Opens MainActivity in a new task with the message's extras attached; a failed start is
     * logged and ignored.
     */
    private void launchApp(Context context, UMessage msg) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        if (launchIntent != null) {
            launchIntent.setPackage(null);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applyExtras(launchIntent, msg);
            try {
                context.startActivity(launchIntent);
            } catch (Exception e) {
                DebugLogUtil.debug("PushMfrMessageActivity", "launchApp err " + e);
            }
        }
    }

    private void openActivity(Context context, UMessage msg) {
        String activity = msg.activity;
        // A null or whitespace-only class name opens nothing.
        if (activity == null || TextUtils.isEmpty(activity.trim())) {
            return;
        }
        Intent activityIntent = new Intent();
        applyExtras(activityIntent, msg);
        // setClassName with a Context resolves the class inside this app's own package.
        activityIntent.setClassName(context, msg.activity);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(activityIntent);
        } catch (Exception e) {
            DebugLogUtil.debug("PushMfrMessageActivity", "openActivity err " + e);
        }
    }


    private void openUrl(Context context, UMessage msg) {
        String action = Intent.ACTION_VIEW;
        String openUrl = msg.url;
        // A null or blank URL opens nothing.
        if (openUrl == null || TextUtils.isEmpty(openUrl.trim())) {
            return;
        }
        // ACTION_VIEW with the parsed URI lets the system pick a handler; if none exists, the
        // exception is caught and the URL is logged.
        Intent urlIntent = new Intent(action, Uri.parse(msg.url));
        applyExtras(urlIntent, msg);
        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(urlIntent);
        } catch (Exception e) {
            DebugLogUtil.debug("PushMfrMessageActivity", "openUrl err " + msg.url);
        }
    }


    /**
     * Copies each extra whose key is not null, null values included, and returns the same intent;
     * a null intent or message is returned unchanged.
     */
    private Intent applyExtras(Intent intent, UMessage msg) {
        if (intent == null || msg == null) {
            return intent;
        }

        Map<String, String> extra = msg.extra;
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null) {
                    intent.putExtra(key, value);
                }
            }
        }

        return intent;
    }
}
