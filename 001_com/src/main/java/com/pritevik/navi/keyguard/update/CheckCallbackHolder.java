/*
 * Abstract SDK check callback that can also carry one arbitrary tagged value.
 */
package com.pritevik.navi.keyguard.update;

import com.evbeto.appupgrade.sdk.logic.CheckManager;

abstract class CheckCallbackHolder extends TaggedHolder implements CheckManager.CheckCallBack {

}
