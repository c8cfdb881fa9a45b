/*
 * Runs the About page. The layout is inflated once, and the same root view is reused whenever the
 * fragment's view is recreated. On the first creation only, it wires the version text, the update
 * entry, the statement link and the copyable contact number, then plays a staggered entrance
 * animation. Each onCreateView registers with KeyguardStateManager and onDestroyView unregisters.
 * State callbacks come back as message 20, which sets whether the update dot is shown. The context
 * saved in onAttach is used by almost every method, so none of them can run before attach.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applog.Logger;

import listener.ClickDebounceListener;

import com.pritevik.storylocker.data.DataCacheBase;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.StatementActivity;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.KeyguardStateManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.ui.KeyguardToast;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.update.KeyguardUpdateManager;
import com.smart.system.keyguard.R;

import java.util.ArrayList;

public class PreferenceFragement extends BaseFragment implements KeyguardStateManager.NewStatusListener, View.OnLongClickListener, View.OnTouchListener {

	protected TextView versionNameView;
	protected RelativeLayout updateLayout;
	protected ImageView logoView;
	

	/**
	 * Set in onAttach(Context), and also from the activity below API 23; it is null before attach.
	 */
	private Context context;
	
	/**
	 * Turns false once onCreateView finds an existing root view. Later creations then skip
	 * initViews and the animation, so listeners aren't wired twice and the entrance isn't
	 * replayed.
	 */
	private boolean firstCreate = true;
	
	/**
	 * Set by a long press on the contact number and read on the next ACTION_UP to restore the
	 * background and show the copy toast.
	 */
	private boolean copyEnabled = false;
	protected LinearLayout aboutChineseLayout;
	protected TextView contactNumberView;

	protected ImageView updatePointView;
	/**
	 * The null check covers message 20 arriving before initViews has looked up the dot.
	 */
	private void setUpdatePointVisibility(int visibility) {
		if(updatePointView != null) {
			updatePointView.setVisibility(visibility);
		}
	}
	
	/**
	 * Copies the number exactly as it is shown in the TextView.
	 */
	private void copyContactNumber() {
        ClipboardManager manager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setText(contactNumberView.getText().toString());
	}
	
	/**
	 * While a download is running it shows a toast instead of starting another update, and the
	 * wording depends on whether the auto check started that download.
	 */
	private void update() {
        KeyguardUpdateManager um = KeyguardUpdateManager.getInstance(context.getApplicationContext());
        if (um.isDownloading()) {
            int info_id = R.string.dialog_new_version_info_button_downloading;
            if (um.isDownloadingFromAutoCheck()) {
                info_id = R.string.dialog_new_version_info_downloading_from_autocheck;
            }
            KeyguardToast.simpleShow(context.getApplicationContext(), info_id);
        } else {
            um.startUpdate();
        }
	}

	/**
	 * Stores the context before super so that code running during attach can use it.
	 */
	@Override
	public void onAttach(Context context) {
		this.context = context;
		super.onAttach(context);
	}
    
	/**
	 * Below API 23 the context is also taken from the activity passed here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(Build.VERSION.SDK_INT < 23) {
			this.context = activity;
		}
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d("PreferenceFragement", "===onCreateView");
		if(rootView == null){
			rootView = inflater.inflate(getLayoutResId(), container, false);
		}else{
			Logger.d("PreferenceFragement", "mRootView.getParent() : " + rootView.getParent());
        	// A retained root view may still belong to its old container, and a view can't be
        	// added to a second parent, so it is detached first.
        	ViewGroup viewGroup = (ViewGroup) rootView.getParent();
    		firstCreate = false;
        	if(viewGroup != null){
        		viewGroup.removeView(rootView);
        	}
		}
		
		if(firstCreate){
			initViews();
			startEntranceAnimation();
		}
		
		// Added on every view creation; the matching removal is in onDestroyView through
		// unregisterUiListener.
		KeyguardStateManager.getInstance(context.getApplicationContext()).addListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	unregisterUiListener();
    }

    @Override
    protected boolean handleBackPressed() {
        return false;
    }
    
	/**
	 * Only what == 20 is handled, and its arg1 is a View visibility constant sent by
	 * onLongClick(boolean).
	 */
	@Override
	protected void handleMessage2(Message message) {
		switch(message.what){
		case 20:
			setUpdatePointVisibility(message.arg1);
			break;
		}
	}
	
	protected int getLayoutResId() {
		return R.layout.lwsv_about_layout;
	}
	
	protected void initViews() {
		logoView = (ImageView)rootView.findViewById(R.id.logo);
		updateLayout = (RelativeLayout)rootView.findViewById(R.id.update);
		updateLayout.setOnClickListener(new ClickDebounceListener(2000) {
			@Override
			public void onDebouncedClick(View v) {
				update();
			}
		});
		
		SpannableString comma = new SpannableString("\uff0c");
		SpannableString secondLine = new SpannableString("\u5173\u4e8e\u6545\u4e8b\u9501\u5c4f\u548c\u9690\u79c1\u58f0\u660e");
		// Draws the link in opaque orange 0xFFFF9000 with no underline. A click opens
		// StatementActivity, and FLAG_ACTIVITY_NEW_TASK lets that start work even when context
		// isn't an Activity.
		ClickableSpan secondLineSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xFFFF9000);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, StatementActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
		secondLine.setSpan(secondLineSpan, 0, secondLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		TextView aboutDetailDesc = ((TextView)rootView.findViewById(R.id.about_chinese_second_line));
		// The comma and link are appended after the text already in the layout. LinkMovementMethod
		// is what lets the ClickableSpan receive taps.
		aboutDetailDesc.append(comma);
		aboutDetailDesc.append(secondLine);
		aboutDetailDesc.setMovementMethod(LinkMovementMethod.getInstance());
		
		versionNameView = (TextView)rootView.findViewById(R.id.version_name);
        String currentVersion = DataCacheBase.getVersionName(context.getApplicationContext());
		String versionText = context.getApplicationContext().getResources().getString(R.string.preference_set_screenlock_software_update_text);
		// The resource string is a format pattern, and the current version name from DataCacheBase
		// is substituted into it.
		String versionTextWithCurrentVersion = String.format(versionText, currentVersion);
		versionNameView.setText(versionTextWithCurrentVersion);
		aboutChineseLayout = (LinearLayout)rootView.findViewById(R.id.about_chinese);
		contactNumberView = (TextView)rootView.findViewById(R.id.contact_number_tv);
		// Both listeners are set; onTouch returns false, so the long press is still detected.
		contactNumberView.setOnLongClickListener(this);
		contactNumberView.setOnTouchListener(this);

		updatePointView = (ImageView)rootView.findViewById(R.id.about_update_point);
	}
	
	protected void startEntranceAnimation() {
		Animator entranceAnimator = createEntranceAnimator();
		// Waits 50 ms before the first view starts to move.
		entranceAnimator.setStartDelay(50);
		entranceAnimator.start();
	}
	
	/**
	 * Each view is given translationY 300 and alpha 0 before the set starts, so it doesn't flash
	 * in its final place during the delay. Every animator joins the first through with(), so they
	 * all start together, and start delays of i * 66 stagger them: 0, 66, 132 and 198 ms for the
	 * four views. The set's 300 ms duration and decelerate interpolator apply to every child. The
	 * last view therefore finishes about 50 + 198 + 300 = 548 ms after the start call. builder is
	 * only null for an empty list, which getAnimatedViews never returns.
	 */
	private Animator createEntranceAnimator() {
		ArrayList<View> views = getAnimatedViews();
		int size = views.size();
		AnimatorSet animatorSet = new AnimatorSet();
		AnimatorSet.Builder builder = null;
		
		PropertyValuesHolder pVHAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
		PropertyValuesHolder pVHTranslation = PropertyValuesHolder.ofFloat("translationY", 300f, 0f);
		
		ObjectAnimator objAnimator = null;
		for (int i = 0; i < size; i++) {
			View view = views.get(i);
			view.setTranslationY(300f);
			objAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pVHAlpha, pVHTranslation);
			objAnimator.setStartDelay(i * 66);
			view.setAlpha(0f);
			if(i == 0) {
				builder = animatorSet.play(objAnimator);
			} else {
				builder.with(objAnimator);
			}
		}
		
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(300);
		
		return animatorSet;
	}
	
	/**
	 * The order here is the stagger order. Every entry must already be looked up, so initViews has
	 * to run before the animation is built.
	 */
	private ArrayList<View> getAnimatedViews(){
		ArrayList<View> views = new ArrayList<View>();
		views.add(logoView);
		views.add(versionNameView);
		views.add(updateLayout);
		views.add(aboutChineseLayout);
		
		return views;
	}

	/**
	 * Posts message 20 with VISIBLE when auto-upgrade is on and GONE otherwise, and handleMessage2
	 * applies that value to the update dot.
	 */
	@Override
	public void onLongClick(boolean isAutoUpgradeOn) {
		sendMessageWithArgs(20, isAutoUpgradeOn ? View.VISIBLE : View.GONE, 0);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// descriptionView may be null, and when present it shows the app name on each start.
		if(descriptionView != null){
			descriptionView.setText(getResources().getString(R.string.app_name));
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
        // The update manager is released with the fragment's context on every stop, not only on
        // destroy.
        KeyguardUpdateManager um = KeyguardUpdateManager.getInstance(context.getApplicationContext());
		if(um != null){
			um.release(context);
		}
	}
	
    private void unregisterUiListener() {
        KeyguardStateManager.getInstance(context.getApplicationContext()).removeListener(this);
    }
    
	/**
	 * Returning true consumes the long press. The highlight stays until the finger lifts, when
	 * onTouch clears it.
	 */
	@Override
	public boolean onLongClick(View v) {
		copyContactNumber();
		
		contactNumberView.setBackgroundColor(getResources().getColor(R.color.about_longclick_bg));
		copyEnabled = true;
		
		return true;
	}

	/**
	 * Only ACTION_UP after a long press resets the background and shows the copy toast. Returning
	 * false leaves the touch to the normal long-click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			if(copyEnabled) {
				contactNumberView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				KeyguardToast.simpleShow(context.getApplicationContext(), R.string.about_copy_success);
			}
		}
		
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyRootPadding(rootView, false);
	}
    
}
