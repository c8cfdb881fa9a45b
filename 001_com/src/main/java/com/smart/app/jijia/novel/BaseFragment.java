/*
 * Tracks whether the fragment is the focused page in a ViewPager and passes a change to the
 * subclass hook onFocusChanged only when the state really flips. The lifecycle overrides call
 * through to the framework, and the create, view-creation, pause, resume, stop and destroy
 * callbacks also write a debug log line.
 */
package com.smart.app.jijia.novel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * Starts false, so a first setFocusInViewPager(false) triggers no callback;
     * setFocusInViewPager is the only writer.
     */
    private boolean focusInViewPager = false;

    public void setFocusInViewPager(boolean hasFocus) {
        DebugLogUtil.debug("BaseFragment", ".setFocusInViewPager mHasFocusInViewPager:" + this.focusInViewPager + ", hasFocus:" + hasFocus + ", fragment:" + this);
        // Only a real change is forwarded: calling with true twice in a row fires onFocusChanged
        // once, so subclasses don't repeat their work on duplicate signals.
        if(this.focusInViewPager != hasFocus) {
            this.focusInViewPager = hasFocus;
            onFocusChanged(hasFocus);
        }
    }

    /**
     * Empty by default; it runs after the field already holds the new value, so a subclass reading
     * the flag here sees the updated state.
     */
    protected void onFocusChanged(boolean hasFocus) {

    }

    /**
     * Separate from setFocusInViewPager; it neither reads nor changes the tracked focus flag.
     */
    public void onViewPagerFocus(boolean hasFocus) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the runtime subclass name, so each concrete fragment can be told apart in the log.
        DebugLogUtil.debug("BaseFragment", getClass().getSimpleName() + ".onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DebugLogUtil.debug("BaseFragment", getClass().getSimpleName() + ".onCreateView");
        // Returns the framework default, so a subclass that needs a visible view must override
        // this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtil.debug("BaseFragment", getClass().getSimpleName() + ".onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogUtil.debug("BaseFragment", getClass().getSimpleName() + ".onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLogUtil.debug("BaseFragment", getClass().getSimpleName() + ".onResume");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLogUtil.debug("BaseFragment", getClass().getSimpleName() + ".onStop");
    }

    @Override
    public String toString() {
        // Appends the focus flag to the framework's description; this is the text that the
        // "fragment:" part of the focus log prints.
        return super.toString() + " {" + "mHasFocusInViewPager=" + focusInViewPager + '}';
    }
}
