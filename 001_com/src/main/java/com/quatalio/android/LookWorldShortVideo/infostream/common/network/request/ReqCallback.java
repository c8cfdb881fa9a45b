package com.quatalio.android.LookWorldShortVideo.infostream.common.network.request;

import androidx.annotation.NonNull;

public interface ReqCallback {

    void onResult(@NonNull RequestApi.RequestResult requestResult);
}
