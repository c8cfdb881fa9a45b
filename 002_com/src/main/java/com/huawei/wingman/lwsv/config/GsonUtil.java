/*
 * Converts configuration JSON to and from objects with Gson, and writes a default configuration
 * file to disk. The two fromJson overloads map a string onto ConfigResponseVo or a stream onto
 * Configuration, and return null when parsing throws. createConfigurationFile runs three steps in
 * order: createFile deletes the old file and makes a new empty one, initConfiguration builds a
 * fixed default tree of five configs with their tabs, and writeConfiguration serializes that tree
 * into the file. getObjectFromJsonString reads the same tree field by field, so one failing
 * section does not abort the others. No state is shared beyond the log tag, and each call builds
 * its own Gson.
 */
package com.huawei.wingman.lwsv.config;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：gson包转换实现，用于json转换成对象，对象转换成json格式，序列化和反序列化<p/>
 *
 */
public class GsonUtil {

    /** 日志tag值 */
    private static final String TAG = "FileManager_config_GsonUtil";

    /**
     * json字符串转换成对象
     *
     * @param data
     *            json字符串
     * @return 转换后的对象，失败时为null
     */
    public static ConfigResponseVo fromJson(String data) {
        // The raw string is logged in full before parsing, including when it is null.
        Log.d(TAG, "fromJson, json string: " + data);
        ConfigResponseVo configResponseVo = null;
        try {
            Gson gson = new Gson();
            // Malformed JSON or a type mismatch is caught and printed, leaving the result null, so
            // callers must null-check.
            configResponseVo = gson.fromJson(data, ConfigResponseVo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configResponseVo;
    }

    public static Configuration fromJson(FileInputStream fileInputStream) {
        Configuration configuration = null;
        try {
            Gson gson = new Gson();
            // The reader uses the platform default charset, and the stream is not closed here, so
            // the caller still owns it.
            configuration = gson.fromJson(new InputStreamReader(fileInputStream), Configuration.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configuration;
    }

    /**
     * 实体对象转化成json格式
     *
     * @param obj
     *            需要转化的对象
     * @return json字符串
     */
    public static String toJson(Object obj) throws Exception {
        // toString is called before serializing, so a null obj throws NullPointerException here
        // rather than producing "null".
        Log.d(TAG, "toJson, obj: " + obj.toString());
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /** 生成默认配置文件 */
    public static void createConfigurationFile(String filePath) {
        Log.d(TAG, "createConfigurationFile, fileName: " + filePath);
        // A null or empty path creates nothing and reports no error to the caller.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // The file is recreated empty before any content is built, so if writing later fails, an
        // empty or partial file remains.
        File file = createFile(filePath);

        Configuration configuration = initConfiguration();

        writeConfiguration(file, configuration);
    }

    private static File createFile(String filePath) {
        File file = new File(filePath);
        // 如果文件已经存在，先删除
        if (file.exists()) {
            // The delete result is only logged; even if deletion fails, FileOutputStream truncates
            // the old file when writing.
            boolean delete = file.delete();
            Log.d(TAG, "isDelete: " + delete);
        }

        // 创建文件
        try {
            // A creation failure is only logged and the file is still returned, so
            // writeConfiguration tries anyway and logs its own failure.
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return file;
    }

    /** 初始化配置文件的内容 */
    private static Configuration initConfiguration() {
        Configuration configuration = new Configuration();
        // The defaults are a version string, two model entries and five configs: picture, music,
        // doc, application and video.
        configuration.setFileManagerVersion("3.0.1");
        List<String> models = new ArrayList<>();
        models.add("8918");
        models.add("7553");
        configuration.setModels(models);

        List<Configuration.Config> configs = new ArrayList<>();

        Configuration.Config imageConfig = new Configuration.Config();
        imageConfig.setName("picture");
        List<Configuration.Tab> tabsForPic = new ArrayList<>();
        tabsForPic.add(new Configuration.Tab("category", "分类", true));
        tabsForPic.add(new Configuration.Tab("all", "全部", true));
        // Online tabs use the four-argument constructor, which adds a url; local tabs use the
        // three-argument form without one.
        Configuration.Tab tab = new Configuration.Tab("online_pic", "网络精选", true,
            "https://cpu.baidu.com/1003/YOUR_APP_ID");
        tabsForPic.add(tab);
        imageConfig.setTabs(tabsForPic);
        configs.add(imageConfig);

        Configuration.Config music = new Configuration.Config();
        music.setName("music");
        List<Configuration.Tab> musicTabs = new ArrayList<>();
        musicTabs.add(new Configuration.Tab("music", "音乐", true));
        musicTabs.add(new Configuration.Tab("online_music", "在线音乐", true,
            "https://m.diyring.cc/friend/YOUR_FRIEND_ID"));
        music.setTabs(musicTabs);
        configs.add(music);

        Configuration.Config doc = new Configuration.Config();
        doc.setName("doc");
        List<Configuration.Tab> docTabs = new ArrayList<>();
        docTabs.add(new Configuration.Tab("doc", "文档", true));
        docTabs.add(new Configuration.Tab("online_doc", "在线书城", true,
            "http://ah2.zhangyue.com/zyfm/app/app.php?ca=YOUR_ACTIVITY_ID&p2=YOUR_CHANNEL_ID"));
        doc.setTabs(docTabs);
        configs.add(doc);

        Configuration.Config application = new Configuration.Config();
        application.setName("application");
        List<Configuration.Tab> appTabs = new ArrayList<>();
        // The application config has three tabs, and none of them carries a url.
        appTabs.add(new Configuration.Tab("installedApp", "安装应用", true));
        appTabs.add(new Configuration.Tab("systemApp", "系统应用", true));
        appTabs.add(new Configuration.Tab("recommendApp", "推荐应用", true));
        application.setTabs(appTabs);
        configs.add(application);

        Configuration.Config video = new Configuration.Config();
        video.setName("video");
        List<Configuration.Tab> videoTabs = new ArrayList<>();
        videoTabs.add(new Configuration.Tab("video", "视频", true));
        videoTabs.add(new Configuration.Tab("online_video", "在线视频", true,
            "https://open.toutiao.com/?utm_source=YOUR_UTM_SOURCE&utm_medium=webview&utm_campaign=open"));
        video.setTabs(videoTabs);
        configs.add(video);

        // The order of the configs list is the order in which they are written to the file.
        configuration.setConfigs(configs);
        return configuration;
    }

    /** 写入配置到文件 */
    private static void writeConfiguration(File file, Configuration configuration) {
        OutputStreamWriter outputStreamWriter = null;
        try {
            // The writer uses the platform default charset, matching how fromJson(FileInputStream)
            // reads the file back.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
            Gson gson = new Gson();
            gson.toJson(configuration, outputStreamWriter);
            // Flushing pushes the buffered JSON to the file; the finally block still closes the
            // writer when serializing fails, and only logs a close failure.
            outputStreamWriter.flush();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 读取输入流的全部数据并转换为字符串
     *
     * @param fis
     *            文件输入流
     * @return 输入流的字符串
     */
    private static String getJsonStringFromInputStream(FileInputStream fis) {
        // A null stream returns null, the same result as a read failure.
        if (fis == null) {
            return null;
        }
        try {
            byte[] buffer = new byte[1024];
            StringBuilder stringBuilder = new StringBuilder();
            int len = 0;
            // The stream is read in 1024-byte chunks until read returns -1, and each chunk is
            // decoded separately with the default charset.
            while ((len = fis.read(buffer)) != -1) {
                stringBuilder.append(new String(buffer, 0, len));
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            Log.e(TAG, "getJsonStringFromInputStream exception.", e);
            return null;
        }
    }

    /**
     * json字符串转换对象，逐个字段解析，未采用对象映射的形式。
     *
     * @param jsonString
     *            json字符串
     * @return 解析得到的配置对象
     */
    private static Configuration getObjectFromJsonString(String jsonString) {
        // Null input yields null, not an empty Configuration.
        if (jsonString == null) {
            return null;
        }

        Configuration configuration = new Configuration();

        Gson gson = new Gson();
        // This parse is outside every try, so malformed JSON throws out of the method; an empty
        // string makes dataObj null, and each block below then falls back.
        JsonObject dataObj = gson.fromJson(jsonString, JsonObject.class);

        try {
            JsonPrimitive fileManagerVersionPri = dataObj.getAsJsonPrimitive("fileManagerVersion");
            String fileManagerVersion = fileManagerVersionPri.getAsString();
            Log.d(TAG, "fileManagerVersion: " + fileManagerVersion);
            configuration.setFileManagerVersion(fileManagerVersion);
        } catch (Exception ignored) {
            // A missing or non-primitive version either causes a null dereference or fails to
            // cast; both are caught and the version becomes "".
            configuration.setFileManagerVersion("");
        }

        try {
            List<String> models = new ArrayList<>();
            // A missing models array yields an empty list, but an element that cannot be read as a
            // string skips setModels entirely.
            JsonArray modelArray = dataObj.getAsJsonArray("models");
            if (modelArray != null) {
                for (JsonElement element : modelArray) {
                    String model = element.getAsString();
                    Log.d(TAG, "model: " + model);
                    models.add(model);
                }
            }
            configuration.setModels(models);
        } catch (Exception ignored) {
        }

        // One try covers every config: a single bad config or tab discards the whole list, and
        // setConfigs is never called.
        try {
            List<Configuration.Config> configs = new ArrayList<>();
            JsonArray configArray = dataObj.getAsJsonArray("configs");
            if (configArray != null) {
                for (JsonElement element : configArray) {
                    Configuration.Config config = new Configuration.Config();
                    JsonObject configObj = element.getAsJsonObject();
                    String name = configObj.getAsJsonPrimitive("name").getAsString();
                    config.setName(name);
                    Log.d(TAG, "config name: " + name);
                    List<Configuration.Tab> tabs = new ArrayList<>();
                    JsonArray tabsArray = configObj.getAsJsonArray("tabs");
                    // A config without a tabs array makes tabsArray null, which throws here and
                    // drops all configs.
                    for (JsonElement jsonElement : tabsArray) {
                        Configuration.Tab tab = new Configuration.Tab();
                        JsonObject tabsObj = jsonElement.getAsJsonObject();
                        String id = tabsObj.getAsJsonPrimitive("id").getAsString();
                        String tabName = tabsObj.getAsJsonPrimitive("name").getAsString();
                        boolean show = tabsObj.getAsJsonPrimitive("show").getAsBoolean();
                        Log.d(TAG, "tab info, id: " + id + ", name: " + tabName + ", show: " + show);
                        // Unlike id, name and show, url is optional: an absent key leaves the
                        // tab's url unset.
                        JsonPrimitive urlPri = tabsObj.getAsJsonPrimitive("url");
                        if (urlPri != null) {
                            String url = urlPri.getAsString();
                            tab.setUrl(url);
                            Log.d(TAG, "url: " + url);
                        }
                        tab.setId(id);
                        tab.setName(tabName);
                        tab.setShow(show);
                        tabs.add(tab);
                    }
                    config.setTabs(tabs);
                    configs.add(config);
                }
            }
            configuration.setConfigs(configs);
        } catch (Exception ignored) {
        }

        // The object is returned even when some sections failed, so its fields may hold fallbacks
        // or stay unset.
        return configuration;
    }
}
