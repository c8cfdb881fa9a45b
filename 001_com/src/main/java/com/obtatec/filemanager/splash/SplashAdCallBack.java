package com.obtatec.filemanager.splash;

import android.content.Intent;

/**
 * 回调接口，在用户有动作时回调使用者
 * 
 */
public interface SplashAdCallBack {

    /**
     * 广告获取到之后
     * 
     */
    public void onAdPresent(String adId);

    /**
     * 广告关闭
     * 
     */
    public void onAdDismissed(String adId);
    
    /**
     * 广告点击
     * 
     */
    public void onAdClick(String adId);
    
    /**
     * 广告超时
     * 
     */
    public void onAdTimeOut(String adId);
    
    /**
     * 广告异常
     * 
     */
    public void onAdFailed(String adId, String msg);
    
    /**
     * 广告跳过
     * 
     */
    public void onAdJump(String adId);
    
    /**
     * 返回广告关闭后启动的intent
     * 
     */
    public Intent getSplashCloseIntent(String adId);

    /**
     * 广告超时未返回
     * 
     */
    public void  onGlobalTimeout();
}
