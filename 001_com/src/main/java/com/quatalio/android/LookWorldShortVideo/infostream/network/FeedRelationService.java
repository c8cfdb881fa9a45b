/*
 * Builds and parses one HTTP request for a feed of videos related to a given video id, on top of
 * the generic BaseService. The constructor appends a long series of query pairs to the inherited
 * mUrlParams: app and channel ids, device, locale and network details, a millisecond timestamp,
 * the requested video id and page size, and ad-size hints. A signature over six of those values is
 * computed once, from the same locals that are sent. makeUrl supplies the endpoint path that the
 * parameters belong to. parserJson turns a successful raw result into an InfoStreamListResponse
 * through Gson, yields null for an unsuccessful one, and maps any parse failure to a NetException
 * carrying JSON_ERROR.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.network;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.quatalio.android.LookWorldShortVideo.infostream.common.data.DataCache;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.NetException;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.request.RequestApi;
import com.quatalio.android.LookWorldShortVideo.infostream.common.network.utils.NetWorkUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamListResponse;

import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Binding BaseService's type parameter to InfoStreamListResponse is what fixes the return type of
 * parserJson. All of this class's query pairs are added in the constructor, so the values of one
 * instance, including its timestamp and signature, stay as they were when it was built, even if
 * the device state changes before the request is sent. A new instance is needed to get a fresh
 * timestamp or a different vid or size.
 */
public class FeedRelationService extends BaseService<InfoStreamListResponse> {

    /**
     * Holds the same text as the key the constructor writes for the requested video id. The
     * constructor spells that key as its own literal rather than reading this constant. Renaming
     * the key sent to the server therefore means changing that literal, and changing this constant
     * alone has no effect on the request built here.
     */
    static final String VIDEO_ID = "vid";


    /**
     * The context feeds most of the device lookups below, including the package name, screen
     * width, network type and cached identifiers. vid is used twice: as the "vid" query value and
     * as the last input of the signature. size is sent only as its decimal text, with no range
     * check, so 0 or a negative value goes to the server unchanged. The pairs are appended in a
     * fixed order, and the signature step needs u, v, m, d and t to be read before it runs.
     */
    public FeedRelationService(Context context, String vid, int size) {

        // "aid" and "ch" come from DataCache getters that take no Context. Neither is an input to
        // the signature at the "s" step, so changing either of them leaves "s" unchanged.
        String aid = DataCache.getAppId();
        mUrlParams.add(new BasicNameValuePair("aid", aid));
        // Read into a local only to be sent. The channel value plays no part in the signature.
        String ch = DataCache.getChannel();
        mUrlParams.add(new BasicNameValuePair("ch", ch));
        // Kept in the local u because the same value is both sent as "u" and passed first into the
        // signature. The sent value and the signed value must match, so reusing one local keeps
        // them identical.
        String u = DataCache.getEncodedIMEI(context);
        mUrlParams.add(new BasicNameValuePair("u", u));
        // The version name is held in v for the same reason as u: it is sent as "v" and is the
        // second signature input.
        String v = DataCache.getVersionName(context);
        mUrlParams.add(new BasicNameValuePair("v", v));
        // The device name goes into m, which is sent as "m" and is the third signature input.
        String m = DeviceUtils.getDeviceName();
        mUrlParams.add(new BasicNameValuePair("m", m));
        // The SDK level is turned into text once, so the "d" parameter and the fourth signature
        // input are the same string; for example, API level 33 becomes "33" in both places.
        String d = String.valueOf(Build.VERSION.SDK_INT);
        mUrlParams.add(new BasicNameValuePair("d", d));
        // The clock is read exactly once. The same millisecond value is sent as "t" and passed as
        // the fifth signature input. Reading System.currentTimeMillis() a second time could give a
        // later value and make the two disagree. Because the value is captured here, it reflects
        // when the constructor ran, not when the request is sent.
        long t = System.currentTimeMillis();
        mUrlParams.add(new BasicNameValuePair("t", String.valueOf(t)));
        // The signature inputs are u, v, m, d, the timestamp text and vid, in exactly that order.
        // Reordering the arguments, or changing any of these values after this line, would produce
        // a different "s" for what is actually sent. Parameters added later, such as size or the
        // screen fields, are not covered by this call.
        String tempSign = JjApiService.getSign(u, v, m, d, String.valueOf(t), vid);
        // The signature is sent in upper case, converted with the device's default locale. If
        // getSign returned null, calling toUpperCase on it here would throw a
        // NullPointerException, and the constructor would fail before any later parameter is
        // added.
        mUrlParams.add(new BasicNameValuePair("s", tempSign.toUpperCase(Locale.getDefault())));
        // "av" is a fixed literal sent unchanged with every request from this class. It is not
        // read from the installed app, unlike the "v" value above.
        mUrlParams.add(new BasicNameValuePair("av", "1.29.2"));
        // "f" is a fixed integer turned into its decimal text, which is "8010000". It does not
        // depend on the device or the arguments.
        mUrlParams.add(new BasicNameValuePair("f", String.valueOf(8010000)));
        // The language comes from the default Locale at construction time. Locale.getLanguage()
        // returns a lowercase language code such as "en" or "zh", and it returns an empty string
        // when the default locale has no language set.
        mUrlParams.add(new BasicNameValuePair("lan", Locale.getDefault().getLanguage()));

        // The MCC is taken from DataCache with the context and sent as returned, without any
        // conversion to text.
        mUrlParams.add(new BasicNameValuePair("mcc", DataCache.getMcc(context)));
        // The network type is an int from NetWorkUtils, sent as its decimal text. The same call is
        // made again for "net" further down, and each call reads the network type separately.
        mUrlParams.add(new BasicNameValuePair("n", String.valueOf(NetWorkUtils.getNetworkType(context))));

        // The requested video id goes out under the literal key "vid", the same text as VIDEO_ID.
        // It was also the last signature input, so the two uses agree only because both read the
        // constructor argument directly.
        mUrlParams.add(new BasicNameValuePair("vid", vid));
        // size becomes plain decimal text; for example, 20 is sent as "20". Nothing here clamps
        // it, so the server sees exactly what the caller passed.
        mUrlParams.add(new BasicNameValuePair("size", String.valueOf(size)));

        // The density/size value is fetched from DataCache with the context and sent as returned.
        mUrlParams.add(new BasicNameValuePair("ss", DataCache.getDensityDpiSize(context)));
        // The Android ID comes from DeviceUtils with the context and is sent under "androidid"
        // unchanged.
        mUrlParams.add(new BasicNameValuePair("androidid", DeviceUtils.getAndroidId(context)));
        // The IMSI is fetched through DataCache, the same helper that supplied the encoded IMEI
        // for "u", and is sent as returned.
        mUrlParams.add(new BasicNameValuePair("imsi", DataCache.getIMSI(context)));
        // The value under "odin" comes from DeviceUtils.getODIN1 with the context and is sent
        // unchanged.
        mUrlParams.add(new BasicNameValuePair("odin", DeviceUtils.getODIN1(context)));
        // A second, independent call to getNetworkType, sent under "net". It normally matches "n",
        // but the two calls are separate, so a network change between them could make the values
        // differ.
        mUrlParams.add(new BasicNameValuePair("net", String.valueOf(NetWorkUtils.getNetworkType(context))));
        // The package name comes from the context passed in, so it names whichever app built this
        // request.
        mUrlParams.add(new BasicNameValuePair("pkg", context.getPackageName()));

        // The MAC and serial number lookups take no Context. They are read from DeviceUtils at
        // construction time and sent as returned.
        mUrlParams.add(new BasicNameValuePair("mac", DeviceUtils.getMacFromHardware()));
        // Sent under "sn" as DeviceUtils returns it, with no conversion to text.
        mUrlParams.add(new BasicNameValuePair("sn", DeviceUtils.getSerialNumber()));

        // The screen width is read once into a local. It is sent as "adw" and is also the base
        // from which "adh" is computed, so both values come from the same reading.
        int width = DeviceUtils.getScreenWidth(context);
        // The width is sent as decimal text; for example, 1080 becomes "1080".
        mUrlParams.add(new BasicNameValuePair("adw", String.valueOf(width)));

        // The height is derived from the width by a fixed float factor, and the cast to int
        // truncates toward zero. For example, a width of 1080 gives 1080 × 0.557047 = 601.61,
        // which is sent as 601, and a width of 720 gives 401.07, which is sent as 401. A width of
        // 0 gives 0. If the factor changes, "adh" changes for every device, while "adw" stays the
        // same.
        int height = (int) (width * 0.557047f);
        // The truncated height is sent as decimal text next to "adw". Since both come from the one
        // width reading, the pair always keeps the fixed ratio, apart from the fraction lost to
        // truncation.
        mUrlParams.add(new BasicNameValuePair("adh", String.valueOf(height)));

        // The maker and model lookups are wrapped in String.valueOf, so whatever DeviceUtils
        // returns is sent in its text form.
        mUrlParams.add(new BasicNameValuePair("dmk", String.valueOf(DeviceUtils.getDeviceMaker())));
        // The model is sent under "dmd", taken from DeviceUtils through the same String.valueOf
        // conversion used for the maker.
        mUrlParams.add(new BasicNameValuePair("dmd", String.valueOf(DeviceUtils.getDeviceModel())));
        // "dt" is always the text "1", produced by String.valueOf(1), and does not depend on the
        // device.
        mUrlParams.add(new BasicNameValuePair("dt", String.valueOf(1)));
        // "os" is the fixed literal "Android" for every request.
        mUrlParams.add(new BasicNameValuePair("os", "Android"));
        // The OS version from DeviceUtils is turned into text with String.valueOf. It is a
        // separate value from the numeric SDK level already sent as "d".
        mUrlParams.add(new BasicNameValuePair("osv", String.valueOf(DeviceUtils.getAndroidOsVersion())));
        // The carrier name from NetWorkUtils is added last and passed through as returned, with no
        // String.valueOf wrapping.
        mUrlParams.add(new BasicNameValuePair("ca", NetWorkUtils.getProvidersName(context)));
    }

    /**
     * Supplies BaseService with the endpoint for this request. The query pairs gathered in the
     * constructor belong to this path.
     */
    @Override
    @NonNull
    protected String makeUrl() {
        // No separator is inserted between the domain and "feed/relation.do?", so this relies on
        // getDomainUrl() ending with a slash. Otherwise the host and path would run together. The
        // trailing "?" ends the path and leaves the query part to follow it.
        return MakeUrlHelper.getDomainUrl() + "feed/relation.do?";
    }

    /**
     * Returns one of three outcomes. An unsuccessful result gives null without parsing. A
     * successful result gives whatever CommonUtils.fromJson produces from resultJsonString. Any
     * exception thrown while parsing becomes a NetException with JSON_ERROR. Callers must
     * therefore handle both a null return and the checked NetException.
     */
    @Override
    protected InfoStreamListResponse parserJson(@NonNull RequestApi.RequestResult result) throws NetException {
        // Starting at null is what makes a result with success == false return null instead of
        // raising an error.
        InfoStreamListResponse response = null;
        // Only a result marked successful is parsed; for an unsuccessful one, resultJsonString is
        // never read.
        if (result.success) {
            try {
                // Gson's anonymous TypeToken subclass captures the full target type at runtime and
                // hands it to fromJson as a java.lang.reflect.Type. The JSON fields are mapped
                // onto InfoStreamListResponse by that helper.
                response = CommonUtils.fromJson(result.resultJsonString, new TypeToken<InfoStreamListResponse>() {
                }.getType());
            } catch (Exception e) {
                // Catching Exception routes every failure thrown inside fromJson, including
                // unchecked ones, into the same JSON_ERROR code. The caught exception is not
                // passed to the NetException constructor, so callers see only the error code, not
                // the original cause.
                throw new NetException(NetException.JSON_ERROR);
            }
        }
        // The returned value is null in the unsuccessful case, and otherwise it is whatever
        // fromJson returned, without any further check on its contents.
        return response;
    }

    // Sample response payload of the relation feed
    static final String JSON = "{\n" +
            "    \"data\": [{\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=W5ZbQEn3LE5O&chid=null&taskid=474a244f-54a4-4a8b-829e-b5283df078e0&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"夫妻\", \"整蛊\", \"搞笑日常\", \"沙雕\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/v/20220826/38c60cfc5300b102076a3e5c2a35fa42.jpg!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=W5ZbQEn3LE5O\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 91000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=W5ZbQEn3LE5O&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/60c1695e634ccf73bc80970a96a266af.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者甲\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/E5O/W5ZbQEn3LE5O?access_key=ACCESS_KEY_PLACEHOLDER&id=W5ZbQEn3LE5O&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"W5ZbQEn3LE5O\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/W5ZbQEn3LE5O\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"整蛊视频：他有什么惊喜呢\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=W5ZbQEn3LE5O&chid=null&taskid=474a244f-54a4-4a8b-829e-b5283df078e0&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 34766,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=W5ZbQEn3LE5O&chid=null&taskid=474a244f-54a4-4a8b-829e-b5283df078e0&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=JMewZ6nLqO5K&chid=null&taskid=c4d34866-2957-44b6-a3ba-d21c207a7280&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"夫妻\", \"整蛊\", \"搞笑日常\", \"沙雕\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/v/20220826/3d4c88e36a747d8622b82fd64584bd58.jpg!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=JMewZ6nLqO5K\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 104000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=JMewZ6nLqO5K&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/60c1695e634ccf73bc80970a96a266af.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者甲\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/O5K/JMewZ6nLqO5K?access_key=ACCESS_KEY_PLACEHOLDER&id=JMewZ6nLqO5K&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"JMewZ6nLqO5K\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/JMewZ6nLqO5K\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"整蛊视频：你相信我一下\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=JMewZ6nLqO5K&chid=null&taskid=c4d34866-2957-44b6-a3ba-d21c207a7280&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 35608,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=JMewZ6nLqO5K&chid=null&taskid=c4d34866-2957-44b6-a3ba-d21c207a7280&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=JMewZ6nL6w5K&chid=null&taskid=a28192a0-88d0-4a9f-aeaa-f584e30e6605&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"社死\", \"自制剧\", \"沙雕\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/v/20220826/8c8a84097063aac45ba368ea9b674fec.jpg!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=JMewZ6nL6w5K\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 72000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=JMewZ6nL6w5K&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/6ea73013dbf640f8c71aee027bd781e0.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者乙\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/w5K/JMewZ6nL6w5K?access_key=ACCESS_KEY_PLACEHOLDER&id=JMewZ6nL6w5K&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"JMewZ6nL6w5K\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/JMewZ6nL6w5K\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"这就尴尬了，你干嘛不早说呀，我也是服了\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=JMewZ6nL6w5K&chid=null&taskid=a28192a0-88d0-4a9f-aeaa-f584e30e6605&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 79936,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=JMewZ6nL6w5K&chid=null&taskid=a28192a0-88d0-4a9f-aeaa-f584e30e6605&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=VjkzY7nDrBMG&chid=null&taskid=715f6c13-1f76-4ea0-bbaa-4324d057b04d&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"女生\", \"醉酒\", \"戏精\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/cc0d/20220826/53c62ede9cff6208c10f09a50b23e6fc!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=VjkzY7nDrBMG\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 27000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=VjkzY7nDrBMG&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/b6f60a63bfc3bada28b583b679da821a.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者丙\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/BMG/VjkzY7nDrBMG?access_key=ACCESS_KEY_PLACEHOLDER&id=VjkzY7nDrBMG&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"VjkzY7nDrBMG\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/VjkzY7nDrBMG\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"女生喝醉后，行为举止怪异，这是什么原因？\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=VjkzY7nDrBMG&chid=null&taskid=715f6c13-1f76-4ea0-bbaa-4324d057b04d&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 40920,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=VjkzY7nDrBMG&chid=null&taskid=715f6c13-1f76-4ea0-bbaa-4324d057b04d&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=njz3DR2pW45V&chid=null&taskid=35f8b24d-5223-4c76-a846-03cab2fbfc4a&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"酒店\", \"方言\", \"沙雕动画\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/aff0/20220826/c140e1d4eeff4e8d6e41485236107f84!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=njz3DR2pW45V\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 213000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=njz3DR2pW45V&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/61b2bd8771c603a1202eefdf23320772.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者丁\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/45V/njz3DR2pW45V?access_key=ACCESS_KEY_PLACEHOLDER&id=njz3DR2pW45V&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"njz3DR2pW45V\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/njz3DR2pW45V\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"就想订个酒店，咋就这么难呢\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=njz3DR2pW45V&chid=null&taskid=35f8b24d-5223-4c76-a846-03cab2fbfc4a&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 47635,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=njz3DR2pW45V&chid=null&taskid=35f8b24d-5223-4c76-a846-03cab2fbfc4a&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=v5Rz0B1lGZ57&chid=null&taskid=cbad4a27-789f-48d2-97c7-751e9b85e654&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"考试\", \"沙雕视频\", \"成绩\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/a482/20220826/dbd831d0edd6af9e44782b226e407080!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=v5Rz0B1lGZ57\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 74000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=v5Rz0B1lGZ57&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/b6db4aae72ff78c01d7b32cc68f71bbc.jpg!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者戊\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/Z57/v5Rz0B1lGZ57?access_key=ACCESS_KEY_PLACEHOLDER&id=v5Rz0B1lGZ57&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"v5Rz0B1lGZ57\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/v5Rz0B1lGZ57\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"作者戊考试只得1分，你考了多少分呢？\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=v5Rz0B1lGZ57&chid=null&taskid=cbad4a27-789f-48d2-97c7-751e9b85e654&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 50884,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=v5Rz0B1lGZ57&chid=null&taskid=cbad4a27-789f-48d2-97c7-751e9b85e654&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=bjDYaNkxvm52&chid=null&taskid=56fabd8c-2026-44f8-bfed-8892da64de2a&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"沙雕\", \"戏精\", \"迷惑行为\", \"社死\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/v/20220826/f6d67b00709844e96b429f5c4fd15cd1.jpg!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=bjDYaNkxvm52\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 156000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=bjDYaNkxvm52&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/1632a378d88dec33fb025e94e97698f8.jpg!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者己\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/m52/bjDYaNkxvm52?access_key=ACCESS_KEY_PLACEHOLDER&id=bjDYaNkxvm52&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"bjDYaNkxvm52\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/bjDYaNkxvm52\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"沙雕视频：明枪易躲暗贱难防\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=bjDYaNkxvm52&chid=null&taskid=56fabd8c-2026-44f8-bfed-8892da64de2a&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 77887,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=bjDYaNkxvm52&chid=null&taskid=56fabd8c-2026-44f8-bfed-8892da64de2a&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=EjVx73nmDbyQ&chid=null&taskid=3b7e74cc-db8e-4ec0-b5a1-e59c4803a234&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"富二代\", \"官二代\", \"戏精\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/v/20220826/ad343273ae285c4fd5d939e0641f6b4c.jpg!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=EjVx73nmDbyQ\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 74000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=EjVx73nmDbyQ&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/081e1eeacb3bdda635ea856e9481872f.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者庚\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/byQ/EjVx73nmDbyQ?access_key=ACCESS_KEY_PLACEHOLDER&id=EjVx73nmDbyQ&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"EjVx73nmDbyQ\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/EjVx73nmDbyQ\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"沙雕视频：各种二代大比拼！\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=EjVx73nmDbyQ&chid=null&taskid=3b7e74cc-db8e-4ec0-b5a1-e59c4803a234&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 83528,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=EjVx73nmDbyQ&chid=null&taskid=3b7e74cc-db8e-4ec0-b5a1-e59c4803a234&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=8yJn0NZ83Oyk&chid=null&taskid=fb41387e-bdbb-4ce9-b79c-34c2739c4b38&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"沙雕动画\", \"熊猫人\", \"修仙\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/3f4e/20220826/308587ab8c4c1f92dc15c2519ef7473a!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=8yJn0NZ83Oyk\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 187000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=8yJn0NZ83Oyk&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/a17842772547bd447d4c432c8a68f3ba.jpg!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者辛\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/Oyk/8yJn0NZ83Oyk?access_key=ACCESS_KEY_PLACEHOLDER&id=8yJn0NZ83Oyk&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"8yJn0NZ83Oyk\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/8yJn0NZ83Oyk\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"这声爸爸，叫到我清白都没了\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=8yJn0NZ83Oyk&chid=null&taskid=fb41387e-bdbb-4ce9-b79c-34c2739c4b38&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 61890,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=8yJn0NZ83Oyk&chid=null&taskid=fb41387e-bdbb-4ce9-b79c-34c2739c4b38&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=1yopDaPmn0ML&chid=null&taskid=9179524e-975d-4b8b-a3da-548b25b5bafb&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"小学生\", \"沙雕\", \"迷惑行为\", \"戏精\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/7357/20220825/212cf2c2e7f79a79cdcf8c7be33d9264!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=1yopDaPmn0ML\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 347000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=1yopDaPmn0ML&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/7dd69edeeabc59d425df0b7bf03ed063.jpg!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者壬\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/0ML/1yopDaPmn0ML?access_key=ACCESS_KEY_PLACEHOLDER&id=1yopDaPmn0ML&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"1yopDaPmn0ML\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/1yopDaPmn0ML\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"小学生挑战暑假最牛小学生视频！\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=1yopDaPmn0ML&chid=null&taskid=9179524e-975d-4b8b-a3da-548b25b5bafb&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 46744,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=1yopDaPmn0ML&chid=null&taskid=9179524e-975d-4b8b-a3da-548b25b5bafb&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=LyG0ZNXaQeMK&chid=null&taskid=39967e33-fc39-4544-b889-dfdeda9d86be&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"夫妻\", \"整蛊\", \"搞笑日常\", \"沙雕\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/v/20220826/980f558299dedb21e0b8135a131af9f6.jpg!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=LyG0ZNXaQeMK\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 97000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=LyG0ZNXaQeMK&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/60c1695e634ccf73bc80970a96a266af.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者甲\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/eMK/LyG0ZNXaQeMK?access_key=ACCESS_KEY_PLACEHOLDER&id=LyG0ZNXaQeMK&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"LyG0ZNXaQeMK\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/LyG0ZNXaQeMK\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"整蛊视频：你是真有心眼呀\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=LyG0ZNXaQeMK&chid=null&taskid=39967e33-fc39-4544-b889-dfdeda9d86be&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 10843,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=LyG0ZNXaQeMK&chid=null&taskid=39967e33-fc39-4544-b889-dfdeda9d86be&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=xjXd7RPvX3jw&chid=null&taskid=503e9606-4a98-441b-8f53-df13aef26cea&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"夫妻\", \"整蛊\", \"搞笑日常\", \"沙雕\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/v/20220826/2b213a59a9c43f185860f59c13cae001.jpg!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=xjXd7RPvX3jw\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 73000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=xjXd7RPvX3jw&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/60c1695e634ccf73bc80970a96a266af.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者甲\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/3jw/xjXd7RPvX3jw?access_key=ACCESS_KEY_PLACEHOLDER&id=xjXd7RPvX3jw&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"xjXd7RPvX3jw\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/xjXd7RPvX3jw\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"整蛊视频：没事我吃了吧\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=xjXd7RPvX3jw&chid=null&taskid=503e9606-4a98-441b-8f53-df13aef26cea&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 21728,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=xjXd7RPvX3jw&chid=null&taskid=503e9606-4a98-441b-8f53-df13aef26cea&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=NjqmD0PvlajQ&chid=null&taskid=8d6474f8-be4d-41be-afe8-0aa5ea6be2bb&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"夫妻\", \"整蛊\", \"搞笑日常\", \"沙雕\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/v/20220826/3c1b8a3c980a66810d29146f56bb28b4.jpg!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=NjqmD0PvlajQ\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 84000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=NjqmD0PvlajQ&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/60c1695e634ccf73bc80970a96a266af.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者甲\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/ajQ/NjqmD0PvlajQ?access_key=ACCESS_KEY_PLACEHOLDER&id=NjqmD0PvlajQ&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"NjqmD0PvlajQ\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/NjqmD0PvlajQ\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"整蛊视频：我心里有阴影了\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=NjqmD0PvlajQ&chid=null&taskid=8d6474f8-be4d-41be-afe8-0aa5ea6be2bb&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 42466,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=NjqmD0PvlajQ&chid=null&taskid=8d6474f8-be4d-41be-afe8-0aa5ea6be2bb&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=8yJn0NXzAvyk&chid=null&taskid=211fdc45-353f-4202-92f9-6c701e80c353&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"海豹\", \"狗子\", \"猪\", \"沙雕配音\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/ede6/20220825/653373aad23f0c0c5e767417a1f8a6d2!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=8yJn0NXzAvyk\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 112000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=8yJn0NXzAvyk&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/b7991e8dff7add4e38ebd8e58fe2e682.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者癸\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/vyk/8yJn0NXzAvyk?access_key=ACCESS_KEY_PLACEHOLDER&id=8yJn0NXzAvyk&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"8yJn0NXzAvyk\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/8yJn0NXzAvyk\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"海豹：这只猪真肥呀！狗：你才是猪！\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=8yJn0NXzAvyk&chid=null&taskid=211fdc45-353f-4202-92f9-6c701e80c353&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 61527,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=8yJn0NXzAvyk&chid=null&taskid=211fdc45-353f-4202-92f9-6c701e80c353&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=QyxVd3LYrqjR&chid=null&taskid=e98da037-c4b7-4344-8538-06377d4921d5&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"套路\", \"反转\", \"自制剧\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/d7a4/20220826/e4a9b2a62f083e1634a5af0f967e2356!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=QyxVd3LYrqjR\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 318000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=QyxVd3LYrqjR&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/39983a72f5206612553ab5e51385b2da.png!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者子\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/qjR/QyxVd3LYrqjR?access_key=ACCESS_KEY_PLACEHOLDER&id=QyxVd3LYrqjR&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"QyxVd3LYrqjR\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/QyxVd3LYrqjR\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"搞笑视频：不道德的女人\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=QyxVd3LYrqjR&chid=null&taskid=e98da037-c4b7-4344-8538-06377d4921d5&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 51862,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=QyxVd3LYrqjR&chid=null&taskid=e98da037-c4b7-4344-8538-06377d4921d5&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=gjwbELGd6QMV&chid=null&taskid=501e3a2f-26e4-4ef9-ba2b-d1f792728495&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"自制剧\", \"戏精\", \"沙雕\", \"校园日常\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/daf6/20220825/affd22fc46cf6005890a26301ede0512!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=gjwbELGd6QMV\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 178000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=gjwbELGd6QMV&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/71776ddacc7d57683d4d34cdd28ef3b9.jpg!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者丑\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/QMV/gjwbELGd6QMV?access_key=ACCESS_KEY_PLACEHOLDER&id=gjwbELGd6QMV&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"gjwbELGd6QMV\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/gjwbELGd6QMV\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"假如穿越到一千年后，超级火爆的热门梗，你听说过几个？\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=gjwbELGd6QMV&chid=null&taskid=501e3a2f-26e4-4ef9-ba2b-d1f792728495&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 36779,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=gjwbELGd6QMV&chid=null&taskid=501e3a2f-26e4-4ef9-ba2b-d1f792728495&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=KjWqrxPx9NyL&chid=null&taskid=36ef9988-d9a6-4aec-9128-e3f6fb370256&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"沙雕动画\", \"懒羊羊\", \"灰太狼\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/5fca/20220826/fa283fe9ef6eb249e5096ee5d5ee08ad!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=KjWqrxPx9NyL\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 199000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=KjWqrxPx9NyL&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/user/22725f293a7071c9d7788f13f2591a47.jpg!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者寅\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/NyL/KjWqrxPx9NyL?access_key=ACCESS_KEY_PLACEHOLDER&id=KjWqrxPx9NyL&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"KjWqrxPx9NyL\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/KjWqrxPx9NyL\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"沙雕动画：大战前的准备\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=KjWqrxPx9NyL&chid=null&taskid=36ef9988-d9a6-4aec-9128-e3f6fb370256&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 16762,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=KjWqrxPx9NyL&chid=null&taskid=36ef9988-d9a6-4aec-9128-e3f6fb370256&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=QyxVd3LEVqjR&chid=null&taskid=f28227a1-7827-43f0-bbb3-040c537cab0c&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"戏精\", \"情侣\", \"搞笑日常\", \"恋爱\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/c28b/20220825/71012ab6edf496c5adccd7a6cee28b3d!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=QyxVd3LEVqjR\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 67000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=QyxVd3LEVqjR&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/ac9dfc35c5ef5f83ec2285ad8a0355ad.jpg!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者卯\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/qjR/QyxVd3LEVqjR?access_key=ACCESS_KEY_PLACEHOLDER&id=QyxVd3LEVqjR&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"QyxVd3LEVqjR\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/QyxVd3LEVqjR\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"怎样在恋爱中占主导？女孩必须掌握的技巧，别说我没教过你\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=QyxVd3LEVqjR&chid=null&taskid=f28227a1-7827-43f0-bbb3-040c537cab0c&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 51546,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=QyxVd3LEVqjR&chid=null&taskid=f28227a1-7827-43f0-bbb3-040c537cab0c&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=Jy8nbOa3aqjR&chid=null&taskid=ba4f604c-a290-471d-8bfc-8247ba4f1902&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"社死\", \"戏精\", \"沙雕\", \"自制剧\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/v/20220826/62f3310be6f5310d4bf4d4c6a6eef421.jpg!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=Jy8nbOa3aqjR\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 68000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=Jy8nbOa3aqjR&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000001/50c4d2ade1c88783842647bd4a8988df.jpg!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者辰\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/qjR/Jy8nbOa3aqjR?access_key=ACCESS_KEY_PLACEHOLDER&id=Jy8nbOa3aqjR&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"Jy8nbOa3aqjR\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/Jy8nbOa3aqjR\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"不知不觉的竟然上当了，遇到这种情况要提高警惕了\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=Jy8nbOa3aqjR&chid=null&taskid=ba4f604c-a290-471d-8bfc-8247ba4f1902&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 99884,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=Jy8nbOa3aqjR&chid=null&taskid=ba4f604c-a290-471d-8bfc-8247ba4f1902&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }, {\n" +
            "        \"du\": \"\",\n" +
            "        \"vm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=vM4P2NBn1NMY&chid=null&taskid=2174077a-06f0-4fa6-91b9-fc71e0f50dfb&rt=3&vst=__VIDEO_START__&vet=__VIDEO_END__&vsta=__VIDEO_STATE__\"],\n" +
            "        \"tag\": [\"主题曲\", \"戏精\", \"沙雕\", \"迷惑行为\"],\n" +
            "        \"img\": [\"https://img.yilanvaas.com/0518/20220826/3699a56fcb8194cc03398144c790aab9!open_largepgc?a=ACCESS_KEY_PLACEHOLDER&d=UDID_PLACEHOLDER&t=cover&v=vM4P2NBn1NMY\"],\n" +
            "        \"ic\": [],\n" +
            "        \"vd\": 36000,\n" +
            "        \"dp\": 0,\n" +
            "        \"ds\": [],\n" +
            "        \"dc\": [],\n" +
            "        \"is\": [],\n" +
            "        \"d\": 9,\n" +
            "        \"it\": \"smartapp://smartinfo/customdetail?video_id=vM4P2NBn1NMY&float_ad_id=E690&list_ad_id=E689&list_ad_pos=%5B0%2C1%2C2%2C3%2C4%2C5%2C6%2C7%2C8%2C9%2C10%2C11%2C12%2C13%2C14%2C15%2C16%2C17%2C18%2C19%2C20%5D&v_middle_ad_id=E687&v_bottom_ad_id=E688&size=20&float_banner_ad_id=F709&float_ad_type=banner\",\n" +
            "        \"ou\": \"https://img.yilanvaas.com/00000010/user/1001007.jpg!open_middlecp\",\n" +
            "        \"at\": \"\",\n" +
            "        \"o\": \"作者巳\",\n" +
            "        \"cu\": \"https://h5.htvaas.com/html/001/NMY/vM4P2NBn1NMY?access_key=ACCESS_KEY_PLACEHOLDER&id=vM4P2NBn1NMY&pkg_name=com.smart.app.quatalio.new.LookWorldShortVideo&plat_form=1&udid=UDID_PLACEHOLDER\",\n" +
            "        \"i\": \"vM4P2NBn1NMY\",\n" +
            "        \"v\": \"http://nav.feed.example/feed/play/vM4P2NBn1NMY\",\n" +
            "        \"al\": \"\",\n" +
            "        \"t\": \"会让人上头的主题曲，不信你试试\",\n" +
            "        \"cp\": 0,\n" +
            "        \"flag\": 0,\n" +
            "        \"s\": \"\",\n" +
            "        \"cm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=vM4P2NBn1NMY&chid=null&taskid=2174077a-06f0-4fa6-91b9-fc71e0f50dfb&rt=2&rp=__REFER_PAGE__\"],\n" +
            "        \"pc\": 66512,\n" +
            "        \"an\": \"\",\n" +
            "        \"ac\": 0,\n" +
            "        \"cpsrc\": \"elad\",\n" +
            "        \"pm\": [\"http://nav.feed.example/feed/report.do?uid=null&videoid=vM4P2NBn1NMY&chid=null&taskid=2174077a-06f0-4fa6-91b9-fc71e0f50dfb&rt=1&rp=__REFER_PAGE__&pos=__POSITION__\"],\n" +
            "        \"pn\": \"\"\n" +
            "    }],\n" +
            "    \"code\": 0\n" +
            "}";
}
