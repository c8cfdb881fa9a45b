/*
 * Abstract base for the category screen's fragments. It caches the hosting CategoryBaseActivity,
 * owns a Handler that forwards messages to the subclass, and pads views for the status and
 * navigation bars. onCreate creates the handler and caches the activity, and onStart makes the
 * fragment the activity's back-press target. onDetach runs queued tasks before it drops the view
 * and activity references. The send and post helpers share the handler under the fragment's
 * monitor, so calls made after onDestroy are dropped silently.
 */
package com.pritevik.navi.keyguard.category;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.smart.system.keyguard.R;
import com.smart.system.keyguard.SmartDeviceUtils;

import java.util.ArrayList;
import java.util.List;

import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;

/**
 * Subclasses must set rootView before onCreateView runs. onCreateView only returns it, and
 * onActivityCreated looks up the back button and description view in it. The handler lives from
 * onCreate to onDestroy and routes every message to handleFragmentMessage.
 */
public abstract class  BaseFragment extends Fragment {
    /**
     * Null when the host is not a CategoryBaseActivity and after onDetach; the padding helpers and
     * the back button read it.
     */
    protected CategoryBaseActivity activity = null;
    protected View rootView = null;
    protected TextView descriptionView = null;
    /**
     * Guarded by the fragment's monitor; null before onCreate and after onDestroy.
     */
    private Handler handler = null;

    // 待执行任务，在onDetach时执行仍有效且未完成的任务
    List<PendingTask> pendingTasks = new ArrayList<>();

    /**
     * The base run only marks the task finished, so an override must call super.run() to record
     * completion. A task still enabled and not finished at detach is run by runPendingTasks.
     */
    abstract class PendingTask implements Runnable {
        private volatile boolean enabled = true;
        private volatile boolean finished = false;

        boolean isFinished() {
            return finished;
        }

        boolean isEnabled() {
            return enabled;
        }

        @Override
        public void run() {
            finished = true;
        }
    }

    /**
     * The null token removes every queued message and runnable before the handler is dropped, so
     * nothing reaches handleFragmentMessage after onDestroy.
     */
    private void releaseHandler() {
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }

    private void initHandler() {
        synchronized (this) {
            // A Handler with no Looper argument binds to the calling thread's Looper, which here
            // is the thread running onCreate.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    handleFragmentMessage(msg);
                }
            };
        }

    }

    /**
     * Runs each enabled, unfinished task on the detaching thread, then empties the list whether or
     * not any ran. Example: of three queued tasks, one of which already completed, two run here.
     */
    private void runPendingTasks() {
        if (pendingTasks != null && pendingTasks.size() > 0) {
            for (PendingTask task : pendingTasks) {
                if (task.isEnabled() && !task.isFinished()) {
                    task.run();
                }
            }
            pendingTasks.clear();
        }

    }

    /**
     * Removing and re-adding moves an existing task to the end, so each task appears once and
     * keeps its latest position. Matching uses equals, which is identity unless a subclass
     * overrides it.
     */
    void enqueueTask(PendingTask task) {
        if (pendingTasks.contains(task)) {
            pendingTasks.remove(task);
        }
        pendingTasks.add(task);
    }

    protected abstract void handleFragmentMessage(Message msg);

    protected abstract boolean handleBackPressed();

    /**
     * Uses the keyguard host's cross-activity manager when a host instance exists, else the
     * RomCrossActivityManager singleton. getActivity() is dereferenced, so the fragment must be
     * attached.
     */
    protected void notifyDataChanged() {
        if (KeyguardViewHostManager.getInstance() == null) {
            RomCrossActivityManager.getInstance().notifyDataChange(getActivity().getApplicationContext());
        } else {
            KeyguardViewHostManager.getInstance().getCrossActivityManager()
                    .notifyDataChange(getActivity().getApplicationContext());
        }
    }

    //延迟执行Runnable
    protected void postDelayedTask(Runnable r, long delayMills) {
        // A null handler means onCreate has not run or onDestroy already has, and the runnable is
        // dropped.
        synchronized (this) {
            if (handler != null) {
                handler.postDelayed(r, delayMills);
            }
        }
    }

    //发送
    protected void sendMessageWhat(int what) {
        synchronized (this) {
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
        }
    }

    protected void sendMessageWithArgs(int what, int arg1, int arg2) {
        synchronized (this) {
            if (handler != null) {
                // obtainMessage takes a pooled Message already targeted at this handler.
                Message message = handler.obtainMessage(what, arg1, arg2);
                handler.sendMessage(message);
            }
        }
    }
    
    protected void sendMessageWithObject(int what, Object object) {
        synchronized (this) {
            if (handler != null) {
                Message message = handler.obtainMessage(what, object);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Top padding becomes the status bar height. Bottom padding becomes the navigation bar height
     * only when applyBottom is set and the bar is shown, otherwise zero. Start and end padding are
     * kept.
     */
    protected void applyRootPadding(View mRootView, boolean applyBottom) {
        if (mRootView != null) {
            int paddingStart = mRootView.getPaddingStart();
            int paddingEnd = mRootView.getPaddingEnd();
            int paddingTop = DataCacheBase.getStatusBarHeight(activity);
            int paddingBottom = 0;
            if (applyBottom) {
                if (SmartDeviceUtils.isNavigationBarShow(activity)) {
                    paddingBottom = DataCacheBase.getNavigationBarHeight(activity);
                }
            }

            mRootView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null when a subclass never set rootView; then no description view or back button is
        // bound.
        if (rootView != null) {

            descriptionView = (TextView) rootView.findViewById(R.id.description_textview);
            View backView = rootView.findViewById(R.id.back_img);
            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // activity is cleared in onDetach, so a click arriving after detach does
                        // nothing.
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
        Activity activity = getActivity();
        // Any other host leaves activity null, which turns off back-press routing in onStart and
        // the back button.
        if (activity instanceof CategoryBaseActivity) {
            this.activity = (CategoryBaseActivity) activity;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Never inflates. It returns whatever the subclass assigned, and null leaves the fragment
        // without a view.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseHandler();
    }

    @Override
    public void onDetach() {
        // Pending tasks run before super.onDetach and before the references below are cleared, so
        // they can still use activity and rootView.
        runPendingTasks();
        super.onDetach();
        activity = null;
        rootView = null;
        descriptionView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each fragment that starts replaces the activity's back-press target, so the most
        // recently started one handles back.
        if (this.activity != null) {
            this.activity.setCurrentFragment(this);
        }
    }

    /**
     * Unlike applyRootPadding, it keeps existing top and bottom padding unless a flag overrides
     * them. Example: with applyBottom, a visible 48px navigation bar and extraBottom 16, bottom
     * becomes 64; with the bar hidden it becomes 16.
     */
    protected void applyChildPadding(View childView, boolean holdStatusBar, boolean applyBottom, int extraBottom) {
        if (childView != null) {
            int paddingStart = childView.getPaddingStart();
            int paddingEnd = childView.getPaddingEnd();
            int paddingTop = childView.getPaddingTop();
            int paddingBottom = childView.getPaddingBottom();

            if (holdStatusBar) {
                paddingTop = DataCacheBase.getStatusBarHeight(activity);
            }
            if (applyBottom) {
                if (SmartDeviceUtils.isNavigationBarShow(activity)) {
                    paddingBottom = DataCacheBase.getNavigationBarHeight(activity) + extraBottom;
                } else {
                    paddingBottom = extraBottom;
                }
            }


            childView.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);

        }
    }

    protected void listenChildInsets(View childView, boolean holdStatusBar, boolean applyBottomInsets, int extraBottom) {
        if (childView == null) {
            return;
        }
        // Padding is recomputed from cached bar heights, not from the insets passed in, and the
        // insets are returned unconsumed so other views still receive them.
        childView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                String tag = "BaseFragment";
                DebugLogUtil.d(tag, "setOnApplyWindowInsetsForChildViewListener --> mChildView onChange.");
                applyChildPadding(childView, holdStatusBar, applyBottomInsets, extraBottom);
                return insets;
            }
        });

    }

    protected void listenRootInsets(View mRootView, boolean applyButtonInsets) {
        if (mRootView == null) {
            return;
        }

        // Each inset change reapplies applyRootPadding with the flag captured here; the insets
        // pass on unconsumed.
        mRootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                String tag = "BaseFragment";
                DebugLogUtil.d(tag, "setOnApplyWindowInsetsListener --> mRootView onChange.");
                applyRootPadding(mRootView, applyButtonInsets);
                return insets;
            }
        });

    }

}
