/*
 * Fetches the caller's region from an IP-to-region endpoint by giving BaseService a fixed URL and
 * a parser that unwraps the data field of a JsonResult<Ip2Region> reply.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.network;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.RequestApi;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.Ip2Region;
import com.smart.system.commonlib.GsonUtils;

public class Ip2RegionGetService extends BaseService<Ip2Region> {
    @Override
    @NonNull
    protected String makeUrl(){
        return "http://nav.api.example/api/nav/ip2region?";
    }

    @Override
    protected Ip2Region parserJson(@NonNull RequestApi.RequestResult requestResult) throws NetException {
        // A failed request returns null instead of throwing; any exception while parsing or
        // unwrapping a successful reply becomes a NetException with JSON_ERROR.
        if(requestResult.success) {
            try {
                TypeToken<JsonResult<Ip2Region>> typeToken = new TypeToken<JsonResult<Ip2Region>>() {};
                JsonResult<Ip2Region> jsonResult = GsonUtils.fromJson(requestResult.resultJsonString, typeToken.getType());
                Ip2Region ip2Region = jsonResult.data;
                return ip2Region;
            } catch (Exception e) {
                throw new NetException(NetException.JSON_ERROR);
            }
        }
        return null;
    }
}
