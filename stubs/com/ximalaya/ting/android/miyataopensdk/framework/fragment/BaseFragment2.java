package com.ximalaya.ting.android.miyataopensdk.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the audio SDK's base page: inflates the page's layout, then runs initUi and
 * loadData; canUpdateUi tells whether the page still shows.
 */
public class BaseFragment2 extends Fragment {
    protected Context mContext;

    public int getContainerLayoutId() {
        return 0;
    }

    public int getTitleBarId() {
        return 0;
    }

    protected void initUi(Bundle savedInstanceState) {
    }

    protected void loadData() {
    }

    protected String getPageLogicName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layout = getContainerLayoutId();
        return layout == 0 ? null : inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(savedInstanceState);
        loadData();
    }

    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public boolean canUpdateUi() {
        return isAdded() && getView() != null;
    }

    public void finishFragment() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
