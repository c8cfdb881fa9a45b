/*
 * Hosts the video category screen as pages. A local video page is always present. An online page
 * is added only when the build is not a special edition and the stored preference allows online
 * video. Page changes run through onSubPageSelected, which closes multi-select on the other local
 * pages, toggles the options menu and pager scrolling, and resumes the selected online page while
 * pausing any other. A red dot on the online tab label is drawn in onResume and cleared once that
 * tab is selected.
 */
package com.vivo.wingman.lwsv.filemanager;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.wingman.lwsv.config.ConfigManager;
import com.huawei.wingman.lwsv.config.SharedPreferencesUtil;
import com.huawei.wingman.lwsv.domain.FragmentInfo;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseActivity{

	private static final String TAG = "FileManager_VideoActivity";
	/**
	 * Set only in TAB mode by setFragmentList; onBackPressed uses it whenever the current page is
	 * a VideoOnlineFragment.
	 */
	private VideoOnlineFragment videoFragment;
	/**
	 * Label of the online tab while its red dot is shown; reset to null once the dot is cleared,
	 * so the clearing runs at most once per onResume.
	 */
	private TextView mRedDotView;
	/**
	 * Page positions as built by setFragmentList: local first, online second.
	 */
	private static final int TAB_LOCAL = 0;
	private static final int TAB_ON_LINE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate.");
		super.onCreate(savedInstanceState);
		// Same condition as getActionbarMode; when online video is on, the bar shows tabs instead
		// of the title and home icon.
		boolean isVideoOnline = !ConfigManager.getInstance().isSpecialEdition()
				&& SharedPreferencesUtil.isShowOnlineVideo(this);
		if (isVideoOnline) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false); 
		}
	}

	@Override
	public void setActionBarTitle(AmigoActionBar actionBar) {
		Log.d(TAG, "setActionBarTitle");
		actionBar.setTitle(getString(R.string.category_video));
	}

	@Override
	public List<FragmentInfo> setFragmentList() {
		Log.d(TAG, "setFragmentList");
		List<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>();
		fragmentInfos
				.add(new FragmentInfo(getString(R.string.video_local),
						new VideoLocalFragment()));
		// The online page is added only in TAB mode, so in NO_TAB mode the list has one entry and
		// videoFragment stays null.
		if (getActionbarMode() == ActionbarMode.TAB) {
			videoFragment = new VideoOnlineFragment();
			fragmentInfos.add(new FragmentInfo(getString(R.string.video_online),
					videoFragment));
		}
		return fragmentInfos;
	}

	@Override
	public ActionbarMode getActionbarMode() {
		// Re-evaluated on every call rather than cached, so a preference change shows up the next
		// time this is asked. Example: a special edition returns NO_TAB even when the preference
		// is true.
		final boolean isVideoOnline = !ConfigManager.getInstance().isSpecialEdition()
				&& SharedPreferencesUtil.isShowOnlineVideo(this);
		Log.d(TAG, "isShowOnlineVideo: " + isVideoOnline);
		if (isVideoOnline) {
			return ActionbarMode.TAB;
		} else {
			return ActionbarMode.NO_TAB;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only logs; the superclass is not called, so nothing is written into outState here.
		Log.d(TAG, "onSaveInstanceState");
	}

	@Override
	protected Uri[] getCreateBeamUris() {
		Uri[] uris = null;
		// Only the local page can supply beam URIs; on the online page, or with no current page,
		// this returns null.
		Fragment fragment = mFilepagerAdapter.getCurFragment();
		if (fragment instanceof VideoLocalFragment) {
			uris = ((VideoLocalFragment) fragment).getCreateBeamUris();
		}
		return uris;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SharedPreferencesUtil.isShowVideoRedDot(this)) {
			// The online tab label exists only in TAB mode; otherwise the search returns null and
			// nothing is drawn.
			mRedDotView= findRedDotView(findViewById(R.id.amigo_action_bar_container));
			if (mRedDotView != null) {
				Drawable redDot = getDrawable(R.drawable.red_dot_for_tab);
				// setCompoundDrawables uses the drawable's own bounds, so they are set to its
				// minimum size first; the dot is placed to the right of the label.
				redDot.setBounds(0, 0, redDot.getMinimumWidth(),
						redDot.getMinimumHeight());
				mRedDotView.setCompoundDrawablePadding(getResources()
						.getDimensionPixelSize(R.dimen.red_dot_padding));
				mRedDotView.setCompoundDrawables(null, null, redDot, null);
			}
		}
	}

	// 查找指定名字的文本控件
	public TextView findRedDotView(View v) {
		// The deque is used as a stack, which gives a depth-first search; children are pushed in
		// reverse so the first child is popped first. The first TextView whose text equals the
		// online tab title is returned, or null if none matches.
		ArrayDeque<View> queue = new ArrayDeque<>();
		queue.addLast(v);
		while (!queue.isEmpty()) {
			View temp = queue.getLast();
			queue.pollLast();
			if (temp instanceof ViewGroup) {
				int count = ((ViewGroup) temp).getChildCount();
				for (int i = count - 1; i >= 0; i--) {
					queue.addLast(((ViewGroup) temp).getChildAt(i));
				}
			}
			if (temp instanceof TextView) {
				if (getString(R.string.video_online).contentEquals(
						((TextView) temp).getText())){
					return (TextView) temp;
				}
			}
		}
		return null;
	}

	@Override
	protected void onSubPageSelected(int position) {
		LogUtil.d(TAG, "position: ", String.valueOf(position));
		// Order: close multi-select on the pages left behind, then update the menu and scrolling,
		// then pause or resume the online pages.
		leaveActionMode(position);
		updateOptionsMenu(position);
		updateVideoOnlineState(position);
	}

	/**
	 * 退出非当前页Fragment的多选状态
	 */
	private void leaveActionMode(int i) {
		Fragment locateFragment = null;
		int count = mFilepagerAdapter.getCount();
		for (int j = 0; j < count; j++) {
			if (j != i) {
				// Only VideoLocalFragment pages have a multi-select mode to leave; the selected
				// position i is skipped.
				locateFragment = mFilepagerAdapter.getItem(j);
				if (locateFragment instanceof VideoLocalFragment) {
					((VideoLocalFragment)locateFragment).leaveActionMode();
				}
			}
		}
	}

	private void updateOptionsMenu(int i) {
		// Positions other than 0 and 1 change nothing.
		if (i == TAB_LOCAL) {
			setOptionsMenu(false);
			viewPager.setEnableOnScrolling(true);
		} else if (i == TAB_ON_LINE) {
			setOptionsMenu(true);
			viewPager.setEnableOnScrolling(false);
			// Selecting the online tab clears its red dot. The value from getOnlineVideoRedDotFlag
			// is stored through setOnlineVideoRedDotFlagLocal, the drawable and padding are
			// removed, and the field is nulled so this runs once.
			if (mRedDotView != null) {
				SharedPreferencesUtil.setOnlineVideoRedDotFlagLocal(this,
						SharedPreferencesUtil.getOnlineVideoRedDotFlag(this));
				mRedDotView.setCompoundDrawablePadding(0);
				mRedDotView.setCompoundDrawables(null, null, null, null);
				mRedDotView = null;
			}
		}
	}

	private void setOptionsMenu(boolean is_hide) {
		LogUtil.d(TAG, "setOptionsMenu: ", String.valueOf(is_hide));
		setOptionsMenuHideMode(is_hide);
	}

	private void updateVideoOnlineState(int i) {
		Fragment locateFragment = null;
		int count = mFilepagerAdapter.getCount();
		for (int j = 0; j < count; j++) {
			locateFragment = mFilepagerAdapter.getItem(j);
			if (locateFragment instanceof VideoOnlineFragment) {
				// The selected online page resumes its web view, which may also start the first
				// URL load; any other online page is paused.
				if (j == i) {
					((VideoOnlineFragment) locateFragment).resumeWebView();
				} else {
					((VideoOnlineFragment) locateFragment).pauseWebView();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed.");
		try {
			Fragment fragment = mFilepagerAdapter.getCurFragment();
			// On the online page, back first steps back through the web history; the activity
			// handles back only when onBack reports that nothing was consumed.
			if (fragment instanceof VideoOnlineFragment) {
				boolean consumed = videoFragment.onBack();
				LogUtil.d(TAG, "onBack: ", String.valueOf(consumed));
				if (!consumed) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			// Any exception during back handling is logged and swallowed, so that press has no
			// further effect.
			Log.e(TAG, "onBackPressed exception.", e);
		}
	}
	
}
