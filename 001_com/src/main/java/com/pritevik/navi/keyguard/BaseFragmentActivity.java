/*
 * Subclasses get UMeng lifecycle reporting: each pause and resume reports the activity and the
 * application to MobclickAgent and signals app start to PushAgent.
 */
package com.pritevik.navi.keyguard;

import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Activity reporting pause/resume to UMeng analytics and starting push
 * 
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onResume(this.getApplication());
        PushAgent.getInstance(this.getApplication()).onAppStart();
	}

	@Override
	protected void onResume() {
		// The application pause goes out before super.onResume, and the activity resume after it.
		MobclickAgent.onPause(this.getApplication());
		super.onResume();
		MobclickAgent.onResume(BaseFragmentActivity.this);
        PushAgent.getInstance(this).onAppStart();
	}
}
