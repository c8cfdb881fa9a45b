/*
 * A horizontally scrolling breadcrumb bar that keeps a stack of directory paths and draws one
 * button per level of the current path. Callers seed the stack with initPathStack(String) and move
 * with goToChildDir and goToParentDir. They then call showNavigationPathTab, which clears the
 * holder and asks getDisplayComponent for parallel arrays of labels and absolute paths. addTab
 * turns each pair into a button whose id is its index and whose tag is its path, keeps one blank
 * filler button last, and scrolls to the right end. Clicking a tab pops the stack back to that
 * tab's index, redraws the bar and notifies the listener.
 */
package com.obtatec.filemanager.view;

import amigoui.widget.AmigoButton;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obtatec.filemanager.FileViewInteractionHub;
import com.obtatec.filemanager.R;
import com.obtatec.filemanager.SecretManager;
import com.obtatec.filemanager.Util;
import com.obtatec.filemanager.storage.DefaultStorageManager;
import com.obtatec.filemanager.utils.LogUtil;

import java.util.List;
import java.util.Stack;

public class BreadCrumbs extends HorizontalScrollView {
    protected static final String TAG = "FileManager_BreadCrumbs";
    /**
     * preProc strips this segment when it ends a path.
     */
    private static final String STR_PATH_EMULATED = "/emulated";
    /**
     * Longer labels are cut to their first 10 characters, e.g. "VeryLongFolderName" (18 chars)
     * shows as "VeryLongFo".
     */
    private static final int TAB_TEXT_LENGTH = 10;
    /**
     * Filled once in init from DefaultStorageManager; getDisplayComponent checks it as the fourth
     * prefix, after the three storage mount paths.
     */
    private String ROOT_PATH;

    /**
     * Milliseconds to wait before scrolling to the right end, so the scroll runs after the newly
     * added tabs have had a chance to be laid out.
     */
    private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;

    /**
     * Index of the last tab added, -1 when none; it becomes the button id, which the click handler
     * uses as a stack index, and is reset to -1 whenever the bar is rebuilt.
     */
    private int mTabsCounter = -1;

    private LinearLayout mTabsHolderView;

    /**
     * One filler button created on first use and reused; addTab moves it behind each new tab, and
     * its MATCH_PARENT width takes up the remaining row space.
     */
    private Button mBlankTab;

    /**
     * The margin and padding defaults are overwritten per screen density in initDisplayMetrics;
     * the negative margins there make each tab overlap its left neighbour.
     */
    private int mTabMarginLeft = 8;

    private int mTabMarginRight = 0;

    private int mBtnPaddingLeft = 48;

    private int mBtnPaddingRight = 48;

    /**
     * Bottom entry is the path passed to initPathStack(String) and top is the current directory;
     * the click handler treats tab id i as stack index i.
     */
    private Stack<String> mPathStack;

    private OnBreadCrumbsViewClickListener mListener;

    public interface OnBreadCrumbsViewClickListener {
        void onBreadCrumbsViewClick();
    }

    private void addTab(String tabName, String tagPath) {
        Log.d(TAG, "addTab, text: " + tabName + ", path: " + tagPath);
        // The stored tag has any trailing "/emulated" removed.
        String path = preProc(tagPath);
        mTabsCounter++;
        // The filler is taken out so it can be added back after the new tab, keeping it the last
        // child.
        if (mBlankTab == null) {
            mBlankTab = new Button(getContext());
            mBlankTab.setBackgroundResource(R.drawable.fm_blank_tab_light);
            mBlankTab.setStateListAnimator(null);
        } else {
            mTabsHolderView.removeView(mBlankTab);
        }
        AmigoButton tabButton = new AmigoButton(getContext());
        tabButton.setId(mTabsCounter);
        tabButton.setTextSize(16f);
        tabButton.setBackgroundResource(R.drawable.custom_tab_light);
        tabButton.setStateListAnimator(null);
        // Truncation only changes the label; the padding below is still chosen from the tab's
        // position.
        if (tabName.length() <= TAB_TEXT_LENGTH) {
            tabButton.setText(tabName);
        } else {
            tabButton.setText(tabName.substring(0, TAB_TEXT_LENGTH));
        }
        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                marginLayoutParams);
        // Only a left margin is set on tabs, so the density-specific negative value is what
        // overlaps adjacent tabs.
        layoutParams.setMargins(mTabMarginLeft, 0, 0, 0);
        tabButton.setLayoutParams(layoutParams);
        // setBtnPadding reads mTabsCounter, so it must run after the increment above for the first
        // tab to be recognised as index 0.
        setBtnPadding(tabName, tabButton);
        tabButton.setOnClickListener(navigationBtnClick);
        // The click handler compares this tag with the top of the stack to decide whether to
        // navigate.
        tabButton.setTag(path);
        mTabsHolderView.addView(tabButton);
        Log.d(TAG, "tab button tag set: " + path + ", button: "
                + tabButton.toString());
        marginLayoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams = new LinearLayout.LayoutParams(marginLayoutParams);
        layoutParams.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);
        mBlankTab.setLayoutParams(layoutParams);
        mTabsHolderView.addView(mBlankTab);
        // fullScroll is deferred so the new tab is in view once the row has been updated.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        }, NAV_BAR_AUTO_SCROLL_DELAY);
    }

    /**
     * Splits an absolute path into labels and matching paths, trying prefixes in this order:
     * internal (1), external (2) and OTG (3) mounts, ROOT_PATH, the secret directory, then any
     * root in the manager's list. A storage match gives two leading entries: the mount's parent
     * under the root label, and the mount itself under the storage label. The remaining segments
     * follow after those.
     */
    private FileViewInteractionHub.DisplayComponent getDisplayComponent(
            String curPath) {
        LogUtil.d(TAG, "getDisplayComponent, path: " + curPath);
        if (curPath == null) {
            Log.d(TAG, "getDisplayComponent: invalid param");
            return null;
        }

        // Returning null here or above leaves showNavigationPathTab with an empty bar.
        String path = Util.getAbsolutePath(curPath);
        Log.d(TAG, "getAbsolutePath: " + path);
        if (path == null) {
            Log.d(TAG, "getDisplayComponent: get abs path fail!");
            return null;
        }

        String[] sPrePath = null;
        String[] strPath = null;
        String sTempPath = null;
        String sPostPath = null;
        String sInternalPath = DefaultStorageManager.getInstance()
                .getStorageMountPath(1);
        String sExternalPath = DefaultStorageManager.getInstance()
                .getStorageMountPath(2);
        String sOtgPath = DefaultStorageManager.getInstance()
                .getStorageMountPath(3);
        if (sInternalPath != null && path.startsWith(sInternalPath)) {
            sTempPath = getContext().getString(R.string.root_view) + "/"
                    + getContext().getString(R.string.storage_internal)
                    + path.substring(sInternalPath.length());

            sPrePath = new String[2];
            // Example: mount "/storage/sdcard0" splits into 3 pieces, its last segment starts at
            // index 9, so the parent is substring(0, 8) = "/storage"; a mount such as "/sdcard"
            // splits into only 2 pieces and falls back to "/".
            strPath = sInternalPath.split("/");
            if (null != strPath && strPath.length > 2) {
                int indexStart = sInternalPath.indexOf(
                        strPath[strPath.length - 1]);
                if (indexStart > 1) {
                    sPrePath[0] = sInternalPath.substring(0, indexStart - 1);
                    Log.d(TAG,
                            "getAbsolutePath sPrePath[0]: " + sPrePath[0]);
                } else {
                    sPrePath[0] = "/";
                }
            } else {
                sPrePath[0] = "/";
            }
            sPrePath[1] = sInternalPath;
            Log.d(TAG,
                    "getAbsolutePath sPrePath[1]: " + sPrePath[1]);

            // Example: for "/storage/sdcard0/DCIM" with that mount, the remainder is "/DCIM",
            // which yields a label "DCIM" after the root and internal labels.
            sPostPath = path.substring(sInternalPath.length());
            Log.d(TAG, "getAbsolutePath sPostPath: " + sPostPath);
        } else if (sExternalPath != null && path.startsWith(sExternalPath)) {
            sTempPath = getContext().getString(R.string.root_view) + "/"
                    + getContext().getString(R.string.storage_external)
                    + path.substring(sExternalPath.length());
            sPrePath = new String[2];
            strPath = sExternalPath.split("/");
            if (null != strPath && strPath.length > 2) {
                int indexStart = sExternalPath.indexOf(
                        strPath[strPath.length - 1]);
                if (indexStart > 1) {
                    sPrePath[0] = sExternalPath.substring(0, indexStart - 1);
                } else {
                    sPrePath[0] = "/";
                }
            } else {
                sPrePath[0] = "/";
            }
            sPrePath[1] = sExternalPath;
            sPostPath = path.substring(sExternalPath.length());
        } else if (sOtgPath != null && path.startsWith(sOtgPath)) {
            sTempPath = getContext().getString(R.string.root_view) + "/"
                    + getContext().getString(R.string.storage_otg)
                    + path.substring(sOtgPath.length());
            sPrePath = new String[2];
            strPath = sOtgPath.split("/");
            if (null != strPath && strPath.length > 2) {
                int indexStart = sOtgPath.indexOf(
                        strPath[strPath.length - 1]);
                if (indexStart > 1) {
                    sPrePath[0] = sOtgPath.substring(0, indexStart - 1);
                } else {
                    sPrePath[0] = "/";
                }
            } else {
                sPrePath[0] = "/";
            }
            sPrePath[1] = sOtgPath;
            sPostPath = path.substring(sOtgPath.length());
        } else if (ROOT_PATH != null && path.startsWith(ROOT_PATH)) {
            // No "/" is inserted here because the remainder after ROOT_PATH already starts with
            // one, so the first label is the root text itself.
            sTempPath = getContext().getString(R.string.root_view)
                    + path.substring(ROOT_PATH.length());
            sPrePath = new String[1];
            sPrePath[0] = ROOT_PATH;
            sPostPath = path.substring(sPrePath[0].length());
        } else if (path.startsWith(SecretManager.SECRET_DIR)) {
            String secretDirRootPath = SecretManager.SECRET_DIR;
            sTempPath = getContext().getString(R.string.root_view)
                    + path.substring(secretDirRootPath.length());
            sPrePath = new String[1];
            sPrePath[0] = secretDirRootPath;
            sPostPath = path.substring(sPrePath[0].length());
        } else {
            // Fallback: the label text drops the part the manager reports as root; sPostPath stays
            // null unless a listed root prefixes the path, leaving only the single "/" entry.
            sTempPath = getContext().getString(R.string.root_view)
                    + path.substring(DefaultStorageManager.getInstance()
                            .getRootPathLength(path));

            List<String> rootPathList = DefaultStorageManager.getInstance()
                    .getRootPathList();
            sPrePath = new String[1];
            sPrePath[0] = "/";
            for (int i = 0; i < rootPathList.size(); i++) {
                String rootPath = rootPathList.get(i);
                if (path.startsWith(rootPath)) {
                    sPrePath[0] = rootPath;
                    sPostPath = path.substring(sPrePath[0].length());
                    break;
                }
            }
        }
        Log.d(TAG, "tmp: " + sTempPath);
        FileViewInteractionHub.DisplayComponent dc
                = new FileViewInteractionHub.DisplayComponent();
        if (sTempPath != null) {
            // mDisplayTexts assumes the string resources contain no "/", since each slash starts a
            // new label.
            dc.mDisplayTexts = sTempPath.split("/");
        }

        String[] strSet = null;
        if (sPostPath != null) {
            strSet = sPostPath.split("/");
        }

        // Example: "/DCIM/Camera" splits into ["", "DCIM", "Camera"], so iSubNum is 3, then 2 once
        // the leading empty piece is discounted.
        int iSubNum = 0;
        if (strSet != null) {
            iSubNum = strSet.length;
            // only a leading empty segment is discounted
            if (iSubNum > 0 && ("".equals(strSet[0]) || "/".equals(strSet[0]))) {
                iSubNum--;
            }
        }
        if (iSubNum > 0) {
            // Sized for the prefix entries plus one slot per counted sub-segment.
            dc.mCorrdPaths = new String[sPrePath.length + iSubNum];
        } else {
            dc.mCorrdPaths = new String[sPrePath.length];
        }
        // Prefix paths go in first, because each sub-segment path is built by appending to the
        // entry just before it.
        for (int l = 0; l < sPrePath.length; l++) {
            Log.d(TAG, "sPrePath[i]: " + sPrePath[l]);
            dc.mCorrdPaths[l] = sPrePath[l];
        }
        if (iSubNum > 0) {
            Log.d(TAG, "iSubNum > 0 ");
            int m = sPrePath.length;
            for (int j = 0; j < iSubNum; j++) {
                // Empty pieces from a leading or doubled slash are skipped, and m advances only
                // when a path is written, so filled entries stay contiguous.
                if (!("".equals(strSet[j]) || "/".equals(strSet[j]))) {
                    dc.mCorrdPaths[m] = dc.mCorrdPaths[m - 1] + "/"
                            + strSet[j];
                    m++;
                }
            }
        }
        return dc;
    }

    /**
     * ROOT_PATH is cached once here at construction; isRootPath reads it fresh from the manager
     * instead.
     */
    private void init() {
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
        setFillViewport(true);
    }

    /**
     * Only exact densities of 640, 480, 320, 240 and 160 dpi get their own values; anything else,
     * such as 420 or 560 dpi, takes the last branch with a -11 margin. At 320, 160 and other
     * densities the 48-pixel paddings stay unchanged. These values are only read in addTab, so
     * they just need to be set before the first tab is drawn.
     */
    private void initDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        if (dm.densityDpi == 640) {
            mTabMarginLeft = -52;
            mTabMarginRight = 0;
            mBtnPaddingLeft = 84;
            mBtnPaddingRight = 72;
        } else if (dm.densityDpi == 480) {
            mTabMarginLeft = -40;
            mTabMarginRight = 0;
            mBtnPaddingLeft = 69;
            mBtnPaddingRight = 48;
        } else if (dm.densityDpi == 320) {
            LogUtil.i(TAG, "xhdpi");
            mTabMarginLeft = -30;
            mTabMarginRight = 0;
        } else if (dm.densityDpi == 240) {
            LogUtil.i(TAG, "hdpi");
            mTabMarginLeft = -20;
            mBtnPaddingLeft = 32;
            mBtnPaddingRight = 32;
            mTabMarginRight = 0;
        } else if (dm.densityDpi == 160) {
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
        mPathStack = new Stack<>();
    }

    /**
     * Each constructor runs the same setup: cache the root path, inflate the holder, create the
     * empty stack, then pick density values.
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

    private OnClickListener navigationBtnClick = new OnClickListener() {
        @SuppressWarnings("static-access")
        @Override
        public void onClick(View v) {
            // The id is the tab's index in the bar, which equals its stack index when the tabs
            // mirror the stack.
            int viewId = v.getId();
            String tag = (String) v.getTag();
            Log.d(TAG, "navigationBtnClick, id: "
                    + viewId + ", path: " + tag + " ,mTabScounter = "
                    + mTabsCounter);
            Log.d(TAG, "getCurrentPath():" + getCurrentPath() + "==");
            // Inside category views, a click on tab index 1 is ignored.
            if (getCurrentPath().startsWith("/category")) {
                if (viewId == 1) {
                    Log.d(TAG, "category navigation.");
                    return;
                }
            }
            // Clicking the tab for the current directory does nothing; otherwise the stack is cut
            // back to the tab's index before the bar is redrawn from the new top and the listener
            // is told.
            if (!getCurrentPath().equals(tag) && tag != null) {
                updatePathStack(viewId);
                pathStackInfo();
                showNavigationPathTab();
                pathStackInfo();
                if (mListener != null) {
                    mListener.onBreadCrumbsViewClick();
                }
                pathStackInfo();
            } else {
                Log.d(TAG, "click current path position, will not update.");
            }
        }
    };

    /**
     * Null passes through unchanged; e.g. "/storage/emulated" becomes "/storage", while
     * "/storage/emulated/0" is left as is because it does not end with the segment.
     */
    private String preProc(String sTmpPath) {
        String sPath = sTmpPath;
        Log.d(TAG, "path: " + sPath);
        if (sPath != null && sPath.endsWith(STR_PATH_EMULATED)) {
            sPath = sPath.substring(0, sPath.lastIndexOf(STR_PATH_EMULATED));
            Log.d(TAG, "tmpPath: " + sPath);
        }
        return sPath;
    }

    /**
     * 隐藏滚动条并加载标签容器
     */
    private void initview() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this view as parent, so the layout is attached here and the tab holder is
        // found inside it.
        View navRootView = inflater.inflate(getResources()
                .getLayout(R.layout.breadcrumbs_layout), this);
        mTabsHolderView =
                (LinearLayout) navRootView.findViewById(R.id.tabs_holder_view);
    }

    /*
     * 设置字体左右边距
     */
    private void setBtnPadding(String text, AmigoButton button) {
        LogUtil.d(TAG, "text: " + text
                + ", mTabsCounter: " + mTabsCounter);
        if (mTabsCounter == 0) {
            button.setPadding(mBtnPaddingLeft, 0, mBtnPaddingRight, 0);
        } else {
            button.setPadding(mBtnPaddingRight, 0, mBtnPaddingRight, 0);
        }
    }

    public String getCurrentPath() {
        String currentPath = null;
        try {
            // Stack.peek throws EmptyStackException on an empty stack, which is caught so callers
            // get null.
            currentPath = mPathStack.peek();
        } catch (Exception e) {
            Log.e(TAG, "get current path exception.", e);
        }
        return currentPath;
    }

    public void goToChildDir(String destPath){
        mPathStack.push(destPath);
    }

    /**
     * Pops the current entry and returns the new top; if only one entry was left, the stack ends
     * up empty and null is returned, and on an empty stack the pop fails and null is also
     * returned.
     */
    public String goToParentDir(){
        String currentPath = null;
        try {
            mPathStack.pop();
            currentPath = mPathStack.peek();
            Log.d(TAG, "goToChildDir-current path: " + currentPath);
        } catch (Exception e) {
            Log.e(TAG, "go to parent dir exception.", e);
        }
        return currentPath;
    }

    /**
     * Requires a non-empty stack; unlike getCurrentPath, this peek is not caught and throws
     * EmptyStackException.
     */
    public boolean isPrivateRootPath(){
        String privateRootPath = SecretManager.SECRET_DIR;
        String topItem = mPathStack.peek();
        Log.d(TAG, "isPrivateRootPath-top item: " + topItem);
        return privateRootPath.equals(topItem);
    }

    /**
     * Same precondition as isPrivateRootPath; the comparison uses the manager's current ROOT_PATH
     * rather than the cached field.
     */
    public boolean isRootPath(){
        String topItem = mPathStack.peek();
        Log.d(TAG, "top item: " + topItem);
        return DefaultStorageManager.getInstance().getROOT_PATH().equals(topItem);
    }

    public void pathStackInfo(){
        Log.d(TAG, "path stack info: " + mPathStack.toString());

    }

    public void setOnBreadCrumbsViewClickListener(OnBreadCrumbsViewClickListener listener){
        mListener = listener;
    }

    /**
     * Draws one tab per "/"-separated piece of a display string, each tagged with "" (preProc
     * leaves it unchanged); a leading "/" produces a first tab with an empty label. removeViews
     * also detaches the filler, and addTab then finds nothing to remove before re-adding it.
     */
    public void showNavigationAccordingToString(String path) {
        int childCount = mTabsHolderView.getChildCount();
        mTabsHolderView.removeViews(0, childCount);
        mTabsCounter = -1;
        String[] tabs = path.split("/");
        Log.d(TAG, "tabs.length " + tabs.length);
        for (int i = 0; i < tabs.length; i++) {
            Log.d(TAG, "tabs[]" + tabs[i]);
            addTab(tabs[i],"");
        }
    }

    public void showNavigationPathTab(){
        String currentPath = getCurrentPath();
        Log.d(TAG, "showNavigationPathTab-current path: " + currentPath);
        showNavigationPathTab(currentPath);
    }

    /**
     * Pops until the stack holds pathItemId + 1 entries, e.g. size 5 and id 2 pops entries 4 and
     * 3, leaving entry 2 on top; an id at or beyond the top pops nothing.
     */
    public void updatePathStack(int pathItemId){
        for (int i = mPathStack.size() -1; i > pathItemId; i--){
            mPathStack.pop();
        }
    }

    /**
     * Pushes without clearing, so repeated calls add to the existing stack.
     */
    public void initPathStack(String path){
        mPathStack.push(path);
    }

    public void showNavigationPathTab(String path) {
        Log.d(TAG, "showNavigationPathTab, path: " + path);
        path = preProc(path);
        int childCount = mTabsHolderView.getChildCount();
        mTabsHolderView.removeViews(0, childCount);
        mTabsCounter = -1;
        FileViewInteractionHub.DisplayComponent dc
                = getDisplayComponent(path);
        int dcLen;
        if (dc != null && dc.mCorrdPaths != null && dc.mDisplayTexts != null) {
            // Only as many tabs as the shorter array are drawn, so pairs never index past either
            // array; e.g. 4 labels and 3 paths give 3 tabs.
            dcLen = (dc.mDisplayTexts.length > dc.mCorrdPaths.length)
                    ? (dc.mCorrdPaths.length) : (dc.mDisplayTexts.length);
            for (int i = 0; i < dcLen; i++) {
                addTab(dc.mDisplayTexts[i], dc.mCorrdPaths[i]);
            }
        }
    }
}
