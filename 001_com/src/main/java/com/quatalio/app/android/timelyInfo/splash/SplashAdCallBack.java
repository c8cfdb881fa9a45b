package com.quatalio.app.android.timelyInfo.splash;

import android.content.Intent;

/**
 * SplashAdHandler passes an empty adid to every method except getSplashCloseIntent, which receives
 * the place ID. getSplashCloseIntent may return null.
 */
public interface SplashAdCallBack {

    /**
     * 广告成功加载
     * 
     * @param adid
     *            广告位id
     */
    public void onAdPresent(String adid);

    /**
     * 广告加载失败
     * 
     * @param adid
     *            广告位id
     * @param msg
     *            错误码
     */
    public void onAdFailed(String adid, String msg);

    /**
     * 广告加载超时
     */
    public void onAdTimeOut(String adid);

    /**
     * 广告被点击
     */
    public void onAdClick(String adid);

    /**
     * 广告关闭
     */
    public void onAdDismissed(String adid);

    /**
     * 广告被跳过
     */
    public void onAdJump(String adid);

    /**
     * 全局超时
     */
    public void onGlobalTimeout();

    /**
     * 获取广告关闭跳转的界面
     */
    public Intent getSplashCloseIntent(String adid);
}
