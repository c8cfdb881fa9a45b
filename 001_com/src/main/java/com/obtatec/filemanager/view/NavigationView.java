/*
 * Draws a row of breadcrumb tabs for the current directory and keeps a stack of visited directory
 * paths. Callers push paths with initPathStack or goToChildDir and call showNavigationPathTab,
 * which clears the row and rebuilds it. getDisplayComponent splits the path into tab labels and
 * matching cumulative paths, and addTab creates one button per pair. Clicking a tab pops the stack
 * back to that tab's depth, redraws, then notifies the listener. The tab id doubles as a stack
 * index, so tabs and stack entries must stay aligned from the root.
 */
package com.obtatec.filemanager.view;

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

import com.obtatec.filemanager.FileViewInteractionHub;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.LogUtil;

import java.util.List;
import java.util.Stack;

public class NavigationView {
    private static final String TAG = "FileManager_NavigationView";

    /**
     * A trailing segment with this text is cut off by preProc before tabs are built.
     */
    private static final String STR_PATH_EMULATED = "/emulated";
    private Context mContext;

    private String ROOT_PATH;
    /**
     * Index i holds the directory shown by tab id i, with the current directory on top.
     */
    private Stack<String> mPathStack;

    private HorizontalScrollView mNavigationScrollView;
    private LinearLayout mTabsHolderView;
    private static final int TAB_TEXT_LENGTH = 10;
    private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;

    /**
     * Reset to -1 before each rebuild, so the first tab added gets id 0.
     */
    private int mTabsCounter = -1;
    private int mTabMarginLeft = 8;
    private int mTabMarginRight = 0;
    private int mBtnPaddingLeft=48;
    private int mBtnPaddingRight=48;

    /**
     * Created once and reused as a filler kept after the last tab.
     */
    private Button mBlankTab;

    private OnNavigationViewClickListener mListener;

    public static interface OnNavigationViewClickListener {
        public void onNavigationViewClick();
    }

    /**
     * init must run first because initView and initDisplayMetrics read mContext;
     * initDisplayMetrics then overwrites the margin and padding defaults.
     */
    public NavigationView(Context context, OnNavigationViewClickListener listener) {
        init(context, listener);
        initView();
        initPathStack();
        initDisplayMetrics();
    }

    private void addTab(String tabTitle, String path) {
        Log.d(TAG, "addTab, text: " + tabTitle + ", path: " + path);
        path = preProc(path);
        // The incremented counter becomes the button id, which the click handler later passes to
        // updatePathStack as the stack index to keep.
        mTabsCounter++;
        if (mBlankTab == null) {
            mBlankTab = new Button(mContext);
            mBlankTab.setBackgroundResource(R.drawable.fm_blank_tab_light);
            mBlankTab.setStateListAnimator(null);
        } else {
            mTabsHolderView.removeView(mBlankTab);
        }
        AmigoButton tabBtn = new AmigoButton(mContext);
        tabBtn.setId(mTabsCounter);
        tabBtn.setTextSize(16);
        tabBtn.setBackgroundResource(R.drawable.custom_tab_light);
        tabBtn.setStateListAnimator(null);
        // Labels are cut to TAB_TEXT_LENGTH characters, so a 14-character name shows only its
        // first 10.
        if (tabTitle.length() <= TAB_TEXT_LENGTH) {
            tabBtn.setText(tabTitle);
        } else {
            tabBtn.setText(tabTitle.substring(0, TAB_TEXT_LENGTH));
        }

        LinearLayout.LayoutParams married = new LinearLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // The left margin is negative on most densities, so each tab overlaps the one before it.
        married.setMargins(mTabMarginLeft, 0, 0, 0);
        tabBtn.setLayoutParams(married);

        setBtnPadding(tabTitle, tabBtn);
        tabBtn.setOnClickListener(navigationBtnClick);
        // The tag carries the tab's target directory; a null tag makes the click handler ignore
        // the tab.
        tabBtn.setTag(path);
        mTabsHolderView.addView(tabBtn);
        Log.d(TAG, "tab button tag set: " + path + ", button: " + tabBtn.toString());
        married = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // MATCH_PARENT width lets the filler take whatever space is left after the tabs.
        married.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);
        mBlankTab.setLayoutParams(married);
        mTabsHolderView.addView(mBlankTab);
        // The scroll is delayed so it runs after the new buttons are laid out, keeping the newest
        // tab in view.
        mNavigationScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mNavigationScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }

        }, NAV_BAR_AUTO_SCROLL_DELAY);
    }

    /**
     * Builds the tab texts and the matching directory paths for the given path.
     */
    private FileViewInteractionHub.DisplayComponent getDisplayComponent(String filePath) {
        LogUtil.d(TAG, "getDisplayComponent, path: " + filePath);
        if (filePath == null) {
            Log.d(TAG, "getDisplayComponent: invalid param");
            return null;
        }
        // The path is matched against the internal, external and OTG mount roots in that order,
        // then ROOT_PATH, then the storage manager's root list. A mount root becomes two labels
        // (root text plus storage name) and two paths (its parent and itself); the other cases
        // give a single root entry.
        String path = Util.getAbsolutePath(filePath);
        if (path == null) {
            Log.d(TAG, "getDisplayComponent: get abs path fail!");
            return null;
        }
        String sdRootPath = DefaultStorageManager.getInstance().getStorageMountPath(1);
        String usbRootPath = DefaultStorageManager.getInstance().getStorageMountPath(2);
        String otgRootText = DefaultStorageManager.getInstance().getStorageMountPath(3);
        FileViewInteractionHub.DisplayComponent compt = new FileViewInteractionHub.DisplayComponent();
        String displayPath = null;
        String[] corrdPath = null;
        // Example: with an internal mount "/mnt/sdcard" and path "/mnt/sdcard/Music", the labels
        // become root text, internal text and "Music", the paths start with "/mnt" and
        // "/mnt/sdcard", and path is left as "/Music".
        if (sdRootPath != null && path.startsWith(sdRootPath)) {
            displayPath = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_internal);
            displayPath += path.substring(sdRootPath.length());
            corrdPath = new String[2];
            String[] tempSplit = sdRootPath.split("/");
            // The mount's parent is everything before the separator that precedes its last
            // segment; a root with at most one segment, such as "/sdcard", falls back to "/".
            if (tempSplit != null && tempSplit.length > 2) {
                String lastParm = tempSplit[tempSplit.length - 1];
                int lastParmIndex = sdRootPath.indexOf(lastParm);
                if (lastParmIndex > 1) {
                    corrdPath[0] = sdRootPath.substring(0, lastParmIndex - 1);
                } else {
                    corrdPath[0] = "/";
                }
            } else {
                corrdPath[0] = "/";
            }
            corrdPath[1] = sdRootPath;
            path = path.substring(sdRootPath.length());
        } else if (usbRootPath != null && path.startsWith(usbRootPath)) {
            displayPath = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_external);
            displayPath += path.substring(usbRootPath.length());
            corrdPath = new String[2];
            String[] tempSplit = usbRootPath.split("/");
            if (tempSplit != null && tempSplit.length > 2) {
                String lastParm = tempSplit[tempSplit.length - 1];
                int lastParmIndex = usbRootPath.indexOf(lastParm);
                if (lastParmIndex > 1) {
                    corrdPath[0] = usbRootPath.substring(0, lastParmIndex - 1);
                } else {
                    corrdPath[0] = "/";
                }
            } else {
                corrdPath[0] = "/";
            }
            corrdPath[1] = usbRootPath;
            path = path.substring(usbRootPath.length());
        } else if (otgRootText != null && path.startsWith(otgRootText)) {
            displayPath = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_otg);
            displayPath += path.substring(otgRootText.length());
            corrdPath = new String[2];
            String[] tempSplit = otgRootText.split("/");
            if (tempSplit != null && tempSplit.length > 2) {
                String lastParm = tempSplit[tempSplit.length - 1];
                int lastParmIndex = otgRootText.indexOf(lastParm);
                if (lastParmIndex > 1) {
                    corrdPath[0] = otgRootText.substring(0, lastParmIndex - 1);
                } else {
                    corrdPath[0] = "/";
                }
            } else {
                corrdPath[0] = "/";
            }
            corrdPath[1] = otgRootText;
            path = path.substring(otgRootText.length());
        } else if (ROOT_PATH != null && path.startsWith(ROOT_PATH)) {
            displayPath = mContext.getString(R.string.root_view)
                    + path.substring(ROOT_PATH.length());
            corrdPath = new String[1];
            corrdPath[0] = ROOT_PATH;
            path = path.substring(corrdPath[0].length());
        } else {
            // When no root in the list prefixes the path, corrdPath stays "/" and path becomes
            // null, so only the root entry is produced.
            int rootPathLength = DefaultStorageManager.getInstance().getRootPathLength(path);
            displayPath = mContext.getString(R.string.root_view) + path.substring(rootPathLength);
            List<String> rootPathList = DefaultStorageManager.getInstance().getRootPathList();
            corrdPath = new String[1];
            corrdPath[0] = "/";
            String remainPath = null;
            for (int i = 0; i < rootPathList.size(); i++) {
                String rootPath = rootPathList.get(i);
                if (path.startsWith(rootPath)) {
                    corrdPath[0] = rootPath;
                    remainPath = path.substring(rootPath.length());
                    break;
                }
            }
            path = remainPath;
        }

        if (displayPath != null) {
            // Each "/" in displayPath starts a new label, so the root and storage strings form one
            // label each only if they contain no slash.
            compt.mDisplayTexts = displayPath.split("/");
        }
        String[] tmpPaths = null;
        if (path != null) {
            tmpPaths = path.split("/");
        }
        // A leading empty segment from the remainder's first "/" is not counted, so "/Music"
        // counts as one extra entry.
        int secondPartlen = 0;
        if (tmpPaths != null) {
            secondPartlen = tmpPaths.length;
            if (secondPartlen > 0
                    && ("".equals(tmpPaths[0]) || "/".equals(tmpPaths[0]))) {
                secondPartlen--;
            }
        }
        if (secondPartlen > 0) {
            compt.mCorrdPaths = new String[secondPartlen + corrdPath.length];
        } else {
            compt.mCorrdPaths = new String[corrdPath.length];
        }
        // The root entries are copied first, so every later entry can extend the one before it.
        for (int i = 0; i < corrdPath.length; i++) {
            compt.mCorrdPaths[i] = corrdPath[i];
        }
        if (secondPartlen > 0) {
            int stIndex = corrdPath.length;
            for (int i = 0; i < secondPartlen; i++) {
                if ("".equals(tmpPaths[i]) || "/".equals(tmpPaths[i])) {
                    continue;
                }
                // Each added entry is the previous cumulative path plus one segment, e.g.
                // "/mnt/sdcard" becomes "/mnt/sdcard/Music".
                compt.mCorrdPaths[stIndex] = compt.mCorrdPaths[stIndex - 1] + "/" + tmpPaths[i];
                stIndex++;
            }
        }
        return compt;
    }

    private void init(Context context, OnNavigationViewClickListener listener) {
        mContext = context;
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
        mListener = listener;
    }

    /**
     * Density values are compared for exact equality; any other value, including in-between
     * densities, takes the final branch with a -11 left margin.
     */
    private void initDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager w = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getMetrics(dm);

        int dpi = dm.densityDpi;
        if (dpi == DisplayMetrics.DENSITY_XXXHIGH) {
            mTabMarginLeft = -52;
            mTabMarginRight = 0;
            // Only the two highest densities change the padding of both sides; xhdpi, mdpi and the
            // final branch keep the 48 defaults.
            mBtnPaddingLeft = 84;
            mBtnPaddingRight = 72;
        } else if (dpi == DisplayMetrics.DENSITY_XXHIGH) {
            mTabMarginLeft = -40;
            mTabMarginRight = 0;
            mBtnPaddingLeft = 69;
            mBtnPaddingRight = 48;
        } else if (dpi == DisplayMetrics.DENSITY_XHIGH) {
            LogUtil.i(TAG, "xhdpi");
            mTabMarginLeft = -30;
            mTabMarginRight = 0;
        } else if (dpi == DisplayMetrics.DENSITY_HIGH) {
            LogUtil.i(TAG, "hdpi");
            mTabMarginLeft = -20;
            mBtnPaddingLeft = 32;
            mBtnPaddingRight = 32;
            mTabMarginRight = 0;
        } else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
            LogUtil.i(TAG, "mdpi");
            mTabMarginLeft = -20;
            mTabMarginRight = 0;
        } else {
            LogUtil.i(TAG, "ldpi");
            mTabMarginLeft = -11;
            mTabMarginRight = 0;
        }
    }

    private void initPathStack() {
        mPathStack = new Stack<String>();
    }

    private void initView() {
        // The context must be an AmigoActivity whose layout holds both views, otherwise the cast
        // or the lookups fail.
        mNavigationScrollView = (HorizontalScrollView) ((AmigoActivity) mContext)
                .findViewById(R.id.navigation_scroll_view);
        // hide the scroll bars
        mNavigationScrollView.setVerticalScrollBarEnabled(false);
        mNavigationScrollView.setHorizontalScrollBarEnabled(false);
        mNavigationScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mTabsHolderView = (LinearLayout) ((AmigoActivity) mContext)
                .findViewById(R.id.tabs_holder_view);
    }

    private String preProc(String path) {
        Log.d(TAG, "path: " + path);
        // Example: "/storage/emulated" becomes "/storage"; other paths, and null, pass through
        // unchanged.
        if (path != null && path.endsWith(STR_PATH_EMULATED)) {
            path = path.substring(0,  path.lastIndexOf(STR_PATH_EMULATED));
            Log.d(TAG, "tmpPath: " + path);
        }
        return path;
    }

    /**
     * Sets the left and right padding of a tab button. The first tab uses
     * mBtnPaddingLeft on its left side, all others use mBtnPaddingRight
     * on both sides.
     */
    private void setBtnPadding(String text, AmigoButton btn) { 
        LogUtil.d(TAG, "text: " + text + ", mTabsCounter: " + mTabsCounter);
        // mTabsCounter already holds the new button's id here, so 0 means the first tab of the
        // row.
        if (mTabsCounter == 0) {
            btn.setPadding(mBtnPaddingLeft, 0, mBtnPaddingRight, 0);
        } else {
            btn.setPadding(mBtnPaddingRight, 0, mBtnPaddingRight, 0);
        }
    }

    /**
     * Returns null instead of throwing when the stack is empty.
     */
    public String getCurrentPath() {
        String path = null;
        try {
            path = mPathStack.peek();
        } catch (Exception e) {
            Log.e(TAG, "get current path exception.", e);
        }
        return path;
    }

    public void goToChildDir(String path) {
        mPathStack.push(path);
    }

    /**
     * The top entry is discarded and the new top returned; with only one entry left the stack ends
     * up empty and null is returned.
     */
    public String goToParentDir() {
        String parentDir = null;
        try {
            mPathStack.pop();
            parentDir = mPathStack.peek();
            Log.d(TAG, "current path: " + parentDir);
        } catch (Exception e) {
            Log.e(TAG, "go to parent dir exception.", e);
        }
        return parentDir;
    }

    /**
     * True when the top entry equals the storage manager's root path, and also when the stack is
     * empty.
     */
    public boolean isRootPath() {
        boolean needBack = false;
        String path = null;
        try {
            path = mPathStack.peek();
        } catch (Exception e) {
            Log.e(TAG, "mPathStack.peek() exception.", e);
            needBack = true;
        }
        Log.d(TAG, "top item: " + path);
        if (DefaultStorageManager.getInstance().getROOT_PATH().equals(path)) {
            return true;
        }
        Log.d(TAG, "isRootPath: " + needBack);
        return needBack;
    }

    public void pathStackInfo() {
        Log.d(TAG, "path stack info: " + mPathStack.toString());
    }

    public void showNavigationPathTab() {
        String curPath = getCurrentPath();
        Log.d(TAG, "current path: " + curPath);
        showNavigationPathTab(curPath);
    }

    private View.OnClickListener navigationBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String path = (String) v.getTag();
            Log.d(TAG, "navigationBtnClick, id: " + id + ", path: " + path + " ,mTabScounter = " + mTabsCounter);
            String curPath = getCurrentPath();
            // Clicks on the tab of the current directory, on a tab with no path, or with an empty
            // stack change nothing.
            if (curPath == null || curPath.equals(path) || path == null) {
                Log.d(TAG, "click current path position, will not update.");
                return;
            }
            // The stack is cut before redrawing so showNavigationPathTab reads the clicked
            // directory as the current one.
            updatePathStack(id);
            pathStackInfo();
            showNavigationPathTab();
            pathStackInfo();
            // The listener runs last, by which time getCurrentPath already returns the chosen
            // directory.
            if (mListener != null) {
                mListener.onNavigationViewClick();
            }
            pathStackInfo();
        }
    };

    /**
     * Pops until the stack holds id + 1 entries; for example a stack of 5 and id 2 pops twice,
     * leaving indexes 0 to 2.
     */
    public void updatePathStack(int id) {
        int currentSize = mPathStack.size() - 1;
        for (int idx = currentSize; idx > id; idx--) {
            mPathStack.pop();
        }
    }

    /**
     * Pushes the same way goToChildDir does; the stack is expected to start from the root so
     * indexes match tab ids.
     */
    public void initPathStack(String path) {
        mPathStack.push(path);
    }

    public void showNavigationPathTab(String path) {
        Log.d(TAG, "showNavigationPathTab, path: " + path);
        path = preProc(path);
        int childCount = mTabsHolderView.getChildCount();
        // All children are removed, including the filler, which addTab adds back after the first
        // new tab.
        mTabsHolderView.removeViews(0, childCount);
        mTabsCounter = -1;
        FileViewInteractionHub.DisplayComponent compt = getDisplayComponent(path);
        if (compt != null && compt.mCorrdPaths != null && compt.mDisplayTexts != null) {
            int mDisplayTextsLength = compt.mDisplayTexts.length;
            Log.e("navtabdebug" , " compt.mDisplayTexts.length:"+compt.mDisplayTexts.length);
            // The number of tabs is the smaller of the label and path counts, so a label without a
            // matching path gets no tab.
            for (int i = 0; i < (mDisplayTextsLength > compt.mCorrdPaths.length ? compt.mCorrdPaths.length
                    : mDisplayTextsLength); i++) {
                addTab(compt.mDisplayTexts[i], compt.mCorrdPaths[i]);
            }
        }
    }
}
