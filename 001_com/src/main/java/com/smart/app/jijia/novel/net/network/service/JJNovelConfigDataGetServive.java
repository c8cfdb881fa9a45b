package com.smart.app.jijia.novel.net.network.service;

import android.content.Context;

import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.net.network.NetException;
import com.smart.app.jijia.novel.utils.AppInfoUtil;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the app's configuration from the novel server. A good answer is applied to
 * ConfigDataHelper and stored with the time and app version, so InternetManager skips the fetch
 * for the next hours and MyApplication applies it again at the next start.
 */
public class JJNovelConfigDataGetServive extends BaseRequestService<String> {

    public JJNovelConfigDataGetServive(Context context) {
        super(context);
    }

    @Override
    protected String getAction() {
        return "config?";
    }

    @Override
    protected List<NameValuePair> getParams() {
        return new ArrayList<>();
    }

    @Override
    protected String parse(String body) throws NetException {
        try {
            JSONObject data = new JSONObject(body).optJSONObject("data");
            if (data == null || data.optJSONObject("config") == null) {
                throw new NetException("config answer without data.config");
            }
        } catch (JSONException e) {
            throw new NetException("config answer is not JSON", e);
        }
        ConfigDataHelper.parseConfig(context, body);
        ConfigDataHelper.parseFocusImages(body);
        PreferenceUtil.applyString("jj_novel_config_data", body);
        PreferenceUtil.applyLong("last_get_jjnovel_time", System.currentTimeMillis());
        PreferenceUtil.applyString("current_versionname", AppInfoUtil.getVersionName(context));
        return body;
    }
}
