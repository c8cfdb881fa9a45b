/*
 * Defines the callbacks through which a download component reports each stage of an app download
 * and install to its observers: link checking, start, progress, waiting for network or Wi-Fi,
 * pause, cancel, success or failure, then install start, success or failure. Each callback
 * receives the DownloadInfoObject it concerns, so one listener can watch many downloads and pick
 * out its own by URL.
 */
package com.pritevik.navi.keyguard.appdownload.listener;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

/**
 * 下载进度监听器
 *
 */
public interface DownloadStateListener {
    /**
     * 开始下载时调用
     *
     */
    void onDownloadStart(DownloadInfoObject downloadInfo);

    /**
     * 下载成功后调用
     */
    void onDownloadFinish(DownloadInfoObject downloadInfo);

    /**
     * 下载失败时调用
     */
    void onDownloadFailed(DownloadInfoObject downloadInfo, int errorCode);
    
    /**
     *任务取消下载时调用
     */
    void onDownloadCancel(DownloadInfoObject downloadInfo);

    /**
     * 更新下载的百分比时调用
     */
    void onProgressChange(DownloadInfoObject downloadInfo, int iPercent);

    /**
     * 开始安装
     */
    void onInstalling(DownloadInfoObject downloadInfo);

    /**
     * 安装成功
     */
    void onInstallFinish(DownloadInfoObject downloadInfo);

    /**
     * 安装失败
     */
    void onInstallFail(DownloadInfoObject downloadInfo);

    /**
     * 开始检测下载链接的时候执行这个方法
     */
    void onDownloadPrepare(DownloadInfoObject downloadInfo);

    /*因为网络问题，进入等待状态时执行这个方法
     */
    void onDownloadWaiting(DownloadInfoObject downloadInfo);

    /**
     * 因为网络为非WIFI，进入等待状态时执行这个方法
     */
    void onWaitingWifi(DownloadInfoObject downloadInfo);

    /**
     * Called when a download is paused; the silent download manager in this document leaves it
     * empty.
     */
    void onDownloadPause(DownloadInfoObject downloadInfo);
}
