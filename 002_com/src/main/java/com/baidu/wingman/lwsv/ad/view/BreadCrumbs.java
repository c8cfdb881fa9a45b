/*
 * Horizontal, scrollable row of path tabs backed by a stack of directory paths. Callers seed the
 * stack and push or pop entries as the user moves between folders. showNavigationPathTab reads the
 * stack top, maps it through getDisplayComponent to parallel arrays of labels and absolute paths,
 * and rebuilds one button per pair, each tagged with its path and given its row index as id.
 * Tapping a tab trims the stack to that index, redraws the row and notifies the registered
 * listener. A single blank button is kept as the last child after each added tab.
 */
package com.baidu.wingman.lwsv.ad.view;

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

import com.baidu.wingman.lwsv.ad.storage.DefaultStorageManager;
import com.oppo.wingman.lwsv.ad.utils.LogUtil;
import com.vivo.wingman.lwsv.filemanager.FileViewInteractionHub;
import com.vivo.wingman.lwsv.filemanager.R;
import com.vivo.wingman.lwsv.filemanager.SecretManager;
import com.vivo.wingman.lwsv.filemanager.Util;

import java.util.List;
import java.util.Stack;

public class BreadCrumbs extends HorizontalScrollView{

    protected static final String TAG = "FileManager_BreadCrumbs";

    /**
     * Labels longer than this are cut to their first 10 characters, e.g. "Downloads_backup" shows
     * as "Downloads_".
     */
    private static final int TAB_TEXT_LENGTH = 10;
    private static final String STR_PATH_EMULATED = "/emulated";

    /**
     * Milliseconds addTab waits before scrolling to the right end, giving the newly added views
     * time to be laid out.
     */
    private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;

    /**
     * Index of the last tab added; -1 means none yet, so the first addTab yields id 0. It is reset
     * to -1 whenever the row is cleared.
     */
    private int mTabsCounter = -1;
    /**
     * Pixel spacing defaults; initDisplayMetrics overwrites some of them per screen density during
     * construction.
     */
    private int mTabMarginLeft = 8;
    private int mTabMarginRight = 0;
    private int mBtnPaddingLeft = 48;
    private int mBtnPaddingRight = 48;

    /**
     * One filler button reused across rebuilds; it is moved behind each new tab and stretches over
     * the leftover width.
     */
    private Button mBlankTab;
    private LinearLayout mTabsHolderView;

    /**
     * Navigation history whose top is the current directory; the click handler treats a tab's id
     * as the stack index to keep up to.
     */
    private Stack<String> mPathStack;

    /**
     * Read once in init; getDisplayComponent uses this cached copy, while isRootPath asks the
     * storage manager again on each call.
     */
    private String ROOT_PATH;

    private OnBreadCrumbsViewClickListener mListener;

    /**
     * Each constructor runs the same four steps: read the root path, inflate the tab holder into
     * this view, create the empty stack, then set density-dependent spacing. The stack must exist
     * before anything is pushed, and the spacing must be set before any tab is added.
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
        setFillViewport(true); //ture,the scroll view will be stretched to fit.
    }


    private void initview() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(getResources().getLayout(R.layout.breadcrumbs_layout), this);
        mTabsHolderView = (LinearLayout) view.findViewById(R.id.tabs_holder_view);
    }


    public void setOnBreadCrumbsViewClickListener(OnBreadCrumbsViewClickListener listener){
        mListener = listener;
    }

    /**
     * Creates the empty stack; the public overload below only pushes, so it depends on this having
     * run in the constructor.
     */
    private void initPathStack() {
        mPathStack = new Stack<String>();
    }

    /**
     * Behaves like goToChildDir: calling it again stacks another entry rather than resetting the
     * history.
     */
    public void initPathStack(String path) {
        mPathStack.push(path);
    }

    /**
     * Pops until the size is position + 1, keeping entries 0 to position. With 5 entries and
     * position 2, indices 4 and 3 are popped, leaving 3. A position at or beyond the top index
     * pops nothing.
     */
    public void updatePathStack(int position) {
        int size = mPathStack.size();
        for(int i=size-1;i>position;i--){
            mPathStack.pop();
        }
    }

    /**
     * 判断当前是否为根目录
     */
    public boolean isRootPath () {
        boolean isRootPath = false;
        // Stack.peek throws EmptyStackException on an empty stack and this method does not catch
        // it, so at least one path must have been pushed.
        String topItem = mPathStack.peek();
        Log.d(TAG, "top item: " + topItem);
        if (DefaultStorageManager.getInstance().getROOT_PATH().equals(topItem)) {
            isRootPath = true;
        }
        return isRootPath;
    }

    /**
     * 判断当前是否为私有文件夹根目录
     */
    public boolean isPrivateRootPath () {
        boolean isRootPath = false;
        String topItem = mPathStack.peek();
        Log.d(TAG, "isPrivateRootPath-top item: " + topItem);
        // Exact match only; a subfolder of the secret directory returns false.
        if (SecretManager.SECRET_DIR.equals(topItem)) {
            isRootPath = true;
        }
        return isRootPath;
    }

    /**
     * 点击子目录时，更新current position
     */
    public void goToChildDir(String path) {
        mPathStack.push(path);
    }

    /**
     * 点击返回时，更新current position
     */
    public String goToParentDir() {
        String current = null;
        // On an empty stack pop throws; with one entry pop succeeds and then peek throws. Both
        // cases are caught and return null, and the second leaves the stack empty.
        try{
            mPathStack.pop();
            current = mPathStack.peek();
            Log.d(TAG, "goToChildDir-current path: " + current);
        }catch(Exception e){
            Log.e(TAG, "go to parent dir exception.", e);
        }
        return current;
    }

    /**
     * 获得当前路径
     */
    public String getCurrentPath() {
        String current = null;
        try{
            // Returns null instead of throwing when the stack is empty.
            current = mPathStack.peek();
        }catch(Exception e){
            Log.e(TAG, "get current path exception.", e);
        }
        return current;
    }

    public void pathStackInfo() {
        Log.d(TAG, "path stack info: " + mPathStack.toString());
    }

    /**
     * 根据当前路径显示标签栏
     */
    public void showNavigationPathTab() {
        String current = getCurrentPath();
        Log.d(TAG, "showNavigationPathTab-current path: " + current);
        // The tabs therefore follow the stack top unless the string overload is called directly
        // with some other path.
        showNavigationPathTab(current);
    }

    /**
     * 根据当前路径显示标签栏
     */
    public void showNavigationPathTab(String path) {
        Log.d(TAG, "showNavigationPathTab, path: " + path);
        // A trailing "/emulated" is stripped before mapping, e.g. "/storage/emulated" becomes
        // "/storage".
        path = preProc(path);

        // Clears every child, the blank tab included, and resets the counter so new tab ids
        // restart at 0.
        int count = mTabsHolderView.getChildCount();
        mTabsHolderView.removeViews(0, count);
        mTabsCounter = -1;

        FileViewInteractionHub.DisplayComponent compt = getDisplayComponent(path);
        if(null != compt && null != compt.mCorrdPaths && null != compt.mDisplayTexts){
            int iNum = compt.mDisplayTexts.length;
            // Takes the shorter of the two arrays so labels and paths pair up by index without
            // running past either one.
            iNum = iNum > compt.mCorrdPaths.length? compt.mCorrdPaths.length: iNum;
            for(int i = 0; i < iNum; i++){
                addTab(compt.mDisplayTexts[i], compt.mCorrdPaths[i]);
            }
        }
    }

    /**
     * Only a path ending in "/emulated" changes; "/storage/emulated/0" passes through as it is,
     * and null comes back as null.
     */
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

    /**
     * 根据当前路径构造要显示的标签栏
     */
    private FileViewInteractionHub.DisplayComponent getDisplayComponent(String path){
        LogUtil.d(TAG, "getDisplayComponent, path: " + path);
        if(null == path){
            Log.d(TAG,
                    "getDisplayComponent: invalid param");
            return null;
        }
        FileViewInteractionHub.DisplayComponent mRes = null;

        // The branches below test the absolute path against, in order, the internal, external and
        // OTG mount points, the cached root, the secret directory, and a fallback. Each fills the
        // label string tmp, the leading clickable prefixes sPrePath, and the remainder sPostPath.
        String sAbsPath = Util.getAbsolutePath(path);
        Log.d(TAG, "getAbsolutePath: " + sAbsPath);
        if(null == sAbsPath){
            Log.d(TAG,
                    "getDisplayComponent: get abs path fail!");
            return null;
        }
        String sInSDMountPt = DefaultStorageManager.getInstance()
                .getStorageMountPath(1);
        String sExSDMountPt = DefaultStorageManager
                .getInstance().getStorageMountPath(
                        2);
        String sOTGMountPt = DefaultStorageManager.getInstance()
                .getStorageMountPath(
                        3);
        mRes = new FileViewInteractionHub.DisplayComponent();

        String tmp = null;
        String[] sPrePath = null;
        String sPostPath = null;
        // Example with mount point "/mnt/sdcard" and path "/mnt/sdcard/DCIM": the label is root
        // text, "/", internal-storage text, "/DCIM"; splitting the mount gives ["", "mnt",
        // "sdcard"], "sdcard" is found at index 5, so sPrePath is ["/mnt", "/mnt/sdcard"] and
        // sPostPath is "/DCIM".
        if(null != sInSDMountPt && sAbsPath.startsWith(sInSDMountPt)){//isInnerStorage
            tmp = getContext().getString(R.string.root_view)
                    + "/" + getContext().getString(R.string.storage_internal)
                    + sAbsPath.substring(sInSDMountPt.length());
            sPrePath = new String[2];
            String[] ss = sInSDMountPt.split("/");
            if(null != ss && ss.length > 2){
                int i = sInSDMountPt.indexOf(ss[ss.length - 1]);
                if(i > 1){
                    sPrePath[0] = sInSDMountPt.substring(0, i - 1);
                    Log.d(TAG,
                            "getAbsolutePath sPrePath[0]: " + sPrePath[0]);
                }else{
                    sPrePath[0] = "/";
                }
            }else{
                // A one-segment mount such as "/sdcard" splits into only two pieces, so its parent
                // prefix is "/".
                sPrePath[0] = "/";
            }
            sPrePath[1] = sInSDMountPt;
            Log.d(TAG,
                    "getAbsolutePath sPrePath[1]: " + sPrePath[1]);
            sPostPath = sAbsPath.substring(sInSDMountPt.length());
            Log.d(TAG, "getAbsolutePath sPostPath: "
                    + sPostPath);
        }else if(null != sExSDMountPt && sAbsPath.startsWith(sExSDMountPt)){//isExternalStorage
            tmp = getContext().getString(R.string.root_view)
                    + "/"+ getContext().getString(R.string.storage_external)
                    + sAbsPath.substring(sExSDMountPt.length());
            sPrePath = new String[2];
            String[] ss = sExSDMountPt.split("/");
            if(null != ss && ss.length > 2){
                int i = sExSDMountPt.indexOf(ss[ss.length - 1]);
                if(i > 1){
                    sPrePath[0] = sExSDMountPt.substring(0, i - 1);
                }else{
                    sPrePath[0] = "/";
                }
            }else{
                sPrePath[0] = "/";
            }
            sPrePath[1] = sExSDMountPt;
            sPostPath = sAbsPath.substring(sExSDMountPt.length());
        }else if(null != sOTGMountPt && sAbsPath.startsWith(sOTGMountPt)){
            tmp = getContext().getString(R.string.root_view)
                    + "/" + getContext().getString(R.string.storage_otg)
                    + sAbsPath.substring(sOTGMountPt.length());
            sPrePath = new String[2];
            String[] ss = sOTGMountPt.split("/");
            if(null != ss && ss.length > 2){
                int i = sOTGMountPt.indexOf(ss[ss.length -1]);
                if(i > 1){
                    sPrePath[0] = sOTGMountPt.substring(0, i - 1);
                }else{
                    sPrePath[0] = "/";
                }
            }else{
                sPrePath[0] = "/";
            }
            sPrePath[1] = sOTGMountPt;
            sPostPath = sAbsPath.substring(sOTGMountPt.length());
        }else if(null != ROOT_PATH && sAbsPath.startsWith(ROOT_PATH)){
            tmp = getContext().getString(R.string.root_view)
                    + sAbsPath.substring(ROOT_PATH.length());
            sPrePath = new String[1];
            sPrePath[0] = ROOT_PATH;
            sPostPath = sAbsPath.substring(ROOT_PATH.length());
        }else if (sAbsPath.startsWith(SecretManager.SECRET_DIR)) {// isSecretDir
            tmp = getContext().getString(R.string.root_view)
                    + sAbsPath.substring(SecretManager.SECRET_DIR.length());
            sPrePath = new String[1];
            sPrePath[0] = SecretManager.SECRET_DIR;
            sPostPath = sAbsPath.substring(SecretManager.SECRET_DIR.length());
        }else{
            // The label drops as many leading characters as the storage manager reports as root
            // for this path. The prefix becomes the first listed root the path starts with, or "/"
            // with no remainder when none matches.
            tmp = getContext().getString(R.string.root_view) + sAbsPath.substring(
                    DefaultStorageManager.getInstance()
                            .getRootPathLength(sAbsPath));
            List<String> lTmp = DefaultStorageManager.getInstance()
                    .getRootPathList();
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
        }
        Log.d(TAG, "tmp: " + tmp);

        if(null != tmp){
            // Labels come from splitting the whole label string, so the root and storage texts
            // each yield one label provided they contain no "/".
            mRes.mDisplayTexts = tmp.split("/");
        }
        String[] sSubPost = (sPostPath == null) ? null : sPostPath.split("/");
        int iSubNum = 0;
        if(null != sSubPost){
            iSubNum = sSubPost.length;
            if(iSubNum > 0){
                // A remainder that starts with "/" splits with an empty first piece, which is not
                // a folder and is dropped from the count: "/DCIM" gives ["", "DCIM"] and a count
                // of 1.
                if("".equals(sSubPost[0]) || "/".equals(sSubPost[0])){
                    iSubNum--;
                }
            }
        }
        // Slots are the prefixes plus one per counted folder; in the example that is 2 + 1 = 3,
        // matching the three labels root, internal and "DCIM".
        int num = sPrePath.length;
        if(iSubNum > 0){
            num += iSubNum;
        }
        mRes.mCorrdPaths = new String[num];
        for(int i = 0; i < sPrePath.length; i++){
            Log.d(TAG,
                    "sPrePath[i]: " + sPrePath[i]);
            mRes.mCorrdPaths[i] = sPrePath[i];
        }
        if(iSubNum > 0){
            Log.d(TAG, "iSubNum > 0 ");
            int j = sPrePath.length;
            // Walks sSubPost from index 0 for iSubNum pieces, skipping empty ones; each kept piece
            // extends the previous slot by "/" and the piece. A slot the loop leaves unfilled
            // stays null, and its tab gets a null tag, which the click handler ignores.
            for(int i = 0; i < iSubNum; i++){
                if(!"".equals(sSubPost[i]) && !"/".equals(sSubPost[i])){
                    mRes.mCorrdPaths[j] = mRes.mCorrdPaths[j - 1] + "/" + sSubPost[i];
                    j += 1;
                }
            }
        }

        return mRes;
    }

    /**
     * 根据给定文本显示标签栏
     */
    public void showNavigationAccordingToString(String text) {

        // Rebuilds the row from plain text without touching the stack. Each "/"-separated piece
        // becomes a tab with an empty path, and a leading "/" produces an empty first label.
        int count = mTabsHolderView.getChildCount();
        mTabsHolderView.removeViews(0, count);
        mTabsCounter = -1;

        String[] tabs = text.split("/");
        Log.d(TAG, "tabs.length " + tabs.length);

        for (int i = 0; i < tabs.length; i++) {
            Log.d(TAG, "tabs[]" + tabs[i]);
            addTab(tabs[i], "");
        }
    }

    /**
     * 添加标签
     * @param text 标签显示内容
     * @param path 标签路径
     */
    private void addTab(String text, String path) {
        Log.d(TAG, "addTab, text: " + text + ", path: " + path);
        // A null path stays null, so that tab's tag is null.
        path = preProc(path);

        mTabsCounter++;

        // The blank tab is created once; after that it is detached here and re-added after the new
        // button, so it is always the last child.
        if (mBlankTab == null) {
            mBlankTab = new Button(getContext());
            mBlankTab.setBackgroundResource(R.drawable.fm_blank_tab_light);
            mBlankTab.setStateListAnimator(null);
        } else {
            mTabsHolderView.removeView(mBlankTab);
        }

        AmigoButton btn = new AmigoButton(getContext());
        // The id equals this tab's position in the row, 0 for the first, and the click handler
        // passes it to updatePathStack as the stack index to keep.
        btn.setId(mTabsCounter);
        btn.setTextSize(16.0f);
        btn.setBackgroundResource(R.drawable.custom_tab_light);
        btn.setStateListAnimator(null);

        if (text.length() <= TAB_TEXT_LENGTH) {
            btn.setText(text);
        } else {
            btn.setText(text.substring(0, TAB_TEXT_LENGTH));
        }

        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                new MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Left margin only; initDisplayMetrics always sets it negative, so each tab overlaps the
        // one before it.
        mlp.setMargins(mTabMarginLeft, 0, 0, 0);
        btn.setLayoutParams(mlp);

        setBtnPadding(text, btn);

        btn.setOnClickListener(navigationBtnClick);

        // This tag is what the click handler compares with the current directory.
        btn.setTag(path);

        mTabsHolderView.addView(btn);

        Log.d(TAG, "tab button tag set: " + path + ", button: " + btn.toString());

        mlp = new LinearLayout.LayoutParams(new MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // MATCH_PARENT width lets the filler take whatever space the tabs leave.
        mlp.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);
        mBlankTab.setLayoutParams(mlp);

        mTabsHolderView.addView(mBlankTab);

        // One delayed scroll is posted per tab, so rebuilding n tabs posts n scrolls to the right
        // end.
        postDelayed(new Runnable() {
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        }, NAV_BAR_AUTO_SCROLL_DELAY);

    }

    private void setBtnPadding(String text, AmigoButton btn) {
        LogUtil.d(TAG, "text: " + text + ", mTabsCounter: " + mTabsCounter);
        // Only the first tab gets the wider left padding; later tabs use the right value on both
        // sides.
        if (mTabsCounter==0) {
            btn.setPadding(mBtnPaddingLeft, 0, mBtnPaddingRight, 0);
        } else {
            btn.setPadding(mBtnPaddingRight, 0, mBtnPaddingRight, 0);
        }
    }

    private OnClickListener navigationBtnClick = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            String path = (String) view.getTag();
            Log.d(TAG, "navigationBtnClick, id: " + id + ", path: " + path
                    + " ,mTabScounter = " + mTabsCounter);

            Log.d(TAG, "getCurrentPath():" + getCurrentPath() + "==");

            // While the current path is under "/category", a tap on the tab with id 1 is ignored.
            if (getCurrentPath().startsWith("/category") && id == 1) {
                Log.d(TAG, "category navigation.");
                return;
            }

            // Tapping the tab of the current directory does nothing. Otherwise the stack is
            // trimmed first, the row is then rebuilt from the new top, and only after that is the
            // listener told, so the stack and tabs already show the chosen directory.
            if(!getCurrentPath().equals(path) && path !=null){
                updatePathStack(id);
                pathStackInfo();

                showNavigationPathTab();
                pathStackInfo();
                if (null != mListener) {
                    mListener.onBreadCrumbsViewClick();
                }

                pathStackInfo();
            }else{
                Log.d(TAG, "click current path position, will not update.");
            }
        }

    };

    /**
     * Fired only after a tab tap has changed the current directory and the row has been redrawn.
     */
    public interface OnBreadCrumbsViewClickListener{
        void onBreadCrumbsViewClick();
    }

    /**
     * Values are in pixels and chosen by exact density match, so any density not equal to one of
     * the five constants takes the last branch. Branches that leave padding unset keep the default
     * of 48; only hdpi lowers it to 32, while xxhdpi and xxxhdpi raise it.
     */
    private void initDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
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
}
