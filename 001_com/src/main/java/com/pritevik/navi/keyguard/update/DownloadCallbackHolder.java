/*
 * Abstract SDK download callback that can also carry one arbitrary tagged value.
 */
package com.pritevik.navi.keyguard.update;

import com.evbeto.appupgrade.sdk.logic.DownloadManager;

abstract class DownloadCallbackHolder extends TaggedHolder implements DownloadManager.DownloadCallBack{

}
