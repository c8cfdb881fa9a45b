/*
 * Shows a centered icon-and-text panel for one of three states (loading with a spinning icon,
 * network error, load error), or hides it. Each show method records the state, sets the panel's
 * click listener, icon and text, then stops or starts the spin and makes the panel visible;
 * setGone clears all of these and hides it. The rotation animator is built once in the constructor
 * and reused. Because the panel consumes every touch, its children never get touches and taps only
 * reach the panel's own click listener.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalio.android.LookWorldShortVideo.infostream.R;

public class NewsCardPagerErrorView extends LinearLayout {
	private static final int STATE_NONE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_NET_ERROR = 2;
	private static final int STATE_LOAD_ERROR = 3;
	private final ImageView mIv;
	private final TextView mTv;
	private int mState = STATE_NONE;
	private Animator mAnimator;

	public NewsCardPagerErrorView(@NonNull Context context) {
		this(context, null);
	}

	public NewsCardPagerErrorView(@NonNull Context context, @Nullable AttributeSet attr) {
		super(context, attr);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		inflate(context, R.layout.smart_info_news_card_pager_error_view, this);
		mIv = findViewById(R.id.iv);
		mTv = findViewById(R.id.tv);
		// Spins the icon one full turn per second, restarting indefinitely with linear timing so
		// the speed stays constant; only showLoadingPage starts it.
		ObjectAnimator animator = ObjectAnimator.ofFloat(mIv, "rotation", 0f, 360f).setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setInterpolator(new LinearInterpolator());
		mAnimator = animator;
	}

	/**
	 * 取消动画
	 */
	private void cancelAnim() {
		if (mAnimator.isRunning()) {
			mAnimator.cancel();
		}
		// Resetting the rotation stops a later static error icon from staying tilted at the angle
		// where the spin was cancelled.
		mIv.setRotation(0);
	}

	public TextView getTextView() {
		return mTv;
	}

	public void hideLoadingPage() {
		// Only a loading page is hidden here, so an error page that is already showing stays
		// visible when loading ends.
		if (STATE_LOADING == mState) {
			setGone();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		super.onInterceptTouchEvent(event);
		// Returning true for every event keeps touches from reaching child views while the panel
		// is shown.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Calling super first lets the standard click handling run the listener from a show
		// method; returning true keeps touches from passing to views behind the panel.
		return true;
	}

	public void setGone() {
		setState(STATE_NONE);
		setOnClickListener(null);
		mIv.setImageBitmap(null);
		mTv.setText(null);
		cancelAnim();
		setVisibility(View.GONE);
	}

	/**
	 * 设置状态
	 * 
	 * @param state 状态
	 */
	private void setState(int state) {
		mState = state;
	}

	/**
	 * 启动动画
	 */
	private void startAnim() {
		if (!mAnimator.isRunning()) {
			mAnimator.start();
		}
	}

	public void showLoadErrorPage(View.OnClickListener listener) {
		showLoadErrorPage(getResources().getString(R.string.smart_info_fail_load_text), R.drawable.smart_info_loading_detail_fail, listener);
	}

	public void showLoadErrorPage(String text, @DrawableRes int iconResId, View.OnClickListener listener) {
		setState(STATE_LOAD_ERROR);
		// A null listener leaves the panel with no retry action on tap.
		setOnClickListener(listener);
		mIv.setImageResource(iconResId);
		mTv.setText(text);
		cancelAnim();
		setVisibility(View.VISIBLE);
	}

	public void showLoadingPage() {
		setState(STATE_LOADING);
		setOnClickListener(null);
		mIv.setImageResource(R.drawable.smart_info_cpu_video_loading);
		mTv.setText(R.string.smart_info_bottom_loading);
		setVisibility(View.VISIBLE);
		startAnim();
	}

	public void showNetErrorPage(View.OnClickListener listener) {
		setState(STATE_NET_ERROR);
		setOnClickListener(listener);
		mIv.setImageResource(R.drawable.smart_info_no_net);
		mTv.setText("网络未连接，请检查网络设置");
		cancelAnim();
		setVisibility(View.VISIBLE);
	}
}
