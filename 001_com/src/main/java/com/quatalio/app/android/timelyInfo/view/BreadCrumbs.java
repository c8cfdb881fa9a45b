/*
 * A horizontally scrolling breadcrumb bar for file paths. A stack of visited paths holds the
 * navigation history, and its top is the current path. showNavigationPathTab runs the current path
 * through getDisplayComponent to get display labels and matching absolute paths, then addTab
 * builds one button per level, each tagged with its path and given its index as id, followed by a
 * blank filler tab. Clicking a tab pops the stack down to that index, rebuilds the tabs and
 * notifies the listener. A path must be pushed through initPathStack or goToChildDir before any
 * method that reads the top of the stack is called.
 */
package com.quatalio.app.android.timelyInfo.view;

import amigoui.widget.AmigoButton;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quatalio.app.android.timelyInfo.filemanager.FileViewInteractionHub;
import com.quatalio.app.android.timelyInfo.filemanager.R;
import com.quatalio.app.android.timelyInfo.filemanager.SecretManager;
import com.quatalio.app.android.timelyInfo.filemanager.Util;
import com.quatalio.app.android.timelyInfo.storage.DefaultStorageManager;
import com.quatalio.app.android.timelyInfo.utils.LogUtil;

import java.util.List;
import java.util.Stack;

public class BreadCrumbs extends HorizontalScrollView {
	protected static final String TAG = "FileManager_BreadCrumbs";
	
	/**
	 * Suffix that preProc strips from the end of a path before tabs are built or tagged.
	 */
	private static final String STR_PATH_EMULATED = "/emulated"; 

	/* time delay to auto scroll nav bar after adding/pushing path tab */
	private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;
	/* max length of tab text */
	private static final int TAB_TEXT_LENGTH = 10;
	
	/**
	 * Layout from breadcrumbs_layout that holds the tab buttons, followed by the blank tab.
	 */
	private LinearLayout mTabsHolderView;
	/**
	 * Index of the most recently added tab, where -1 means no tabs; it is reset to -1 whenever the
	 * tabs are rebuilt and is used as each new tab's view id, so a click maps back to a stack
	 * index.
	 */
	private int mTabsCounter = -1;
	/* tab margin to the left and right respectively */
	private int mTabMarginLeft = 8;
	private int mTabMarginRight = 0;
	/* left and right padding for selected tab button */
	private int mBtnPaddingLeft = 48;
	private int mBtnPaddingRight = 48;
	/* hold all the path text */
	private Stack<String> mPathStack;
	/* the last element of the path stack, for purpose of paddings, set a blank tab */
	private Button mBlankTab;
	/**
	 * Told after a tab click has trimmed the stack and rebuilt the tabs; it may be null.
	 */
	private OnBreadCrumbsViewClickListener mListener;
	/**
	 * Storage root read once at construction and used by getDisplayComponent, while isRootPath
	 * asks DefaultStorageManager again on every call.
	 */
	private String ROOT_PATH;

	public static interface OnBreadCrumbsViewClickListener {
		public void onBreadCrumbsViewClick();
	}

	/**
	 * All three constructors run the same four steps, and initDisplayMetrics comes last so its
	 * density-based margins and paddings replace the field defaults before any tab is added.
	 */
	public BreadCrumbs(Context context) {
		super(context);
		init();
		initview();
		initPathStack();
		initDisplayMetrics();
	}

	public BreadCrumbs(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initview();
		initPathStack();
		initDisplayMetrics();
	}

	public BreadCrumbs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initview();
		initPathStack();
		initDisplayMetrics();
	}
	
	private void init() {
		ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
		// Stretches the tab holder to at least the scroll view's width, so the blank filler tab
		// can take up the space left over.
		setFillViewport(true);
	}
	
	/**
	 * Margins and paddings are chosen by exact densityDpi: only 640, 480, 320, 240 and 160 have
	 * their own branches, and every other density falls into the last one. The negative left
	 * margins shift each tab left over the one before it, and 320, 160 and the fallback keep the
	 * default paddings of 48.
	 */
	private void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        /* tab margins and button paddings depend on the screen density */
        int densityDpi = dm.densityDpi;
        if(densityDpi == 640){
        	mTabMarginLeft = - 52; 
		     mTabMarginRight = 0;
		     mBtnPaddingLeft = 84;
			 mBtnPaddingRight = 72;
        }else if(densityDpi == 480){
        	mTabMarginLeft = - 40; 
		     mTabMarginRight = 0;
		     mBtnPaddingLeft = 69;
			 mBtnPaddingRight = 48;
        }else if(densityDpi == 320) {
	       LogUtil.i(TAG, "xhdpi");
	       mTabMarginLeft = - 30; 
	       mTabMarginRight = 0;
        }else if(densityDpi == 240) {
  	       LogUtil.i(TAG, "hdpi");
  	       mTabMarginLeft = - 20;
  	       mBtnPaddingLeft = 32;
  		   mBtnPaddingRight = 32;		   
  	       mTabMarginRight = 0;
        }else if(densityDpi == 160) {
		   LogUtil.i(TAG, "mdpi");
		   mTabMarginLeft = - 20;
		   mTabMarginRight = 0;
		}else {
  	       LogUtil.i(TAG, "ldpi");
  	       mTabMarginLeft = - 11;
  	       mTabMarginRight = 0;
        }
	}

	/**
	 * Inflates breadcrumbs_layout straight into this scroll view and keeps its tabs_holder_view;
	 * scroll bars and over-scroll are turned off.
	 */
	private void initview() {
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(getResources().getLayout(
				R.layout.breadcrumbs_layout), this);
		mTabsHolderView = (LinearLayout) rootView
				.findViewById(R.id.tabs_holder_view);
	}

	private void initPathStack() {
		mPathStack = new Stack<String>();
	}

	/**
	 * Splits an absolute path into display labels and the absolute paths the tabs open. The first
	 * matching root decides the labels: paths under a mount path get two leading entries, and
	 * paths under ROOT_PATH, the secret dir or the fallback get one.
	 */
	private FileViewInteractionHub.DisplayComponent getDisplayComponent(String path) {
		LogUtil.d(TAG, "getDisplayComponent, path: " + path);
		
		// Null input gives null, and showNavigationPathTab then adds no tabs.
		if (path == null) {
			Log.d(TAG, "getDisplayComponent: invalid param");
			return null;
		}

		String tmp = null;
		String[] sPrePath = null;
		String sPostPath = null;
		String[] sSubPath = null;

		String sAbsPath = Util.getAbsolutePath(path);
		Log.d(TAG, "getAbsolutePath: " + sAbsPath);
		// A null absolute path also ends the call with null, which leaves the bar empty.
		if (sAbsPath == null) {
			Log.d(TAG, "getDisplayComponent: get abs path fail!");
			return null;
		}

		// The three mount paths are tested in this order, so a path under more than one of them
		// matches the first.
		String sInternalRoot = DefaultStorageManager.getInstance()
				.getStorageMountPath(1);
		String sExternalRoot = DefaultStorageManager.getInstance()
				.getStorageMountPath(2);
		String sOtgRoot = DefaultStorageManager.getInstance()
				.getStorageMountPath(3);

		if ((sInternalRoot != null) && (sAbsPath.startsWith(sInternalRoot))) {
			// The labels are the root label, the storage label, then one label per folder below
			// the mount path.
			tmp = getContext().getString(R.string.root_view) + "/"
					+ getContext().getString(R.string.storage_internal)
					+ sAbsPath.substring(sInternalRoot.length());

			sPrePath = new String[2];
			// set sPrePath[0] if sInternalRoot contains more than 2 levels.
			String[] paths = sInternalRoot.split("/");
			if (paths != null && paths.length > 2) {
				// For '/storage/emulated/0' the split has four parts and the last is '0'; indexOf
				// finds it at 18, and the substring up to 17 gives '/storage/emulated'. A root
				// with fewer than three split parts, such as '/sdcard', gets '/' instead.
				int index = sInternalRoot.indexOf(paths[paths.length - 1]);
				if (index > 1) {
					sPrePath[0] = sInternalRoot.substring(0, index - 1);
					Log.d(TAG, "getAbsolutePath sPrePath[0]: " + sPrePath[0]);
				} else {
					sPrePath[0] = "/";
				}
			} else {
				sPrePath[0] = "/";
			}
			// The two leading entries pair with the first two labels: the root label opens the
			// storage's parent directory, and the storage label opens the storage root itself.
			sPrePath[1] = sInternalRoot;
			Log.d(TAG, "getAbsolutePath sPrePath[1]: " + sPrePath[1]);
			sPostPath = sAbsPath.substring(sInternalRoot.length());
			Log.d(TAG, "getAbsolutePath sPostPath: " + sPostPath);
		} else if ((sExternalRoot != null) && (sAbsPath.startsWith((sExternalRoot)))) {
			tmp = getContext().getString(R.string.root_view) + "/"
					+ getContext().getString(R.string.storage_external)
					+ sAbsPath.substring(sExternalRoot.length());

			sPrePath = new String[2];
			// set sPrePath[0] if sExternalRoot contains more than 2 levels.
			String[] paths = sExternalRoot.split("/");
			if (paths != null && paths.length > 2) {
				int index = sExternalRoot.indexOf(paths[paths.length - 1]);
				if (index > 1) {
					sPrePath[0] = sExternalRoot.substring(0, index - 1);
				} else {
					sPrePath[0] = "/";
				}
			} else {
				sPrePath[0] = "/";
			}

			sPrePath[1] = sExternalRoot;
			sPostPath = sAbsPath.substring(sExternalRoot.length());
		} else if ((sOtgRoot != null) && (sAbsPath.startsWith((sOtgRoot)))) {
			tmp = getContext().getString(R.string.root_view) + "/"
					+ getContext().getString(R.string.storage_otg)
					+ sAbsPath.substring(sOtgRoot.length());

			sPrePath = new String[2];
			// set sPrePath[0] if sOtgRoot contains more than 2 levels.
			String[] paths = sOtgRoot.split("/");
			if (paths != null && paths.length > 2) {;
				int index = sOtgRoot.indexOf(paths[paths.length - 1]);
				if (index > 1) {
					sPrePath[0] = sOtgRoot.substring(0, index - 1);
				} else {
					sPrePath[0] = "/";
				}
			} else {
				sPrePath[0] = "/";
			}
			
			sPrePath[1] = sOtgRoot;
			sPostPath = sAbsPath.substring(sOtgRoot.length());
		} else if ((ROOT_PATH != null) && (sAbsPath.startsWith(ROOT_PATH))) {
			tmp = getContext().getString(R.string.root_view)
					+ sAbsPath.substring(ROOT_PATH.length());
			sPrePath = new String[1];
			sPrePath[0] = ROOT_PATH;
			sPostPath = sAbsPath.substring(sPrePath[0].length());
		} else if (sAbsPath.startsWith(SecretManager.SECRET_DIR)) {
			tmp = getContext().getString(R.string.root_view)
					+ sAbsPath
							.substring(SecretManager.SECRET_DIR.length());
			sPrePath = new String[1];
			sPrePath[0] = SecretManager.SECRET_DIR;
			sPostPath = sAbsPath.substring(SecretManager.SECRET_DIR.length());
		} else {
			tmp = getContext().getString(R.string.root_view)
					+ sAbsPath.substring(DefaultStorageManager.getInstance().getRootPathLength(sAbsPath));
			List<String> rootPathList = DefaultStorageManager.getInstance()
					.getRootPathList();
			sPrePath = new String[1];
			sPrePath[0] = "/";
			for (int i = 0; i < rootPathList.size(); ++i) {
				String root = rootPathList.get(i);
				if (sAbsPath.startsWith(root)) {
					sPrePath[0] = root;
					sPostPath = sAbsPath.substring(sPrePath[0].length());
					break;
				}
			}
		}
		
		Log.d(TAG, "tmp: " + tmp);
		String[] sDisplayPath = null;
		if (tmp != null) {
			sDisplayPath = tmp.split("/");
		}

		if (sPostPath != null) {
			sSubPath = sPostPath.split("/");
		}

		int iSubNum = 0;
		if (sSubPath != null) {
			iSubNum = sSubPath.length;
			if (iSubNum > 0) {
				// A post path starting with '/' splits with an empty first element, which is not
				// counted as a level.
				if ("".equals(sSubPath[0]) || "/".equals(sSubPath[0])) {
					--iSubNum;
				}
			}
		}

		// One slot per leading entry plus one per counted sub-level; for example, two leading
		// entries and two levels give four.
		int totaleNum = sPrePath.length;
		if (iSubNum > 0) {
			totaleNum += iSubNum;
		}

		// mDisplayTexts and mCorrdPaths are separate arrays whose lengths can differ, so
		// showNavigationPathTab pairs them only up to the shorter one.
		FileViewInteractionHub.DisplayComponent display = new FileViewInteractionHub.DisplayComponent();
		display.mDisplayTexts = sDisplayPath;
		display.mCorrdPaths = new String[totaleNum];
		for (int i = 0; i < sPrePath.length; ++i) {
			Log.d(TAG, "sPrePath[i]: " + sPrePath[i]);
			display.mCorrdPaths[i] = sPrePath[i];
		}

		if (iSubNum > 0) {
			Log.d(TAG, "iSubNum > 0 ");
			int index = sPrePath.length;
			for (int i = 0; i < iSubNum; ++i) {
				if ("".equals(sSubPath[i]) || "/".equals(sSubPath[i])) {
					continue;
				}

				display.mCorrdPaths[index] = display.mCorrdPaths[index - 1]
						+ "/" + sSubPath[i];
				++index;
			}
		}

		return display;
	}

	/**
	 * Drops a trailing STR_PATH_EMULATED, so '/storage/emulated' becomes '/storage'; null and all
	 * other paths come back unchanged.
	 */
	private String preProc(String path) {
		Log.d(TAG, "path: " + path);
		String tmpPath = path;
		if (tmpPath != null && tmpPath.endsWith(STR_PATH_EMULATED)) {
			tmpPath = path.substring(0, path.lastIndexOf(STR_PATH_EMULATED));
			Log.d(TAG, "tmpPath: " + tmpPath);
		}

		return tmpPath;
	}

	/**
	 * The first tab (counter 0) gets both default paddings, and every later tab uses
	 * mBtnPaddingRight on both sides; the text is only logged.
	 */
	private void setBtnPadding(String text, AmigoButton amigoBtn) {
		LogUtil.d(TAG, "text: " + text + ", mTabsCounter: " + mTabsCounter);
		if (mTabsCounter == 0) {
			amigoBtn.setPadding(mBtnPaddingLeft, 0, mBtnPaddingRight, 0);
		} else {
			amigoBtn.setPadding(mBtnPaddingRight, 0, mBtnPaddingRight, 0);
		}

	}
	
	/**
	 * Appends one tab and keeps the single blank filler tab last: the filler is created on first
	 * use, otherwise detached, and then re-added after the new tab.
	 */
	private void addTab(String text, String path) {
		Log.d(TAG, "addTab, text: " + text + ", path: " + path);
		
		// The tag is the preProc'd path, and a click compares it with the current path.
		String tabTag = preProc(path);

		// Incremented before the button is made, so the first tab gets id 0 and setBtnPadding sees
		// the index of the tab being added.
		mTabsCounter++;

		/* create a blank tab which fill the rest space of the holder layout */
		if (mBlankTab == null) {
			mBlankTab = new Button(getContext());
			mBlankTab.setBackgroundResource(R.drawable.fm_blank_tab_light);
			/* disable the state list animation of the blank tab */
			mBlankTab.setStateListAnimator(null);
		} else {
			mTabsHolderView.removeView(mBlankTab);
		}

		/* create new tab */
		AmigoButton newTab = new AmigoButton(getContext());
		/* set id of new tab to [mTabsCounter] */
		newTab.setId(mTabsCounter);
		newTab.setTextSize(16f);
		newTab.setBackgroundResource(R.drawable.custom_tab_light);
		/* disable the state list animation of the new tab */
		newTab.setStateListAnimator(null);
		/* show at most TAB_TEXT_LENGTH characters of the tab text */
		if (text.length() <= TAB_TEXT_LENGTH) {
			newTab.setText(text);
		} else {
			newTab.setText(text.substring(0, TAB_TEXT_LENGTH));
		}
		/* set tab layout width and height */
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		/* set left margin */
		btnLayoutParams.setMargins(mTabMarginLeft, 0, 0, 0);
		newTab.setLayoutParams(btnLayoutParams);
		setBtnPadding(text, newTab);
		newTab.setOnClickListener(navigationBtnClick);
		/* tag for get path */
		newTab.setTag(tabTag);
		mTabsHolderView.addView(newTab);
		
		Log.d(TAG, "tab button tag set: " + tabTag + ", button: " + newTab.toString());

		/* show blank tab, set layout width and height */
		LinearLayout.LayoutParams blankLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		/* set left and right margin */
		blankLayoutParams.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);
		mBlankTab.setLayoutParams(blankLayoutParams);
		mTabsHolderView.addView(mBlankTab);

		/* automatic scroll to the right end of the tabs */
		postDelayed(new Runnable() {
			public void run() {
				fullScroll(View.FOCUS_RIGHT);
			}
		}, NAV_BAR_AUTO_SCROLL_DELAY);
	}
	
	/**
	 * push the current path onto the path stack.
	 * */
	public void initPathStack(String curPath) {
		// Pushes without clearing the stack, so it acts like goToChildDir and the pushed path
		// becomes the current path.
		mPathStack.push(curPath);
	}
	
	/**
	 * show navigation according to the current path.
	 * */
	public void showNavigationPathTab() {
		// With an empty stack curPath is null, getDisplayComponent then returns null, and the bar
		// is left empty.
		String curPath = getCurrentPath();
		Log.d(TAG, "showNavigationPathTab-current path: " + curPath);
		showNavigationPathTab(curPath);
	}

	public void showNavigationPathTab(String path) {
		Log.d(TAG, "showNavigationPathTab, path: " + path);
		
		String tmpPath = preProc(path);
		
		/* remove all the former tabs and reset the tab counter */
		mTabsHolderView.removeViews(0, mTabsHolderView.getChildCount());
		mTabsCounter = -1;
		FileViewInteractionHub.DisplayComponent display = getDisplayComponent(tmpPath);
		if(display != null && display.mDisplayTexts != null && display.mCorrdPaths != null) {
			// Tabs are made only for indexes present in both arrays.
			int minLength = display.mDisplayTexts.length >
							display.mCorrdPaths.length ?
							display.mCorrdPaths.length : display.mDisplayTexts.length;
			for (int i = 0; i < minLength; i++) {
				/* add tab for each text and related path */
				addTab(display.mDisplayTexts[i], display.mCorrdPaths[i]);
			}
		}
	}
	
	/**
	 * update contents of the path stack according to the current clicked button's id.
	 * */
	public void updatePathStack(int id) {
		// Pops until the stack holds id + 1 entries, so the entry at index id becomes the top; for
		// example, size 5 with id 2 pops twice. An id at or above the top index pops nothing.
		int curPathId = mPathStack.size() - 1;
		for (int i = curPathId; i > id; i--) {
			mPathStack.pop();
		}
	}
	
	/**
	 * Pops the current path and returns the new top. An empty stack, or one holding a single
	 * entry, ends in a logged exception and null; in the single-entry case the stack is left
	 * empty.
	 */
	public String goToParentDir() {
		String currentPath = null;
		try {
			/* remove current path */
			mPathStack.pop();
			currentPath = mPathStack.peek();
			Log.d(TAG, "goToChildDir-current path: " + currentPath);
		} catch (Exception e) {
			Log.e(TAG, "go to parent dir exception.", e);
		}
		
		return currentPath;
	}

	public void goToChildDir(String dir) {
		// Pushes dir as given, with no check against the current top.
		mPathStack.push(dir);
	}
	
	/**
	 * on tab click: trim the path stack, rebuild the tabs
	 * and notify the listener.
	 */
	private OnClickListener navigationBtnClick = new OnClickListener() {
		public void onClick(View v) {
			/*
			 * id of each tab button is set to the count of created tabs, 
			 * which maps to the indexes of the path stack.
			 * e.g. id=0, stack index=0, first tab;  
			 * id=1, stack index=1, second tab.
			 */
			int id = v.getId();
			String path = (String) v.getTag();
			Log.d(TAG, "navigationBtnClick, id: " + id + ", path: " + path
					+ " ,mTabScounter = " + mTabsCounter);
			Log.d(TAG, "getCurrentPath():" + getCurrentPath() + "==");
			// When the current path starts with '/category', a click on the second tab (id 1) does
			// nothing; every other tab goes on.
			if (!getCurrentPath().startsWith("/category") || id != 1) {
				// Clicking the current path's tab, or a tab with no path, changes nothing;
				// otherwise the stack is trimmed to the clicked index, the tabs are rebuilt from
				// the new top, and only then is the listener told.
				if (getCurrentPath().equals(path) || path == null) {
					Log.d(TAG, "click current path position, will not update.");
				} else {
					updatePathStack(id);
					pathStackInfo();
					/* delete corresponding former tabs */
					showNavigationPathTab();
					pathStackInfo();
					if (mListener != null) {
						mListener.onBreadCrumbsViewClick();
					}
					pathStackInfo();
				}
			} else {
				Log.d(TAG, "category navigation.");
			}
		}
	};
	
	public boolean isRootPath() {
		// Needs a non-empty stack, since peek throws EmptyStackException here; the root is fetched
		// fresh instead of using the cached ROOT_PATH.
		String topItem = mPathStack.peek();
		Log.d(TAG, "top item: " + topItem);
		if (DefaultStorageManager.getInstance().getROOT_PATH().equals(topItem)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isPrivateRootPath() {
		// Needs a non-empty stack, as in isRootPath.
		String topItem = mPathStack.peek();
		Log.d(TAG, "isPrivateRootPath-top item: " + topItem);
		if (SecretManager.SECRET_DIR.equals(topItem)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * get the current path.
	 */
	public String getCurrentPath() {
		String curPath = null;
		try {
			// An empty stack makes peek throw, which is caught here, so the method returns null
			// instead.
			curPath = mPathStack.peek();
		} catch (Exception e) {
			Log.e(TAG, "get current path exception.", e);
		}
		
		return curPath;
	}
	
	/**
	 * show stack info.
	 * */
	public void pathStackInfo() {
		Log.d(TAG, "path stack info: " + mPathStack.toString());
	}
	
	public void setOnBreadCrumbsViewClickListener(OnBreadCrumbsViewClickListener listener) {
		this.mListener  = listener;
	}
	
	public void showNavigationAccordingToString(String filePath){
		// Builds tabs straight from the segments of filePath, bypassing the stack and
		// getDisplayComponent. Each tab is tagged with an empty path, and a leading '/' gives a
		// first tab with empty text.
		mTabsHolderView.removeViews(0, mTabsHolderView.getChildCount());
		mTabsCounter = -1;
		String[] tabs = filePath.split("/");
		Log.d(TAG, "tabs.length " + tabs.length);
		for (int i = 0; i < tabs.length; i++) {
			Log.d(TAG, "tabs[]"+ tabs[i]);
			addTab(tabs[i], "");
		}
	}
}
