/*
 * Displays one video's metadata, passed in as intent extras, and lets it be copied. start() packs
 * the extras, marks in InfoStreamManager that another page is being opened, and launches this
 * activity. onCreate reads the extras back and hides the thumbnail and play-URL rows when those
 * URLs are empty. It then builds a compact push JSON: type 1, the cleaned web URL, and a deeplink
 * made of the custom deeplink followed by encoded video fields. The JSON is shown with its length
 * and can be copied; removeParams does all the query-parameter stripping.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.quatalio.android.LookWorldShortVideo.infostream.InfoStreamManager;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoActivity extends AppCompatActivity {

    private TextView mTvTitle;
    private TextView mTvPlayUrl;
    private ImageView mIvThumb;
    private TextView mTvCopyPlayUrl;

    private TextView mTvPlayCount;
    private TextView mTvVDur;
    private TextView mTvThumbUrl;
    private TextView mTvCopyThumbUrl;

    private TextView mTvWebUrl;
    private TextView mTvStartBrowser;
    private TextView mTvCopyPushJson;
    private TextView mTvPushJsonLen;
    private TextView mTvPushJson;

    /**
     * These keys are shared by start and onCreate. The web URL, play count and duration use
     * literal keys that are repeated in both methods.
     */
    private static final String EXTRA_KEY_TITLE = "title";
    private static final String EXTRA_KEY_THUMB_URL = "thumb_url";
    private static final String EXTRA_KEY_V_PLAY_URL = "v_play_url";
    private static final String EXTRA_KEY_CUSTOM_INTENT = "custom_intent";


    /**
     * Logs every argument, puts each one into the intent, then starts the activity. It returns
     * false on every path, even after the launch.
     */
    public static boolean start(Context context, String title, String thumb_url, String v_play_url, String v_web_url, int playCount, long v_dur, String custom_detail_deeplink) {
        DebugLogUtil.d("VideoInfo", "title:"+title);
        DebugLogUtil.d("VideoInfo", "thumb_url:"+thumb_url);
        DebugLogUtil.d("VideoInfo", "v_play_url:"+v_play_url);
        DebugLogUtil.d("VideoInfo", "v_web_url:"+v_web_url);
        DebugLogUtil.d("VideoInfo", "playCount:"+playCount);
        DebugLogUtil.d("VideoInfo", "v_dur:"+v_dur);
        Intent detailIntent = new Intent();
        detailIntent.setClass(context, VideoInfoActivity.class);
        detailIntent.putExtra(EXTRA_KEY_TITLE, title);
        detailIntent.putExtra(EXTRA_KEY_THUMB_URL, thumb_url);
        detailIntent.putExtra(EXTRA_KEY_V_PLAY_URL,v_play_url);
        detailIntent.putExtra(EXTRA_KEY_CUSTOM_INTENT, custom_detail_deeplink);

        detailIntent.putExtra("v_web_url",v_web_url);
        detailIntent.putExtra("playCount",playCount);
        detailIntent.putExtra("v_dur",v_dur);

        // Starting an activity from a non-Activity context, such as an application or service,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)) detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The manager is flagged before startActivity, so the flag is already set by the time this
        // page opens.
        InfoStreamManager.getInstance().setIsJumpOtherPage("video_info_activity", true);
        context.startActivity(detailIntent);

        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setStatusBarColor(this, Color.WHITE, Color.WHITE, true);
        setContentView(R.layout.smart_info_activity_video_info);
        mTvTitle = findViewById(R.id.tvTitle);
        mTvPlayUrl = findViewById(R.id.tvPlayUrl);
        mIvThumb = findViewById(R.id.ivThumb);
        mTvCopyPlayUrl = findViewById(R.id.tvCopyPlayUrl);

        mTvPlayCount = findViewById(R.id.tvPlayCount);
        mTvVDur = findViewById(R.id.tvVDur);
        mTvCopyThumbUrl = findViewById(R.id.tvCopyThumbUrl);
        mTvThumbUrl = findViewById(R.id.tvThumbUrl);

        mTvWebUrl = findViewById(R.id.tvWebUrl);
        mTvStartBrowser = findViewById(R.id.tvStartBrowser);
        mTvPushJsonLen = findViewById(R.id.tvPushJsonLen);
        mTvCopyPushJson = findViewById(R.id.tvCopyPushJson);
        mTvPushJson = findViewById(R.id.tvPushJson);

        String title = getIntent().getStringExtra(EXTRA_KEY_TITLE);
        String thumb_url = getIntent().getStringExtra(EXTRA_KEY_THUMB_URL);
        String v_play_url = getIntent().getStringExtra(EXTRA_KEY_V_PLAY_URL);
        String custom_detail_deeplink = getIntent().getStringExtra(EXTRA_KEY_CUSTOM_INTENT);
        DebugLogUtil.d("ActivityVideoInfo", "custom_detail_deeplink:"+custom_detail_deeplink);

        final String v_web_url = getIntent().getStringExtra("v_web_url");
        // Missing numeric extras default to 0 and are displayed as 0.
        int playCount = getIntent().getIntExtra("playCount", 0);
        long v_dur = getIntent().getLongExtra("v_dur", 0);

        mTvWebUrl.setText(v_web_url);
        mTvPlayCount.setText("播放量："+String.valueOf(playCount));
        // The duration is shown as the raw long, with no unit conversion.
        mTvVDur.setText("视频时长："+String.valueOf(v_dur));

        mTvTitle.setText(title);

        // TextUtils.isEmpty treats both null and "" as no thumbnail, and in that case all three
        // thumbnail views are hidden.
        if(!TextUtils.isEmpty(thumb_url)) {
            mIvThumb.setVisibility(View.VISIBLE);
            mTvCopyThumbUrl.setVisibility(View.VISIBLE);
            mTvThumbUrl.setVisibility(View.VISIBLE);
            mTvThumbUrl.setText(thumb_url);

            Context applicationContext = getApplicationContext();
            // Passing the application context binds the Glide request to the application lifecycle
            // rather than to this activity.
            Glide.with(applicationContext)
                    .load(thumb_url)
                    .into(mIvThumb);

            mTvCopyThumbUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "图片链接已复制:"+thumb_url ,Toast.LENGTH_LONG).show();
                    CommonUtils.copyStr(getApplicationContext(), thumb_url);
                }
            });
        } else {
            mIvThumb.setVisibility(View.GONE);
            mTvCopyThumbUrl.setVisibility(View.GONE);
            mTvThumbUrl.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(v_play_url)) {
            mTvPlayUrl.setVisibility(View.VISIBLE);
            mTvCopyPlayUrl.setVisibility(View.VISIBLE);
            mTvPlayUrl.setText(v_play_url);

            mTvCopyPlayUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "下载地址已复制:"+v_play_url ,Toast.LENGTH_LONG).show();
                    CommonUtils.copyStr(getApplicationContext(), v_play_url);
                }
            });
        } else {
            mTvPlayUrl.setVisibility(View.GONE);
            mTvCopyPlayUrl.setVisibility(View.GONE);
        }

        // This listener is set whether or not a web URL was passed; the VIEW intent carries
        // whatever Uri.parse makes of v_web_url.
        mTvStartBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setAction("android.intent.action.VIEW");
                in.setData(Uri.parse(v_web_url));
                VideoInfoActivity.this.startActivity(in);
            }
        });

        {
            //构建视频内容页
            String webUrl = removeParams(v_web_url, "udid", "pkg_name");
            // Example: removeParams("p?id=7&pkg=x", "pkg") gives "p?id=7", which is encoded and
            // then added after the custom deeplink with "&". The title is added URL-encoded.
            String deeplinkUrl = custom_detail_deeplink +"&"+"v_play_url="+ CommonUtils.encodeUrl(removeParams(v_play_url, "pkg"));
            deeplinkUrl += "&v_title="+(title == null ? null : CommonUtils.encodeUrl(title));
            // Play count and duration are appended as plain numbers, with no encoding.
            deeplinkUrl+= "&v_play_counts="+playCount;
            deeplinkUrl+= "&v_dur="+v_dur;
            // The thumbnail URL is stripped of the v, a, d and t parameters, then encoded; the
            // value is left empty when there is no thumbnail.
            deeplinkUrl+= "&v_thumb="+(TextUtils.isEmpty(thumb_url) ? "" : CommonUtils.encodeUrl(removeParams(thumb_url, "v", "a", "d", "t")));
            // This pass runs on the whole assembled string, so it also removes these parameters
            // from the custom deeplink part.
            deeplinkUrl = removeParams(deeplinkUrl, "ad_auto_hide_show", "size");

            JSONObject json = new JSONObject();
            try {
                json.put("type", 1);
                json.put("url", webUrl);
                json.put("deeplink", deeplinkUrl);
            } catch (JSONException e) {}

            String rawJson = json.toString();
            // JSONObject.toString() puts no spaces between tokens, so this strips whitespace only
            // inside values. A web link "a b" becomes "ab".
            String plansJson = rawJson.replaceAll("\\s*","");

            // The log shows the JSON before whitespace is stripped, while the copy, length and
            // display below use the stripped form.
            DebugLogUtil.d("ActivityVideoInfo", "json:"+rawJson);
            // A final copy, so the anonymous listener can capture the value.
            final String copyPlansJson = plansJson;
            mTvCopyPushJson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "push json已复制" ,Toast.LENGTH_LONG).show();
                    CommonUtils.copyStr(getApplicationContext(), copyPlansJson);
                }
            });

            // The length is counted in Java chars of the stripped JSON.
            mTvPushJsonLen.setText("长度："+plansJson.length());
            mTvPushJson.setText(plansJson);
        }

    }

    /**
     * Applies each name in turn. Each pattern removes an optional leading "&", then name=value up
     * to the next "&". For example, "u?a=1&udid=9&b=2" with "udid" loses "&udid=9" and becomes
     * "u?a=1&b=2".
     */
    private static String removeParams(String url, String... params){
        for(String p : params) {
            url = url.replaceAll("&?" + p + "=[^&]*", "");
        }
        return url;
    }
}
