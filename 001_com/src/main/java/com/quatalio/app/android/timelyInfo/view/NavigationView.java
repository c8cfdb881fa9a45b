/*
 * Keeps a stack of directory paths whose top is the current folder, and draws it as a row of
 * breadcrumb buttons in a horizontal scroll view. Callers move through folders with goToChildDir,
 * goToParentDir or initPathStack, then call showNavigationPathTab to rebuild the row.
 * getDisplayComponent splits the path into tab labels and matching cumulative paths, measured from
 * whichever storage mount point prefixes it, and addTab makes one button for each pair. Tapping a
 * tab trims the stack to that tab's depth, redraws the row and notifies the listener. The context
 * must be an AmigoActivity whose layout holds the scroll view and tab holder ids.
 */
package com.quatalio.app.android.timelyInfo.view;

import amigoui.app.AmigoActivity;
import amigoui.widget.AmigoButton;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quatalio.app.android.timelyInfo.filemanager.FileViewInteractionHub;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.util.List;
import java.util.Stack;

public class NavigationView {
	private static final String TAG = "FileManager_NavigationView";
	private static final String STR_PATH_EMULATED = "/emulated";
	private Context mContext = null;
	private String ROOT_PATH = null;
	/**
	 * Index of the last tab added; -1 means none. It is raised before each button is made, so the
	 * first tab gets id 0 and later tabs get 1, 2 and so on.
	 */
	private int mTabsCounter = -1;
	/**
	 * Pixel margin and padding defaults that initDisplayMetrics may replace. A negative left
	 * margin pulls each tab leftward over the one before it.
	 */
	private int mTabMarginLeft = 8;
	private int mTabMarginRight = 0;
	private int mBtnPaddingLeft = 48;
	private int mBtnPaddingRight = 48;
	private OnNavigationViewClickListener mListener = null;
	private HorizontalScrollView mNavigationScrollView = null;
	private LinearLayout mTabsHolderView = null;
	private Button mBlankTab = null;
	/**
	 * Top entry is the current directory; deeper entries are its ancestors in the order they were
	 * entered.
	 */
	private Stack<String> mPathStack = null;
	/* maximum number of characters shown on a tab */
	private static final int TAB_TEXT_LENGTH = 10;
	private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;

	public NavigationView(Context context,
			OnNavigationViewClickListener listener) {
		// initDisplayMetrics runs last, but that order is safe because the sizes it sets are only
		// read later, in addTab.
		init(context, listener);
		initView();
		initPathStack();
		initDisplayMetrics();
	}

	private void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Only exact density buckets match here. Any other dpi value, such as an in-between one,
		// falls through to the last branch, which is logged as ldpi. The xhdpi and mdpi branches
		// keep the default 48 pixel paddings.
		if (dm.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {
			mTabMarginLeft = -52;
			mTabMarginRight = 0;
			mBtnPaddingLeft = 84;
			mBtnPaddingRight = 72;
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			mTabMarginLeft = -40;
			mTabMarginRight = 0;
			mBtnPaddingLeft = 69;
			mBtnPaddingRight = 48;
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			LogUtil.i(TAG, "xhdpi");
			mTabMarginLeft = -30;
			mTabMarginRight = 0;
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			LogUtil.i(TAG, "hdpi");
			mTabMarginLeft = -20;
			mBtnPaddingLeft = 32;
			mBtnPaddingRight = 32;
			mTabMarginRight = 0;
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			LogUtil.i(TAG, "mdpi");
			mTabMarginLeft = -20;
			mTabMarginRight = 0;
		} else {
			LogUtil.i(TAG, "ldpi");
			mTabMarginLeft = -11;
			mTabMarginRight = 0;
		}
	}

	private void init(Context context,
			OnNavigationViewClickListener listener) {
		mContext = context;
	    // Read once here; isRootPath asks the storage manager again on each call instead of using
	    // this field.
	    ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
		mListener = listener;
	}

	private void initPathStack() {
		mPathStack = new Stack<String>();
	}

	private void initView() {
		// Throws ClassCastException if the context is not an AmigoActivity, and fails later if
		// either view id is missing from its layout.
		mNavigationScrollView = (HorizontalScrollView) ((AmigoActivity) mContext)
				.findViewById(R.id.navigation_scroll_view);
		mNavigationScrollView.setVerticalScrollBarEnabled(false);
		mNavigationScrollView.setHorizontalScrollBarEnabled(false);
		mNavigationScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mTabsHolderView = (LinearLayout) ((AmigoActivity) mContext)
				.findViewById(R.id.tabs_holder_view);
	}

	public interface OnNavigationViewClickListener {
		/**
		 * called when a navigation bar item has been tapped and the path
		 * stack has been updated
		 */
		void onNavigationViewClick();
	}

	public String getCurrentPath() {
		String path = null;
		try {
			// Stack.peek throws EmptyStackException on an empty stack; the catch turns that into a
			// null return.
			path = mPathStack.peek();
		} catch (Exception e) {
			Log.e(TAG, "get current path exception.", e);
		}
		return path;
	}

	public void pathStackInfo() {
		Log.d(TAG, "path stack info: " + mPathStack.toString());
	}

	/**
	 * update path stack
	 * 
	 * @param id
	 *            : specify which button's id user selected
	 */
	public void updatePathStack(int id) {
		// Pops entries until the stack holds id + 1 of them, so tab index id becomes the current
		// level. For example, with 5 entries and id 2, two pops leave 3 entries. When id is at
		// least size - 1, nothing is popped.
		for (int i = mPathStack.size() - 1; i > id; i--) {
			mPathStack.pop();
		}
	}

	public void initPathStack(String rootPath) {
		// Pushes on top of whatever the stack already holds; it does not clear it first.
		mPathStack.push(rootPath);
	}

	public boolean isRootPath() {
		String stackTop = null;
		boolean isRootPath = false;
		try {
			// An empty stack counts as root. Otherwise the result is true only when the top equals
			// the storage manager's current root path.
			stackTop = mPathStack.peek();
		} catch (Exception e) {
			Log.e(TAG, "mPathStack.peek() exception.", e);
			isRootPath = true;
		}
		Log.d(TAG, "top item: " + stackTop);
		if (DefaultStorageManager.getInstance().getROOT_PATH().equals(stackTop)) {
			return true;
		}
		Log.d(TAG, "isRootPath: " + isRootPath);
		return isRootPath;
	}
	
	public String goToParentDir() {
		String path = null;
		try {
			// Drops the current folder and returns its parent. With a single entry, the pop
			// succeeds but peek throws, leaving the stack empty and returning null. With an empty
			// stack, pop throws and nothing changes.
			mPathStack.pop();
			path = mPathStack.peek();
			Log.d(TAG, "current path: " + path);
		} catch (Exception e) {
			Log.e(TAG, "go to parent dir exception.", e);
		}
		return path;
	}

	public void goToChildDir(String childPath) {
		mPathStack.push(childPath);
	}

	public void showNavigationPathTab() {
		String currentPath = getCurrentPath();
		Log.d(TAG, "current path: " + currentPath);
		showNavigationPathTab(currentPath);
	}

	public void showNavigationPathTab(String currentPath) {
		Log.d(TAG, "showNavigationPathTab, path: " + currentPath);
		String tmpPath = preProc(currentPath);
		// Removing every child also removes the shared blank tab, and resetting the counter makes
		// ids restart at 0 for the rebuilt row.
		int mTabScounter = mTabsHolderView.getChildCount();
		mTabsHolderView.removeViews(0, mTabScounter);
		mTabsCounter = -1;
		FileViewInteractionHub.DisplayComponent compt = getDisplayComponent(tmpPath);
		if ((compt != null) && (compt.mCorrdPaths != null)
				&& (compt.mDisplayTexts != null)) {
			int length = compt.mDisplayTexts.length;
			Log.e("tabdebug", " compt.mDisplayTexts.length:" + compt.mDisplayTexts.length);
			// Labels and paths are paired by index, so only as many tabs as the shorter array are
			// added.
			if (length > compt.mCorrdPaths.length) {
				length = compt.mCorrdPaths.length;
			}
			for (int i = 0; i < length; ++i) {
				addTab(compt.mDisplayTexts[i], compt.mCorrdPaths[i]);
			}
		}
	}

	private View.OnClickListener navigationBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The tag holds the tab's path after preProc; the id is its index in the row.
			String tmpPath = (String) v.getTag();
			Log.d(TAG, "navigationBtnClick, id: " + id + ", path: " + tmpPath
					+ " ,mTabScounter = " + mTabsCounter);
			String currPath = getCurrentPath();
			// Tapping the tab whose path equals the current path does nothing. The listener is
			// called only after the stack and the tabs are already updated.
			if ((currPath != null) && (!currPath.equals(tmpPath))
					&& (tmpPath != null)) {
				updatePathStack(id);
				pathStackInfo();
				showNavigationPathTab();
				pathStackInfo();
				if (mListener != null) {
					mListener.onNavigationViewClick();
				}
				pathStackInfo();
			} else {
				Log.d(TAG, "click current path position, will not update.");
			}
		}
	};

	private void addTab(String text, String path) {
		Log.d(TAG, "addTab, text: " + text + ", path: " + path);
		String tmpPath = preProc(path);
		mTabsCounter++;

		String displayText = text;
		// One blank button is made lazily and reused. It is detached here and appended again
		// below, so it always stays after the newest tab and fills the leftover width.
		if (mBlankTab == null) {
			mBlankTab = new Button(mContext);
			mBlankTab.setBackgroundResource(R.drawable.fm_blank_tab_light);
			mBlankTab.setStateListAnimator(null);
		} else {
			// remove blank view from the tab group
			mTabsHolderView.removeView(mBlankTab);
		}
		AmigoButton tab = new AmigoButton(mContext);
		tab.setId(mTabsCounter);
		tab.setTextSize(16);
		tab.setBackgroundResource(R.drawable.custom_tab_light);
		tab.setStateListAnimator(null);
		// Labels longer than TAB_TEXT_LENGTH are cut, so "Screenshots" shows as "Screenshot".
		if (displayText.length() <= TAB_TEXT_LENGTH) {
			tab.setText(displayText);
		} else {
			tab.setText(displayText.substring(0, TAB_TEXT_LENGTH));
		}
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		layoutParams.setMargins(mTabMarginLeft, 0, 0, 0);
		tab.setLayoutParams(layoutParams);
		setBtnPadding(text, tab);
		tab.setOnClickListener(navigationBtnClick);
		tab.setTag(tmpPath);
		mTabsHolderView.addView(tab);
		Log.d(TAG, "tab button tag set: " + tmpPath + ", button: "
				+ tab.toString());

		// the blank tab fills the remaining space after the last tab
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		layoutParams2.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);
		mBlankTab.setLayoutParams(layoutParams2);
		mTabsHolderView.addView(mBlankTab);

		// The delay gives the new views time to be laid out, so fullScroll reaches the real right
		// edge and the newest tab is shown. One scroll is posted for each tab added.
		mNavigationScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mNavigationScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, NAV_BAR_AUTO_SCROLL_DELAY);

	}

	private void setBtnPadding(String text, AmigoButton btn) {
		LogUtil.d(TAG, "text: " + text + ", mTabsCounter: " + mTabsCounter);
		// The first tab uses the left and right paddings; every later tab uses the right padding
		// on both sides.
		if (mTabsCounter == 0) {
			btn.setPadding(mBtnPaddingLeft, 0, mBtnPaddingRight, 0);
		} else {
			btn.setPadding(mBtnPaddingRight, 0, mBtnPaddingRight, 0);
		}
	}

	// builds the tab texts and their corresponding paths for the given path
	private FileViewInteractionHub.DisplayComponent getDisplayComponent(
			String path) {
		LogUtil.d(TAG, "getDisplayComponent, path: " + path);
		FileViewInteractionHub.DisplayComponent compt = null;
		if (null == path) {
			Log.d(TAG, "getDisplayComponent: invalid param");
			return null;
		}
		String absPath = Util.getAbsolutePath(path);
		if (null == absPath) {
			Log.d(TAG, "getDisplayComponent: get abs path fail!");
			return compt;
		}

		String internalMountPath = DefaultStorageManager.getInstance()
				.getStorageMountPath(1);
		String externalMountPath = DefaultStorageManager.getInstance()
				.getStorageMountPath(2);
		String otgMountPath = DefaultStorageManager.getInstance()
				.getStorageMountPath(3);

		String displayPath = null;
		String[] rootCorrdPaths = null;
		String restPath = null;
		// Mount points are tried in order internal, external, OTG, then ROOT_PATH, and the first
		// prefix that matches wins. Each storage branch gives two leading entries: the mount
		// point's parent and the mount point itself.
		if (internalMountPath != null && absPath.startsWith(internalMountPath)) {
			displayPath = mContext.getString(R.string.root_view)
					+ "/"
					+ mContext.getString(R.string.storage_internal)
					+ absPath.substring(internalMountPath.length());

			rootCorrdPaths = new String[] { "/", "/" };
			// Finds the parent by cutting just before the first occurrence of the last segment.
			// For "/storage/emulated/0", the split gives 4 parts, "0" sits at index 18, and
			// substring(0, 17) yields "/storage/emulated". Mounts with two or fewer parts keep
			// "/".
			String[] paths = internalMountPath.split("/");
			if (paths != null && paths.length > 2) {
				String lastStr = paths[paths.length - 1];
				int lastStrIndex = internalMountPath.indexOf(lastStr);
				if (lastStrIndex > 1) {
					rootCorrdPaths[0] = internalMountPath.substring(0,
							lastStrIndex - 1);
				}
			}

			rootCorrdPaths[1] = internalMountPath;

			restPath = absPath.substring(internalMountPath.length());
		} else if (externalMountPath != null
				&& absPath.startsWith(externalMountPath)) {
			displayPath = mContext.getString(R.string.root_view)
					+ "/"
					+ mContext.getString(R.string.storage_external)
					+ absPath.substring(externalMountPath.length());

			rootCorrdPaths = new String[] { "/", "/" };
			String[] paths = externalMountPath.split("/");
			if (paths != null && paths.length > 2) {
				String lastStr = paths[paths.length - 1];
				int lastStrIndex = externalMountPath.indexOf(lastStr);
				if (lastStrIndex > 1) {
					rootCorrdPaths[0] = externalMountPath.substring(0,
							lastStrIndex - 1);
				}
			}

			rootCorrdPaths[1] = externalMountPath;

			restPath = absPath.substring(externalMountPath.length());
		} else if (otgMountPath != null && absPath.startsWith(otgMountPath)) {
			displayPath = mContext.getString(R.string.root_view) + "/"
					+ mContext.getString(R.string.storage_otg)
					+ absPath.substring(otgMountPath.length());

			rootCorrdPaths = new String[] { "/", "/" };
			String[] paths = otgMountPath.split("/");
			if (paths != null && paths.length > 2) {
				String lastStr = paths[paths.length - 1];
				int lastStrIndex = otgMountPath.indexOf(lastStr);
				if (lastStrIndex > 1) {
					rootCorrdPaths[0] = otgMountPath.substring(0,
							lastStrIndex - 1);
				}
			}

			rootCorrdPaths[1] = otgMountPath;

			restPath = absPath.substring(otgMountPath.length());
		} else if (ROOT_PATH != null && absPath.startsWith(ROOT_PATH)) {
			displayPath = mContext.getString(R.string.root_view)
					+ absPath.substring(ROOT_PATH.length());
			// Under ROOT_PATH there is only one leading entry, and the label text starts with the
			// root_view string.
			rootCorrdPaths = new String[] { ROOT_PATH };
			restPath = absPath.substring(rootCorrdPaths[0].length());
		} else {
			displayPath = mContext.getString(R.string.root_view)
					+ absPath.substring(DefaultStorageManager.getInstance()
							.getRootPathLength(absPath));

			List<String> additionalRootPathList = DefaultStorageManager
					.getInstance().getRootPathList();
			// Defaults to "/" and takes the first additional root path that prefixes absPath. If
			// none matches, restPath stays null and only that one entry is produced.
			rootCorrdPaths = new String[] { "/" };
			for (int i = 0; i < additionalRootPathList.size(); i++) {
				String mountPath = additionalRootPathList.get(i);
				if (absPath.startsWith(mountPath)) {
					rootCorrdPaths[0] = mountPath;
					restPath = absPath.substring(mountPath.length());
					break;
				}
			}
		}

		compt = new FileViewInteractionHub.DisplayComponent();
		if (displayPath != null) {
			// The labels come from splitting the full display string on "/", so the first label is
			// the root_view text.
			compt.mDisplayTexts = displayPath.split("/");
		}
		String[] corrdnts = null;
		if (restPath != null) {
			corrdnts = restPath.split("/");
		}

		int corrdntsLen = 0;
		if (corrdnts != null) {
			corrdntsLen = corrdnts.length;
			// A rest path that starts with "/" splits with an empty first element, which is not
			// counted here.
			if ((corrdntsLen > 0)
					&& (("".equals(corrdnts[0])) || ("/".equals(corrdnts[0])))) { // if
																					// the
																					// first
																					// item
																					// is
																					// empty,
																					// skip
																					// it
				corrdntsLen--;
			}
		}

		int corrdLen = rootCorrdPaths.length;
		// now, create the corresponding parts
		if (corrdntsLen > 0) {
			// Sized as the leading mount entries plus the counted rest segments.
			compt.mCorrdPaths = new String[corrdLen + corrdntsLen];
		} else {
			compt.mCorrdPaths = new String[corrdLen];
		}

		for (int i = 0; i < corrdLen; i++) {
			compt.mCorrdPaths[i] = rootCorrdPaths[i];
		}

		if (corrdntsLen > 0) {
			int tmpLen = corrdLen;
			for (int i = 0; i < corrdntsLen; i++) {
				if ("".equals(corrdnts[i]) || "/".equals(corrdnts[i])) { // if ""
																			// or
																			// "/",
																			// no
																			// need
																			// to
																			// create
																			// it
					continue;
				}
				// Each kept segment is appended to the entry before it, so every path extends its
				// left neighbour by one folder.
				compt.mCorrdPaths[tmpLen] = compt.mCorrdPaths[tmpLen - 1] + "/"
						+ corrdnts[i];
				tmpLen++;
			}
		}
		return compt;
	}

	private String preProc(String path) {
		Log.d(TAG, "path: " + path);
		String tmpPath = path;
		// Only a path ending in "/emulated" is changed; null and all other paths come back
		// unchanged.
		if ((tmpPath == null) || (!tmpPath.endsWith(STR_PATH_EMULATED))) {
			return tmpPath;
		}

		int index = tmpPath.lastIndexOf(STR_PATH_EMULATED);
		// Drops the trailing segment, so "/storage/emulated" becomes "/storage".
		tmpPath = tmpPath.substring(0, index);
		Log.d(TAG, "tmpPath: " + tmpPath);

		return tmpPath;
	}

}
