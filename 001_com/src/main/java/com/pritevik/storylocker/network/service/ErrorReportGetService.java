package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/** Reports a resource the client found broken (a wallpaper whose file fails its checksum, ...). */
public class ErrorReportGetService extends BaseGetService<Boolean> {
    private static final String REQUEST_HEAD = "errorReport.do?";

    public enum ErrorType {
        MD5_NOMATCH("1");

        private final String code;

        ErrorType(String code) {
            this.code = code;
        }

        public String getErrorCode() {
            return code;
        }
    }

    public enum ResourceType {
        IMAGE("1");

        private final String type;

        ResourceType(String type) {
            this.type = type;
        }

        public String getResourceType() {
            return type;
        }
    }

    public ErrorReportGetService(Context context, String date, String errorCode, String resourceId, String resourceType) {
        super(context);
        mUrlParams = new ArrayList<NameValuePair>();
        mUrlParams.add(new BasicNameValuePair("v", MakeUrlHelper.getVersionName(context)));
        mUrlParams.add(new BasicNameValuePair("u", DataCacheBase.getUserId(context)));
        mUrlParams.add(new BasicNameValuePair("d", date));
        mUrlParams.add(new BasicNameValuePair("ec", errorCode));
        mUrlParams.add(new BasicNameValuePair("id", resourceId));
        mUrlParams.add(new BasicNameValuePair("rt", resourceType));
    }

    @Override
    protected String makeUrl() {
        return MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, mUrlParams);
    }

    /** True when the server answers {"code": 0}. */
    @Override
    protected Boolean parserJson(String jsonText) throws NetException {
        try {
            return new JSONObject(jsonText).optInt("code", -1) == 0;
        } catch (Exception e) {
            throw new NetException(NetException.JSON_ERROR, e);
        }
    }
}
