/*
 * Fetches the info-stream configuration. The URL is the shared domain plus a path from string
 * resources, with no query parameters of its own, and the reply body is decoded with Gson into an
 * InfoStreamConfigResponse.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.RequestApi;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamConfigResponse;

/**
 * 信息流配置获取service
 */

public class InfoStreamConfigGetService extends JjApiService<InfoStreamConfigResponse> {
    private static final String LOG_TAG = "InfoStreamConfigGetService";

    public InfoStreamConfigGetService(Context context) {
        super(context);
    }

    @Override
    protected String makeUrl() {
        return MakeUrlHelper.getDomainUrl() + mContext.getString(R.string.smart_info_api_config_path);
    }

    @Override
    protected InfoStreamConfigResponse parserJson(@NonNull RequestApi.RequestResult result) throws NetException {
        // An empty body is rejected before parsing. Any exception from Gson is logged and rethrown
        // as a JSON_ERROR NetException that keeps the original as its cause, so callers get one
        // exception type for every parse failure.
        if (TextUtils.isEmpty(result.resultJsonString)) {
            throw new NetException(NetException.JSON_ERROR);
        }

        DebugLogUtil.d(LOG_TAG, "parserJson: " + result.resultJsonString);

        try {
            return new Gson().fromJson(result.resultJsonString, InfoStreamConfigResponse.class);
        } catch (Exception e) {
            DebugLogUtil.d(LOG_TAG, e + "parse json is error ");
            throw new NetException(NetException.JSON_ERROR, 0, e);
        }
    }

}
