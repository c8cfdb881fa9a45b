/*
 * Builds a GET request for the getUnActiveData.do endpoint and turns its JSON reply into an
 * UnActiveData object. The constructor fills mUrlParams once through constructBaseParams, so the
 * timestamp and the dt date are fixed when the service is created, not when makeUrl runs. makeUrl
 * passes those parameters and REQUEST_HEAD to MakeUrlHelper. parserJson either returns an object
 * with success set to true or throws NetException JSON_ERROR.
 */
package com.pritevik.storylocker.network.service;

import android.content.Context;

import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.network.MakeUrlHelper;
import com.pritevik.storylocker.network.NetException;
import com.pritevik.storylocker.network.entity.UnActiveData;
import com.pritevik.storylocker.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UnActiveDataGetService extends BaseGetService<UnActiveData> {

    private static final String TAG = "UnActiveDataGetService";

    private static final String REQUEST_HEAD = "getUnActiveData.do?";
    private static final String DATE_TIME = "dt";

    public UnActiveDataGetService(final Context context) {
        super(context);
        this.mUrlParams = constructBaseParams(context);
    }

    /**
     * Collects version, user id, timestamp, screen density size, next-midnight date and signature
     * as name/value pairs in that order. Only the returned list is stored; nothing is recomputed
     * later.
     */
    private List<NameValuePair> constructBaseParams(final Context context) {
        final String version = MakeUrlHelper.getVersionName(this.mContext);
        final String userId = DataCacheBase.getUserId(context);
        final long currentTimeMillis = System.currentTimeMillis();
        final String screenSize = DataCacheBase.getDensityDpiSize(this.mContext);
        // dt is the next midnight after now, not the current date. It goes through
        // DateUtils.simpleFormateDateToString, so its text form depends on that helper.
        final String dateTime = DateUtils.simpleFormateDateToString(
                new Date(DateUtils.getMillisecondOfNextMidnight()));
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("v", version));
        params.add(new BasicNameValuePair("u", userId));
        // t holds epoch milliseconds taken at construction, sent as a decimal string such as
        // "1700000000000".
        params.add(new BasicNameValuePair("t", String.valueOf(currentTimeMillis)));
        params.add(new BasicNameValuePair("ss", screenSize));
        params.add(new BasicNameValuePair("dt", dateTime));
        // The signature comes from MakeUrlHelper.getSign(context) rather than an inline MD5 as in
        // the other services, so which of these values it covers is not decided here.
        final String sign = MakeUrlHelper.getSign(context);
        params.add(new BasicNameValuePair("s", sign));
        return params;
    }

    @Override
    protected String makeUrl() throws NetException {
        return MakeUrlHelper.makeUrl(mContext, REQUEST_HEAD, this.mUrlParams);
    }

    @Override
    protected UnActiveData parserJson(final String jsonText) throws NetException {
        UnActiveData unActiveData = new UnActiveData();
        // parseJson reads every field with getString or getInt, so one missing or mistyped key
        // rejects the whole response with NetException JSON_ERROR. The object marked unsuccessful is
        // never returned.
        try {
            final JSONObject data = new JSONObject(jsonText);
            parseJson(data, unActiveData);
            unActiveData.setSuccess(true);
        } catch (Exception e) {
            unActiveData.setSuccess(false);
            DebugLogUtil.d(TAG, "" + e);
            throw new NetException(NetException.JSON_ERROR, e);
        }
        // This line runs only when parsing succeeded, so it always logs true.
        DebugLogUtil.d(TAG, "parserJson isSuccess = " + unActiveData.isSuccess());
        return unActiveData;
    }

    /**
     * Copies ten fields from the top level of the reply, not from a nested "data" object. Any
     * getString or getInt failure stops the copy part-way and propagates as JSONException.
     */
    private void parseJson(final JSONObject json, UnActiveData unActiveData) throws JSONException {
        unActiveData.setImageUrl(json.getString("iu"));
        unActiveData.setImageMd5(json.getString("im"));
        unActiveData.setImageContent(json.getString("ic"));
        unActiveData.setDateTime(json.getString(DATE_TIME));
        // getInt throws JSONException if "ri" is absent or cannot be read as an int.
        unActiveData.setRelateImageId(json.getInt("ri"));
        unActiveData.setRequestTime(json.getString("rt"));
        // The three interval fields ird, idi and idm must all be present and read as ints, or the
        // whole reply is rejected.
        unActiveData.setRequestIntervalDay(json.getInt("ird"));
        unActiveData.setIntervalDayIncrement(json.getInt("idi"));
        unActiveData.setIntervalDayMax(json.getInt("idm"));
        unActiveData.setShowTimeStr(json.getString("st"));
    }

}
