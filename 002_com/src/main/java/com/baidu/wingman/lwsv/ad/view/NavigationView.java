/*
 * Maintains a stack of directory paths for a file browser and renders the top path as a row of
 * clickable breadcrumb tabs inside a horizontal scroll view. Callers push paths with initPathStack
 * or goToChildDir, pop them with goToParentDir, then call showNavigationPathTab to rebuild the
 * tabs. getDisplayComponent splits the path into labels and target paths, and addTab turns each
 * pair into a button. A tab click trims the stack back to that tab's index, redraws the tabs and
 * notifies the listener. The constructor's init steps must run in order because later ones read
 * the context stored by init.
 */
package com.baidu.wingman.lwsv.ad.view;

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

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.FileViewInteractionHub;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.util.List;
import java.util.Stack;

public class NavigationView {

    private static final String TAG = "FileManager_NavigationView";

    private static final int TAB_TEXT_LENGTH = 10;

    private static final String STR_PATH_EMULATED = "/emulated";

    private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;

    private Context mContext;

    private Stack<String> mPathStack;

    private LinearLayout mTabsHolderView;

    private HorizontalScrollView mNavigationScrollView;

    /**
     * Index of the last tab added; -1 means no tabs, so the first tab gets id 0. Tab ids double as
     * path-stack positions on click.
     */
    private int mTabsCounter = -1;

    /**
     * Margins and paddings are in pixels; initDisplayMetrics overwrites some of them per screen
     * density before any tab is built.
     */
    private int mTabMarginLeft = 8;

    private int mTabMarginRight = 0;

    private int mBtnPaddingLeft = 48;

    private int mBtnPaddingRight = 48;

    /**
     * Filler button kept after the last real tab; created once and re-added on every addTab.
     */
    private Button mBlankTab;

    private String ROOT_PATH = null;

    private OnNavigationViewClickListener mListener;

    public interface OnNavigationViewClickListener {
        public void onNavigationViewClick();
    }

    public NavigationView(Context context, OnNavigationViewClickListener listener) {
        init(context,listener);
        initView();
        initPathStack();
        initDisplayMetrics();
    }

    private void init(Context context,OnNavigationViewClickListener listener) {
        mContext = context;
        // Caches the root path once; isRootPath instead re-reads it from the storage manager on
        // each call.
        ROOT_PATH = DefaultStorageManager.getInstance().getROOT_PATH();
        mListener = listener;
    }

    private void initView() {
        // The context must be an AmigoActivity whose layout holds both view ids, or the cast or
        // the later calls fail.
        mNavigationScrollView =
                (HorizontalScrollView)((AmigoActivity)mContext).findViewById(R.id.navigation_scroll_view);
        mNavigationScrollView.setVerticalScrollBarEnabled(false);
        mNavigationScrollView.setHorizontalScrollBarEnabled(false);
        mNavigationScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);


        mTabsHolderView = (LinearLayout)((AmigoActivity)mContext).findViewById(R.id.tabs_holder_view);
    }

    private void initPathStack() {
        mPathStack = new Stack<String>();
    }

    /**
     * Despite the name, this only pushes onto the stack made in the constructor; repeated calls
     * stack further entries.
     */
    public void initPathStack(String path) {
        mPathStack.push(path);
    }

    /**
     * Pops until only indices 0..position remain. For example, with size 5 and position 1 it pops
     * three entries, leaving two; a position at or beyond size-1 pops nothing.
     */
    public void updatePathStack(int position) {
        int size = mPathStack.size();
        for (int i = size - 1; i > position; i--)
            mPathStack.pop();
    }

    public boolean isRootPath() {
        boolean isRootPath = false;
        String topItem = null;
        // Stack.peek throws on an empty stack; that case is reported as root.
        try {
            topItem = mPathStack.peek();
        } catch (Exception e) {
            Log.e(TAG, "mPathStack.peek() exception.", e);
            isRootPath = true;
        }

        Log.d(TAG, "top item: " + topItem);

        if (DefaultStorageManager.getInstance().getROOT_PATH().equals(topItem))
            return true;

        Log.d(TAG, "isRootPath: " + isRootPath);

        return isRootPath;
    }

    public void goToChildDir(String path) {
        mPathStack.push(path);
    }

    /**
     * Pops the current path and returns the new top. With one entry the pop succeeds, peek throws,
     * and null is returned with an empty stack; with none, nothing changes and null is returned.
     */
    public String goToParentDir() {
        String current = null;
        try {
            mPathStack.pop();
            current = mPathStack.peek();
            Log.d(TAG, "current path: " + current);
        } catch (Exception e) {
            Log.e(TAG, "go to parent dir exception.", e);
        }

        return current;
    }

    public String getCurrentPath() {
        String current = null;
        try {
            current = mPathStack.peek();
        } catch (Exception e) {
            Log.e(TAG, "get current path exception.", e);
        }

        return current;
    }

    public void pathStackInfo() {
        Log.d(TAG, "path stack info: " + mPathStack.toString());
    }

    public void showNavigationPathTab() {
        String current = getCurrentPath();
        Log.d(TAG, "current path: " + current);
        showNavigationPathTab(current);
    }

    public void showNavigationPathTab(String path) {
        Log.d(TAG, "showNavigationPathTab, path: " + path);

        // Strips a trailing "/emulated" before splitting, so "/storage/emulated" becomes
        // "/storage".
        path = preProc(path);

        int count = mTabsHolderView.getChildCount();
        // Clears every tab, the blank filler included, and resets the counter so ids restart at 0.
        mTabsHolderView.removeViews(0, count);
        mTabsCounter = -1;

        FileViewInteractionHub.DisplayComponent compt = getDisplayComponent(path);
        if (null != compt && null != compt.mCorrdPaths && null != compt.mDisplayTexts) {
            int iNum = compt.mDisplayTexts.length;
            Log.e("NavTabDebug", " compt.mDisplayTexts.length:"+compt.mDisplayTexts.length);
            // Uses the shorter of the two arrays so each label is paired with a path slot.
            iNum = iNum > compt.mCorrdPaths.length ? compt.mCorrdPaths.length : iNum;

            for (int i = 0; i < iNum; i++)
                addTab(compt.mDisplayTexts[i], compt.mCorrdPaths[i]);
        }
    }

    private String preProc(String path) {
        Log.d(TAG, "path: " + path);
        String tmpPath = path;
        if (path != null && path.endsWith(STR_PATH_EMULATED)) {
            int index = path.lastIndexOf(STR_PATH_EMULATED);
            tmpPath = path.substring(0, index);
            Log.d(TAG, "tmpPath: " + tmpPath);
        }

        return tmpPath;
    }

    // Splits a path into tab labels and the directory path each tab leads to.
    private FileViewInteractionHub.DisplayComponent getDisplayComponent(String path) {
        LogUtil.d(TAG, "getDisplayComponent, path: " + path);
        if (path == null) {
            Log.d(TAG, "getDisplayComponent: invalid param");
            return null;
        }

        FileViewInteractionHub.DisplayComponent mRes = null;

        // The path is resolved to absolute form before it is compared with the mount points.
        String sAbsPath = Util.getAbsolutePath(path);
        if (null == sAbsPath) {
            Log.d(TAG, "getDisplayComponent: get abs path fail!");
            return null;
        }

        String sInSDMountPt = DefaultStorageManager
                .getInstance().getStorageMountPath(1);
        String sExSDMountPt = DefaultStorageManager
                .getInstance().getStorageMountPath(2);
        String sOTGMountPt = DefaultStorageManager
                .getInstance().getStorageMountPath(3);
        mRes = new FileViewInteractionHub.DisplayComponent();
        String tmp = null;
        String[] sPrePath = null;
        String sPostPath = null;

        // Mount points are tried in order: internal (1), external (2), then OTG (3); the first
        // prefix match wins.
        if (null != sInSDMountPt && sAbsPath.startsWith(sInSDMountPt)) {
            // Label text is root label, storage label, then the rest of the path, later split on
            // "/" into one tab label per segment. For "/storage/sdcard0/DCIM" under mount
            // "/storage/sdcard0" this gives four labels: root, internal, "DCIM".
            tmp = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_internal) + sAbsPath.substring(sInSDMountPt.length());
            sPrePath = new String[2];
            // Derives the mount's parent as the first tab target. For "/storage/sdcard0" the split
            // yields ["", "storage", "sdcard0"], indexOf("sdcard0") is 9, so the parent is
            // "/storage"; a mount with fewer than three segments falls back to "/".
            String[] ss = sInSDMountPt.split("/");
            if (null != ss && ss.length > 2) {
                int i = sInSDMountPt.indexOf(ss[ss.length - 1]);
                if (i > 1)
                    sPrePath[0] = sInSDMountPt.substring(0, i - 1);
                else
                    sPrePath[0] = "/";
            } else
                sPrePath[0] = "/";
            sPrePath[1] = sInSDMountPt;

            sPostPath = sAbsPath.substring(sInSDMountPt.length());
        } else if (null != sExSDMountPt && sAbsPath.startsWith(sExSDMountPt)) {
            tmp = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_external) + sAbsPath.substring(sExSDMountPt.length());
            sPrePath = new String[2];
            String[] ss = sExSDMountPt.split("/");
            if (null != ss && ss.length > 2) {
                int i = sExSDMountPt.indexOf(ss[ss.length - 1]);
                if (i > 1)
                    sPrePath[0] = sExSDMountPt.substring(0, i - 1);
                else
                    sPrePath[0] = "/";
            } else
                sPrePath[0] = "/";
            sPrePath[1] = sExSDMountPt;

            sPostPath = sAbsPath.substring(sExSDMountPt.length());
        } else if(null != sOTGMountPt && sAbsPath.startsWith(sOTGMountPt)) {
            tmp = mContext.getString(R.string.root_view) + "/"
                    + mContext.getString(R.string.storage_otg) + sAbsPath.substring(sOTGMountPt.length());
            sPrePath = new String[2];
            String[] ss = sOTGMountPt.split("/");
            if (null != ss && ss.length > 2) {
                int i = sOTGMountPt.indexOf(ss[ss.length - 1]);
                if (i > 1)
                    sPrePath[0] = sOTGMountPt.substring(0, i - 1);
                else
                    sPrePath[0] = "/";
            } else
                sPrePath[0] = "/";
            sPrePath[1] = sOTGMountPt;

            sPostPath = sAbsPath.substring(sOTGMountPt.length());
        } else if (null == ROOT_PATH || !sAbsPath.startsWith(ROOT_PATH)){
            tmp = mContext.getString(R.string.root_view)
                    + sAbsPath.substring(DefaultStorageManager
                    .getInstance().getRootPathLength(sAbsPath));
            List<String> lTmp = DefaultStorageManager.getInstance().getRootPathList();
            sPrePath = new String[1];
            sPrePath[0] = "/";
            for (int i = 0; i < lTmp.size(); i++) {
                String s1 = lTmp.get(i);
                if (sAbsPath.startsWith(s1)) {
                    sPrePath[0] = s1;
                    sPostPath = sAbsPath.substring(s1.length());
                    break;
                }
            }
        } else {
            // Path lies under ROOT_PATH: the root label replaces that prefix, and ROOT_PATH is the
            // only prefix slot.
            tmp = mContext.getString(R.string.root_view) + sAbsPath.substring(ROOT_PATH.length());
            sPrePath = new String[1];
            sPrePath[0] = ROOT_PATH;
            sPostPath = sAbsPath.substring(ROOT_PATH.length());
        }

        if (null != tmp)
            mRes.mDisplayTexts = tmp.split("/");

        // The remainder after the prefix is split to count the extra path slots; a leading empty
        // segment from the separating "/" is not counted.
        String[] sSubPost = sPostPath == null ? null : sPostPath.split("/");
        int iSubNum = 0;
        if (null != sSubPost) {
            iSubNum = sSubPost.length;
            if (iSubNum > 0 && (("").equals(sSubPost[0])||("/").equals(sSubPost[0])))
                iSubNum--;
        }
        int num = sPrePath.length;
        if (iSubNum > 0)
            num += iSubNum;
        // Slots hold the prefix paths first, then one per counted segment.
        mRes.mCorrdPaths = new String[num];
        for (int i = 0; i < sPrePath.length; i++)
            mRes.mCorrdPaths[i] = sPrePath[i];
        if (iSubNum > 0) {
            int j = sPrePath.length;
            for (int i = 0; i < iSubNum; i++) {
                // Empty segments are skipped, and each kept segment extends the path in the
                // previous slot, so slot j is the cumulative path up to that segment.
                if(!("").equals(sSubPost[i]) && !("/").equals(sSubPost[i])) {
                    mRes.mCorrdPaths[j] = mRes.mCorrdPaths[j-1] + "/"+ sSubPost[i];
                    ++j;
                }
            }
        }

        return mRes;
    }

    private void addTab(String text, String path) {
        Log.d(TAG, "addTab, text: " + text + ", path: " + path);

        // The stored path gets the same "/emulated" stripping as the shown path, so click
        // comparisons with getCurrentPath match.
        path = preProc(path);

        mTabsCounter = mTabsCounter + 1;

        if (mBlankTab == null) {
            mBlankTab = new Button(mContext);
            mBlankTab.setBackgroundResource(R.drawable.fm_blank_tab_light);
            mBlankTab.setStateListAnimator(null);
        } else {
            // Removing the filler here and adding it back after the new button keeps it the last
            // child.
            mTabsHolderView.removeView(mBlankTab);
        }

        final AmigoButton btn = new AmigoButton(mContext);
        btn.setId(mTabsCounter);
        btn.setTextSize(16);
        btn.setBackgroundResource(R.drawable.custom_tab_light);
        btn.setStateListAnimator(null);

        // Labels longer than 10 characters are cut; "Screenshots" shows as "Screenshot".
        if (text.length() <= TAB_TEXT_LENGTH)
            btn.setText(text);
        else
            btn.setText(text.substring(0, TAB_TEXT_LENGTH));

        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Left margin only; at most densities it is negative so each tab overlaps the previous
        // one.
        mlp.setMargins(mTabMarginLeft, 0, 0, 0);
        btn.setLayoutParams(mlp);
        setBtnPadding(text, btn);

        btn.setOnClickListener(navigationBtnClick);
        btn.setTag(path);

        mTabsHolderView.addView(btn);

        Log.d(TAG, "tab button tag set: " + path + ", button: " + btn.toString());

        mlp = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mlp.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);
        mBlankTab.setLayoutParams(mlp);
        mTabsHolderView.addView(mBlankTab);


        // Posted with a delay rather than run at once so the scroll happens after the new tab is
        // laid out, keeping the rightmost tab visible.
        mNavigationScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNavigationScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, NAV_BAR_AUTO_SCROLL_DELAY);
    }

    private void setBtnPadding(String text, AmigoButton btn) {
        LogUtil.d(TAG,"text: " + text + ", mTabsCounter: " + mTabsCounter);

        // The first tab uses the left padding on its left side; later tabs use the right padding
        // on both sides.
        if (mTabsCounter == 0)
            btn.setPadding(mBtnPaddingLeft, 0, mBtnPaddingRight , 0);
        else
            btn.setPadding(mBtnPaddingRight , 0, mBtnPaddingRight , 0);
    }

    private View.OnClickListener navigationBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            String path = (String)(view.getTag());
            Log.d(TAG, "navigationBtnClick, id: " + id + ", path: " + path
                    + " ,mTabScounter = "+mTabsCounter);

            // The click proceeds only when the current path and the tab path are both non-null and
            // differ; tapping the current tab does nothing.
            if (getCurrentPath() != null && !getCurrentPath().equals(path) && path != null)
                ;
            else {
                Log.d(TAG, "click current path position, will not update.");
                return;
            }

            // The tab id is used as a stack index, so the stack is cut to id+1 entries before
            // redrawing from its new top.
            updatePathStack(id);
            pathStackInfo();

            showNavigationPathTab();
            pathStackInfo();

            // The listener runs after the stack and tabs are updated, so it sees the new current
            // path.
            if (mListener != null)
                mListener.onNavigationViewClick();

            pathStackInfo();
        }
    };

    private void initDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Only exact density matches pick a bucket; any other density falls to the last branch.
        // Paddings change only at 640, 480 and 240 dpi; the others keep the defaults of 48.
        if (dm.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) { //640 dpi
            mTabMarginLeft = -52;
            mTabMarginRight = 0;
            mBtnPaddingLeft = 84;
            mBtnPaddingRight = 72;
        } else if( dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) { //480 dpi
            mTabMarginLeft = -40;
            mTabMarginRight = 0;
            mBtnPaddingLeft = 69;
            mBtnPaddingRight = 48;
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) { //320 dpi
            LogUtil.i(TAG,"xhdpi");
            mTabMarginLeft = -30;
            mTabMarginRight = 0;
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) { //240 dpi
            LogUtil.i(TAG,"hdpi");
            mTabMarginLeft = -20;

            mBtnPaddingLeft = 32;
            mBtnPaddingRight = 32;
            mTabMarginRight = 0;
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) { //160 dpi
            LogUtil.i(TAG,"mdpi");
            mTabMarginLeft = -20;
            mTabMarginRight = 0;
        } else { //any other dpi
            LogUtil.i(TAG,"ldpi");
            mTabMarginLeft = -11;
            mTabMarginRight = 0;
        }
    }
}
