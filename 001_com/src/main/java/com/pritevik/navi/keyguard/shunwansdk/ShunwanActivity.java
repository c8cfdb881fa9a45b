/*
 * Click target that reads an ad id and a wallpaper position from the intent that launched it, logs
 * them and finishes at once, so it shows nothing; a missing position defaults to 0.
 */
package com.pritevik.navi.keyguard.shunwansdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

public class ShunwanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //获取广告ID和壁纸所在位置
        Intent intent = getIntent();
        String adId = intent.getStringExtra("extra_ad_id");
        int wallPaperPos = intent.getIntExtra("extra_wallpaper_pos", 0);
        Log.d("ShunwanActivity", "ShunwanActivity -> ACTION_CLICK -> " + adId + " wallPaperPos:" + wallPaperPos);
        finish();
    }
}
