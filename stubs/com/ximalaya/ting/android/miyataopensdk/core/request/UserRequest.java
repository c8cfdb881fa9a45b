package com.ximalaya.ting.android.miyataopensdk.core.request;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.Map;

/**
 * Stand-in for the audio SDK's user request: the audio service's account server is not rebuilt,
 * so the request fails as when no one is signed in.
 */
public class UserRequest {
    public static final int ERROR_NOT_SIGNED_IN = 401;

    public static void getUserInfo(Map<String, String> params,
                                   IDataCallBack<ResponseData<LoginInfoModelNew>> callBack) {
        callBack.onError(ERROR_NOT_SIGNED_IN, "未登录");
    }
}
