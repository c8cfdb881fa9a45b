/*
 * Requests the info stream channel list from the server and turns the JSON reply into an
 * InfoStreamChannelResponse. The constructor fixes two query parameters on the inherited
 * mUrlParams list. makeUrl joins a domain with a path string resource. parserJson checks the reply
 * body, parses it with Gson and runs transformMultiChannel on the parsed object before returning
 * it. Every failure on that parsing path, including an empty body, reaches the caller as a
 * NetException built with JSON_ERROR, so callers only need to handle one failure type.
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
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamChannelResponse;

import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the info stream channel list.
 */
public class InfoStreamChannelGetService extends JjApiService<InfoStreamChannelResponse> {
    /**
     * Tag passed to DebugLogUtil.d by both log calls in parserJson, so the raw body and any parse
     * failure show up under the same tag.
     */
    private static final String LOG_TAG = "InfoStreamChannelGetService";
    /**
     * Key of the query parameter that carries the comma-separated list set in the constructor. The
     * constant holds only the key; the value is supplied where the pair is added.
     */
    private static final String SUPPORT_SDK_TYPE = "sdks";
    /**
     * Key of the second fixed query parameter. Its value "1" is attached in the constructor.
     */
    private static final String SUPPORT_MULTI = "sm";
    /**
     * Builds a service for one context and adds the two fixed query parameters. Each new instance
     * adds its own copies of the pairs to its inherited list.
     */
    public InfoStreamChannelGetService(Context context) {
        // Java requires the superclass constructor to run first. The lines below then append to
        // the inherited mUrlParams, and makeUrl and parserJson later read the inherited mContext.
        super(context);
        // The whole list goes out as a single parameter whose value is one string, with the
        // numbers kept in the order written here, not as eight separate parameters. Changing a
        // number or its position changes the exact text the server receives.
        mUrlParams.add(new BasicNameValuePair(SUPPORT_SDK_TYPE,"14,33,34,41,42,43,45,44"));
        // Sent as the string "1", because BasicNameValuePair only holds string values.
        mUrlParams.add(new BasicNameValuePair(SUPPORT_MULTI, "1"));
    }

    /**
     * Package-private constant holding a JSON document with a top-level "data" array of channel
     * objects, a numeric "ver" and a "code" of 0. It has the top-level shape that parserJson hands
     * to Gson as InfoStreamChannelResponse. Several entries share the same "n" and "i" values and
     * differ in fields such as "cp", "at" and "w". Nothing in this class reads it.
     */
    static final String TEST_JSON="{\n" +
            "    \"data\": [{\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"资讯\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"568eefe80845db9a29aa3ad8a5100af0\",\n" +
            "        \"ccad\": \"\",\n" +
            "        \"vs\": 2,\n" +
            "        \"cct\": \"\",\n" +
            "        \"i\": \"gswyWroE\",\n" +
            "        \"w\": 0,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 18,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1068\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 0,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": []\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"小视频\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"62f89f801b992cd278bda0df7614a300\",\n" +
            "        \"vs\": 1,\n" +
            "        \"i\": \"NATgfVez\",\n" +
            "        \"w\": 0,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-shuban\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 17,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 33,\n" +
            "        \"la\": \"\",\n" +
            "        \"sci\": \"1085\",\n" +
            "        \"lar\": [],\n" +
            "        \"wc\": 0,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": []\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"本地\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"OTFeN9E5\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 4,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1080\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"影视\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"OTFeN9E5\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 4,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2545\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"音乐\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"ccad\": \"\",\n" +
            "        \"vs\": 2,\n" +
            "        \"cct\": \"\",\n" +
            "        \"i\": \"zWu1dJKo\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 5,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1058\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"音乐\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"zWu1dJKo\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 5,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2541\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"广场舞\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"ccad\": \"\",\n" +
            "        \"vs\": 2,\n" +
            "        \"cct\": \"\",\n" +
            "        \"i\": \"wVlRbJdp\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 3,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1088\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"广场舞\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"wVlRbJdp\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 3,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2552\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"社会\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"k9gdSeM8\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 8,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1063\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"社会\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"k9gdSeM8\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 8,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2554\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"搞笑\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"XNCVclAb\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 7,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1059\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"搞笑\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"XNCVclAb\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 7,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"30281\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"生活\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"zm1aODQh\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 9,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1066\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"生活\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"zm1aODQh\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 9,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2548\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"娱乐\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"HPYyj7DQ\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 14,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1061\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"娱乐\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"HPYyj7DQ\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 14,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2543\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"小品\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"08Xf78SO\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 13,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1062\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"小品\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"08Xf78SO\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 13,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2547\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"游戏\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"xzXr6dyD\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 12,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1067\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"游戏\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"xzXr6dyD\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 12,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2557\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"乐器\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"ccad\": \"\",\n" +
            "        \"vs\": 2,\n" +
            "        \"cct\": \"\",\n" +
            "        \"i\": \"NSSzKaNw\",\n" +
            "        \"w\": 0,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 15,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2019\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 0,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": []\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"手工\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"ccad\": \"\",\n" +
            "        \"vs\": 2,\n" +
            "        \"cct\": \"\",\n" +
            "        \"i\": \"dqtSq76U\",\n" +
            "        \"w\": 0,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 16,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2018\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 0,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": []\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"戏曲\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"ccad\": \"\",\n" +
            "        \"vs\": 2,\n" +
            "        \"cct\": \"\",\n" +
            "        \"i\": \"z0o6vTGK\",\n" +
            "        \"w\": 0,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"E470\",\n" +
            "        \"s\": 11,\n" +
            "        \"vba\": \"E483\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2012\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 0,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": []\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"精选\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"UO2748wP\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 2,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1057\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4, 6]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"精选\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"UO2748wP\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 2,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"30282\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 90,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4, 6]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"精选\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"UO2748wP\",\n" +
            "        \"w\": 49,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 2,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2552\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 90,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4, 6]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"热榜\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 1,\n" +
            "        \"i\": \"Yl0pYUDe\",\n" +
            "        \"w\": 0,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 6,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1090\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 0,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": []\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 1,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"体育\",\n" +
            "        \"pms\": {\n" +
            "            \"appName\": \"视频看天下_OPPO渠道\",\n" +
            "            \"appSid\": \"YOUR_APP_SID\",\n" +
            "            \"ccn\": \"103281\"\n" +
            "        },\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"7yhzSWlQ\",\n" +
            "        \"w\": 100,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"baidu-yuansheng\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 10,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 34,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"1002\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }, {\n" +
            "        \"is\": 0,\n" +
            "        \"apv\": 0,\n" +
            "        \"at\": 0,\n" +
            "        \"ii\": 0,\n" +
            "        \"n\": \"体育\",\n" +
            "        \"pid\": \"717adf3f3188387b5481e93bcfd44232\",\n" +
            "        \"vs\": 2,\n" +
            "        \"i\": \"7yhzSWlQ\",\n" +
            "        \"w\": 50,\n" +
            "        \"ic\": {},\n" +
            "        \"cp\": \"elad\",\n" +
            "        \"ia\": \"\",\n" +
            "        \"s\": 10,\n" +
            "        \"vba\": \"\",\n" +
            "        \"ac\": 50,\n" +
            "        \"la\": \"E520\",\n" +
            "        \"sci\": \"2553\",\n" +
            "        \"lar\": [1, 3, 5, 7, 9],\n" +
            "        \"wc\": 99,\n" +
            "        \"dp\": 0,\n" +
            "        \"acr\": [2, 4]\n" +
            "    }],\n" +
            "    \"ver\": 1671516563000,\n" +
            "    \"code\": 0\n" +
            "}";

    /**
     * Overrides the base-class hook that supplies the request address.
     */
    @Override
    protected String makeUrl() {
        // Plain string concatenation with no separator added, so the slash between host and path
        // must come from either the domain or the resource string. For example, a domain "D" and a
        // path "/p" give "D/p", while "D" and "p" would give "Dp".
        String url = MakeUrlHelper.getDomainUrl()
                + mContext.getString(R.string.smart_info_api_channel_path);
        // Returns only the domain plus path. The query parameters in mUrlParams are not added to
        // the string here.
        return url;
    }

    @Override
    protected InfoStreamChannelResponse parserJson(@NonNull RequestApi.RequestResult  result) throws NetException {
        // Logs the body before any check, so empty and malformed replies are recorded too. A null
        // body is logged as the text "null" through string concatenation.
        DebugLogUtil.d(LOG_TAG, "parserJson: "+result.resultJsonString);

        // TextUtils.isEmpty is true for both null and "", so a missing body and an empty body both
        // stop here without reaching Gson.
        if (TextUtils.isEmpty(result.resultJsonString)) {
            // Thrown outside the try block, so this exception carries no cause and uses the
            // two-argument form, unlike the parse-failure path below.
            throw new NetException(NetException.JSON_ERROR);
        }
        // The try block covers parsing, the transform step and the return. Any exception from any
        // of them is turned into the same NetException type.
        try {
            // A fresh Gson instance is made on every call, so no parser state is shared between
            // calls or threads.
            Gson gson = new Gson();
            // Gson fills the fields of InfoStreamChannelResponse from matching JSON keys. Keys it
            // cannot map are skipped, and fields absent from the JSON keep their defaults.
            // Malformed JSON throws here. If the body is the JSON literal null, Gson returns null,
            // and the next line then throws a NullPointerException that the catch below converts.
            InfoStreamChannelResponse response = gson.fromJson(result.resultJsonString, InfoStreamChannelResponse.class);
            // Changes the freshly parsed object in place, using mContext, before it leaves this
            // method. Callers therefore only ever receive the transformed form. If this step
            // throws, the whole parse is reported as a JSON error.
            response.transformMultiChannel(mContext);
            // Reached only when parsing and the transform step both finished without throwing, so
            // a caller never receives a null response from this method.
            return response;
        } catch (Exception e) {
            // The message puts the exception text first and the fixed phrase after it, with no
            // separator between them.
            DebugLogUtil.d(LOG_TAG,e+"parse json is error ");
            // Wraps the original exception as the cause, so its type and stack trace stay
            // available to whoever handles the NetException. The broad catch also turns runtime
            // errors such as a NullPointerException into this checked exception.
            throw new NetException(NetException.JSON_ERROR, 0, e);
        }
    }

}
