/*
 * Builds a personal page that shows the signed-in user's avatar, name and VIP expiry, an optional
 * ad image, and a tab pager. The tabs and the action button depend on the account's app type.
 * initUi binds the views, sets up the ad and tabs, registers for login callbacks and for the local
 * "refresh_mine_data_action" broadcast, and records a page-view trace. loadData fetches user info,
 * fills the header and stores the result on LoginHelper. A refresh broadcast reruns both loadData
 * and setupTabs, while a login-state change reruns loadData alone. onDestroy undoes both
 * registrations and records a page-exit trace.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.trace.core.api.event.Trace;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.TabCommonAdapter;
import com.ximalaya.ting.android.miyataopensdk.core.listener.LoginStatusListener;
import com.ximalaya.ting.android.miyataopensdk.core.manager.AccountManager;
import com.ximalaya.ting.android.miyataopensdk.core.manager.ImageLoaderUtil;
import com.ximalaya.ting.android.miyataopensdk.core.manager.LoginHelper;
import com.ximalaya.ting.android.miyataopensdk.core.request.UserRequest;
import com.ximalaya.ting.android.miyataopensdk.core.util.ImageViewUtil;
import com.ximalaya.ting.android.miyataopensdk.core.util.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.core.util.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.TuiAAd;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.MyViewPager;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.ximalaya.ting.android.miyataopensdk.view.AlertDialog;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements LoginStatusListener so that LoginHelper can reach this page while it is registered,
 * from initUi until onDestroy.
 */
public class MineFragment extends BaseFragment2 implements LoginStatusListener {
    private View midLine;
    private RoundImageView avatarView;
    private TextView nameView;
    private TextView vipView;
    private TextView logoutView;
    private RoundImageView adImage;
    private PagerSlidingTabStrip tabStrip;
    private MyViewPager contentPager;
    /**
     * Rebuilt by each setupTabs call: one holder for app type 2, two for types 3 and 4, and left
     * as it was for any other type. updateTabTitle edits these holders' titles in place.
     */
    private List<TabCommonAdapter.FragmentHolder> fragmentHolders;
    /**
     * Created on the first unbind click and reused after that, so its listeners are attached only
     * once.
     */
    private AlertDialog logoutDialog;

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_mine;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        avatarView = (RoundImageView) findViewById(R.id.framework_mine_iv_head);
        nameView = (TextView) findViewById(R.id.framework_mine_tv_name);
        logoutView = (TextView) findViewById(R.id.framework_mine_tv_logout);
        vipView = (TextView) findViewById(R.id.framework_mine_tv_vip);
        contentPager = (MyViewPager) findViewById(R.id.mine_pager_content);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.mine_indicator);
        midLine = findViewById(R.id.view_tab_mid_line);
        adImage = (RoundImageView)findViewById(R.id.mine_iv_ad);
        // The view lookups above must run first, because initAd and setupTabs use adImage,
        // tabStrip, contentPager, midLine and logoutView directly.
        initAd();
        setupTabs();
        // Paired with removeLoginListener in onDestroy, so callbacks stop once the page is gone.
        LoginHelper.getInstance().addLoginListener(this);
        //注册刷新数据的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_mine_data_action");
        // Registered with mContext and unregistered in onDestroy through the same
        // LocalBroadcastManager, so the receiver is not left behind.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(refreshReceiver, intentFilter);
        //页面加载统计
        Trace trace = new Trace();
        trace.pageView(37487,"mySpace");
        trace.createTrace();
    }

    @Override
    protected void loadData() {
        HashMap<String, String> params = new HashMap<>();
        // The request is sent with an empty parameter map.
        UserRequest.getUserInfo(params, new IDataCallBack<ResponseData<LoginInfoModelNew>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<LoginInfoModelNew> object) {
                // The response can arrive after the fragment has lost its views, and this check
                // keeps them from being touched then.
                if(!canUpdateUi()){
                    return;
                }
                // A null response or null data clears the stored login info and falls back to a
                // generic name built from the account id. For example, userId 123 shows "用户123",
                // with the default avatar and the VIP line hidden.
                if(object == null || object.getData() == null){
                    LoginHelper.getUserStore().setLoginInfo((LoginInfoModelNew) null);
                    nameView.setText("用户"+ AccountManager.getInstance().userId);
                    avatarView.setImageResource(R.drawable.mine_icon_space_default_avatar_210);
                    vipView.setVisibility(View.GONE);
                    return;
                }
                LoginInfoModelNew data = object.getData();
                // The same model is also written to the user store below, so both places hold the
                // fresh info.
                LoginHelper.getInstance().setLoginInfo(data);
                ImageLoaderUtil.getInstance(mContext).displayImage(avatarView, data.getMobileLargeLogo(), R.drawable.mine_icon_space_default_avatar_210);
                nameView.setText(data.getNickname());
                // The expiry text is set only for VIP users, and the line is hidden otherwise. The
                // date is formatted through NumberFormatUtil and followed by "到期".
                if (data.isVip()){
                    vipView.setText(NumberFormatUtil.formatDate(data.getExpireDate()) + "到期");
                }
                vipView.setVisibility(data.isVip() ? View.VISIBLE : View.GONE);
                LoginHelper.getUserStore().setLoginInfo(data);
            }

            @Override
            public void onError(int code, String message) {
                if(!canUpdateUi()){
                    return;
                }
                // On error the name text is left unchanged; only the avatar is reset and the VIP
                // line hidden, and the server message is shown as a toast.
                avatarView.setImageResource(R.drawable.mine_icon_space_default_avatar_210);
                ToastUtil.showToast(message);
                vipView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here means it does not outlive the page's window.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        LoginHelper.getInstance().removeLoginListener(this);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);
        Trace trace = new Trace();
        trace.pageExit(37488,"mySpace");
        trace.createTrace();
    }

    @Override
    protected String getPageLogicName() {
        return "mySpace";
    }

    /**
     * This method is static because it only reaches singletons. It traces the bind click and then
     * asks AccountManager to bind the account.
     */
    private static void onBindClick(View view) {
        Trace trace = new Trace();
        trace.click(41790);
        trace.put("item","账号绑定");
        trace.put("currPage","mySpace");
        trace.createTrace();
        AccountManager.getInstance().bindAccount();
    }

    private void onUnbindClick(View view) {
        Trace trace = new Trace();
        trace.click(41790);
        trace.put("item","账号解绑");
        trace.put("currPage","mySpace");
        trace.createTrace();
        // The dialog's left button confirms the unbind, and its right button only closes the
        // dialog.
        if (logoutDialog == null){
            logoutDialog = new AlertDialog(getActivity());
            logoutDialog.setLeftClickListener(v->onLogoutConfirm(v));
            logoutDialog.setRightClickListener(v->onDialogRightClick(v));
        }
        // A separate trace records that the dialog is being shown, apart from the click trace
        // above.
        Trace dialogTracker = new Trace();
        dialogTracker.setMetaId(41795);
        dialogTracker.setServiceId("dialogView");
        dialogTracker.createTrace();
        logoutDialog.show();
    }
    private void onDialogRightClick(View view){
        logoutDialog.dismiss();
    }

    /**
     * Traces the confirm click, asks AccountManager to unbind, then closes the dialog.
     */
    private void onLogoutConfirm(View view) {
        Trace trace = new Trace();
        trace.setMetaId(41796);
        trace.setServiceId("dialogClick");
        trace.createTrace();
        AccountManager.getInstance().unbindAccount();
        logoutDialog.dismiss();
    }

    /**
     * Used only for app type 4. It traces the click, then logs out through LoginHelper.
     */
    private void onExitClick(View view) {
        Trace trace = new Trace();
        trace.click(37490);
        trace.put("currPage","mySpace");
        trace.createTrace();
        LoginHelper.logout(mContext);
    }

    private void onAdClick(View view){
        // The ad is opened before its click trace is recorded.
        AdManager.getInstance(Utils.getContext()).openAd(this);
        Trace trace = new Trace();
        trace.click(41911);
        trace.put("currPage","mySpace");
        trace.put("type","推啊互动游戏广告");
        trace.put("isAd","true");
        trace.createTrace();
    }

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the user info and rebuilds the tabs, which replaces the pager adapter with a
            // new one. This happens only while the views are usable and only for this action.
            if(canUpdateUi() && intent.getAction().equals("refresh_mine_data_action")){
                loadData();
                setupTabs();
            }
        }
    };

    private void initAd(){
        TuiAAd ad = AdManager.getInstance(Utils.getContext()).getTuiAAd();
        // With no ad config, or an empty image URL for this page, the ad view is hidden and no
        // exposure is reported.
        if(ad == null || TextUtils.isEmpty(ad.getMinePage())){
            adImage.setVisibility(View.GONE);
            return;
        }

        adImage.setVisibility(View.VISIBLE);
        // The image is loaded as a bitmap so that ImageViewUtil can size the view to the bitmap
        // before the bitmap is shown.
        Glide.with(mContext).asBitmap().load(ad.getMinePage()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                ImageViewUtil.resizeToBitmap(resource,adImage);
                adImage.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        adImage.setOnClickListener(v -> {
            onAdClick(v);
        });
        // The exposure is reported as soon as a URL exists, without waiting for the image to
        // finish loading.
        AdManager.getInstance(Utils.getContext()).reportAdShown();

        Trace trace = new Trace();
        trace.setMetaId(41912);
        trace.setServiceId("slipPage");
        trace.put("currPage","mySpace");
        trace.put("exploreType","1");
        trace.put("type","推啊互动游戏广告");
        trace.put("isAd","true");
        trace.createTrace();
    }

    /**
     * Picks the tab set and the action button from AccountManager.appType. The "isThirdLoginBind"
     * preference matters only for type 3. For any type other than 2, 3 or 4, nothing is changed.
     */
    private void setupTabs() {
        int type = AccountManager.getInstance().appType;
        boolean isThirdLoginBind = SharedPreferencesUtil.getInstance(mContext).getBoolean("isThirdLoginBind");
        // Type 2 shows a single bought tab that does not stretch. The logout view is made
        // INVISIBLE, so it keeps its space in the layout.
        if (type == 2){
            tabStrip.setShouldExpand(false);
            midLine.setVisibility(View.GONE);
            logoutView.setVisibility(View.INVISIBLE);
            fragmentHolders = new ArrayList<>();
            fragmentHolders.add(new TabCommonAdapter.FragmentHolder(MyBoughtFragment.class, "已购", null));
            TabCommonAdapter adapter = new TabCommonAdapter(getChildFragmentManager(), fragmentHolders);
            contentPager.setAdapter(adapter);
            tabStrip.setViewPager(contentPager);
        }else if (type == 3){
            tabStrip.setShouldExpand(true);
            midLine.setVisibility(View.VISIBLE);
            //设置解绑or绑定按钮
            if (isThirdLoginBind){
                logoutView.setText("账号解绑");
                Trace trace = new Trace();
                trace.setMetaId(41791);
                trace.setServiceId("slipPage");
                trace.put("item","账号解绑");
                trace.put("currPage","mySpace");
                trace.createTrace();
                logoutView.setOnClickListener(v->onUnbindClick(v));
            }else{
                logoutView.setText("账号绑定");
                Trace trace = new Trace();
                trace.setMetaId(41791);
                trace.setServiceId("slipPage");
                trace.put("item","账号绑定");
                trace.put("currPage","mySpace");
                trace.createTrace();
                logoutView.setOnClickListener(v->onBindClick(v));
            }
            //设置Tab页
            fragmentHolders = new ArrayList<>();
            fragmentHolders.add(new TabCommonAdapter.FragmentHolder(SubscribeFragment.class, "收藏", null));
            fragmentHolders.add(new TabCommonAdapter.FragmentHolder(MyBoughtFragment.class, "已购", null));
            TabCommonAdapter adapter = new TabCommonAdapter(getChildFragmentManager(), fragmentHolders);
            contentPager.setAdapter(adapter);
            tabStrip.setViewPager(contentPager);
        }else if (type == 4){
            tabStrip.setShouldExpand(true);
            midLine.setVisibility(View.VISIBLE);
            //设置退出按钮
            logoutView.setText("退出");
            logoutView.setOnClickListener(v->onExitClick(v));

            fragmentHolders = new ArrayList<>();
            fragmentHolders.add(new TabCommonAdapter.FragmentHolder(SubscribeFragment.class, "收藏", null));
            fragmentHolders.add(new TabCommonAdapter.FragmentHolder(MyBoughtFragment.class, "已购", null));
            TabCommonAdapter adapter = new TabCommonAdapter(getChildFragmentManager(), fragmentHolders);
            contentPager.setAdapter(adapter);
            tabStrip.setViewPager(contentPager);
        }
    }

    @Override
    public int getTitleBarId() {
        return R.id.framework_vg_title_bar;
    }

    @Override
    public void onUserInfoChanged(LoginInfoModelNew userInfo) {
        // Any change to the user's info closes this page instead of refreshing it.
        finishFragment();
    }

    @Override
    public void onLoginStateChanged(LoginInfoModelNew userInfoNew) {
        // A login-state change only reloads the header; the tabs are not rebuilt.
        loadData();
    }

    /**
     * Appends a count to a tab title. With two tabs, position 0 sets "收藏(count)" and position 1
     * sets "已购(count)"; for example, position 1 with count 5 gives "已购(5)". With one tab, position
     * is ignored and that tab becomes "已购(count)". Nothing happens before the tabs exist.
     */
    public void updateTabTitle(int position, int count) {
        if (!canUpdateUi()){
            return;
        }
        if(fragmentHolders != null && fragmentHolders.size() > 0){
            if(fragmentHolders.size()==2){
                if(position == 0){
                    fragmentHolders.get(0).title = "收藏"+"("+count+")";
                }else if(position == 1){
                    fragmentHolders.get(1).title = "已购"+"("+count+")";
                }
            }else if (fragmentHolders.size() == 1){
                fragmentHolders.get(0).title = "已购"+"("+count+")";
            }

            // The titles were changed in place on the holders, so the strip must be told to redraw
            // them.
            tabStrip.notifyDataSetChanged();
            Trace trace = new Trace();
            trace.click(37489);
            trace.put("tabName",position==0?"收藏":"已购");
            trace.put("currPage","mySpace");
            trace.createTrace();
        }
    }
}
