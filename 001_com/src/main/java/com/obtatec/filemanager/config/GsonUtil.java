/*
 * Converts between objects and JSON with Gson, and writes a built-in default configuration to
 * disk. createConfigurationFile is the write path: it replaces any file at the given name with an
 * empty one, builds the default Configuration in memory, then serializes it into that file. The
 * read paths parse a string or an open file stream into a Configuration, a ConfigResponseVo or any
 * given class, and return null instead of throwing when Gson fails. A second parser walks a
 * configuration tree field by field and keeps whatever sections it could read. Most errors are
 * logged rather than passed to the caller.
 */
package com.obtatec.filemanager.config;

import android.text.TextUtils;
import android.util.Log;

import com.obtatec.filemanager.config.Configuration.Config;
import com.obtatec.filemanager.config.Configuration.Tab;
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

public class GsonUtil {

    private static final String TAG = "FileManager_config_GsonUtil";

    @SuppressWarnings("finally")
    public static String toJson(Object object) throws Exception {
        Log.d(TAG, "toJson, obj: " + object.toString());

        String result = "";

        Gson gson = new Gson();
        result = gson.toJson(object);

        return result;
    }

    @SuppressWarnings("finally")
    /** Parses the JSON as the given class; null when it is no such JSON. */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return new Gson().fromJson(json, classOfT);
        } catch (Exception e) {
            Log.e(TAG, "fromJson, " + e);
            return null;
        }
    }

    /**
     * Any Gson failure, such as malformed JSON, is printed and yields null, so callers must check
     * the result for null.
     */
    public static ConfigResponseVo fromJson(String json) {
        Log.d(TAG, "fromJson, json string: " + json);

        ConfigResponseVo vo = null;

        try {
            Gson gson = new Gson();
            vo = gson.fromJson(json, ConfigResponseVo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vo;
    }

    /**
     * A null or empty name returns without touching the disk. Otherwise any existing file at that
     * path is deleted and recreated, then filled with the default configuration, so its earlier
     * contents are replaced. Failures are only logged, so the caller cannot tell whether the write
     * succeeded.
     */
    public static void createConfigurationFile(String fileName) {
        Log.d(TAG, "createConfigurationFile, fileName: " + fileName);

        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        File file = createFile(fileName);

        Configuration configuration = initConfiguration();

        writeConfiguration(file, configuration);
    }

    /**
     * Reads through an InputStreamReader, which uses the platform default charset. The stream is
     * not closed here, so the caller keeps ownership of it. Returns null when Gson fails.
     */
    public static Configuration fromJson(FileInputStream is) {
        Gson gson = new Gson();

        Configuration configuration = null;

        try {
            configuration = gson.fromJson(new InputStreamReader(is), Configuration.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return configuration;
    }
    
    @SuppressWarnings("unused")
    private static String getJsonStringFromInputStream(FileInputStream is) {
        if (null == is) {
            return null;
        }

        String jsonString = null;

        try {
            byte[] buffer = new byte[1024];
            StringBuilder sb = new StringBuilder();
            int read = 0;

            while ((read = is.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, read));
            }

            jsonString = sb.toString();

        } catch (Exception e) {
            Log.e(TAG, "getJsonStringFromInputStream exception.", e);
            return null;
        }

        return jsonString;
    }

    /**
     * Builds a Configuration by walking the JSON tree by hand instead of binding it. Each of the
     * three sections is read in its own try block, so one bad section does not stop the others.
     * Malformed JSON throws from the first parse, which sits outside those blocks.
     */
    private static Configuration getObjectFromJsonString(String json) {
        if (null == json) {
            return null;
        }

        Configuration configuration = new Configuration();

        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);

        String fileManagerVersion = null;

        // A missing fileManagerVersion makes getAsJsonPrimitive return null, and the exception
        // that follows sets the version to an empty string.
        try {
            JsonPrimitive version = jsonObject.getAsJsonPrimitive("fileManagerVersion");
            fileManagerVersion = version.getAsString();
            Log.d(TAG, "fileManagerVersion: " + fileManagerVersion);

            configuration.setFileManagerVersion(fileManagerVersion);
        } catch (Exception e) {
            configuration.setFileManagerVersion("");
        }

        List<String> models = new ArrayList<String>();

        // An absent models array leaves the list empty. An element that cannot be read as a string
        // throws and skips setModels entirely, so none of the models read before it are kept.
        try {
            JsonArray modelsJson = jsonObject.getAsJsonArray("models");

            if (null != modelsJson) {

                for (JsonElement element : modelsJson) {

                    String model = element.getAsString();
                    Log.d(TAG, "model: " + model);

                    models.add(model);

                }
            }
            
            configuration.setModels(models);

        } catch (Exception e) {
            // do nothing
        }

        List<Config> configList = new ArrayList<Configuration.Config>();

        // A config needs name and tabs, and each tab needs id, name and show. If any of them is
        // missing, the code throws and abandons the whole list, because setConfigs at the end is
        // skipped. For example, if the second config lacks tabs, the first config, already parsed,
        // is dropped as well.
        try {
            JsonArray configs = jsonObject.getAsJsonArray("configs");

            if (null != configs) {

                for (JsonElement element : configs) {
                    Config config = new Config();

                    JsonObject configObject = element.getAsJsonObject();

                    JsonPrimitive name = configObject.getAsJsonPrimitive("name");

                    String Configname = name.getAsString();
                    config.setName(Configname);

                    Log.d(TAG, "config name: " + Configname);

                    JsonArray tabs = configObject.getAsJsonArray("tabs");

                    List<Tab> tabList = new ArrayList<Configuration.Tab>();

                    for (JsonElement tmpElement : tabs) {

                        Tab tab = new Tab();

                        JsonObject tabObject = tmpElement.getAsJsonObject();

                        JsonPrimitive id = tabObject.getAsJsonPrimitive("id");
                        String tabId = id.getAsString();

                        JsonPrimitive tmpName = tabObject.getAsJsonPrimitive("name");
                        String tabName = tmpName.getAsString();

                        JsonPrimitive show = tabObject.getAsJsonPrimitive("show");
                        boolean isShow = show.getAsBoolean();

                        Log.d(TAG, "tab info, id: " + tabId + ", name: " + tabName + ", show: " + isShow);

                        // url is the one optional tab field; when it is absent, setUrl is simply
                        // not called.
                        JsonPrimitive urlPrimitive = tabObject.getAsJsonPrimitive("url");
                        if (null != urlPrimitive) {
                            String url = urlPrimitive.getAsString();
                            tab.setUrl(url);

                            Log.d(TAG, "url: " + url);
                        }

                        tab.setId(tabId);
                        tab.setName(tabName);
                        tab.setShow(isShow);

                        tabList.add(tab);
                    }

                    config.setTabs(tabList);

                    configList.add(config);
                }
            }

            configuration.setConfigs(configList);
        } catch (Exception e) {
            // do nothing
        }

        return configuration;
    }

    /**
     * Serializes straight into the file through the writer, and flush pushes buffered text out
     * before close. Failures are logged, and the finally block closes the writer on every path.
     */
    private static void writeConfiguration(File file, Configuration configuration) {
        OutputStreamWriter outputStreamWriter = null;

        try {
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));

            Gson gson = new Gson();
            gson.toJson(configuration, outputStreamWriter);

            outputStreamWriter.flush();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (null != outputStreamWriter) {
                try {
                    outputStreamWriter.close();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

    }

    /**
     * Builds the built-in default: a version string, two model entries and five named configs,
     * each holding its own list of tabs. Gson writes the configs and tabs in the order they are
     * added here.
     */
    private static Configuration initConfiguration() {
        Configuration configuration = new Configuration();

        //======================FileManagerVersion========================//
        configuration.setFileManagerVersion("3.0.1");

        List<String> models = new ArrayList<String>();
        models.add("8918");
        models.add("7553");

        configuration.setModels(models);

        List<Config> configs = new ArrayList<Configuration.Config>();

        //===============================pic config=======================//

        Config configPicture = new Config();
        configPicture.setName("picture");
        List<Tab> pictureTabs = new ArrayList<Configuration.Tab>();
        pictureTabs.add(new Tab("category", "分类", true));
        pictureTabs.add(new Tab("all", "全部", true));
        pictureTabs.add(new Tab("online_pic", "网络精选", true, "https://cpu.baidu.com/1003/d086b499"));

        configPicture.setTabs(pictureTabs);

        configs.add(configPicture);

        //==============================music config======================//

        Config configMusic = new Config();
        configMusic.setName("music");
        List<Tab> musicTabs = new ArrayList<Configuration.Tab>();

        musicTabs.add(new Tab("music", "音乐", true));
        musicTabs.add(new Tab("online_music", "在线音乐", true, "https://m.diyring.cc/friend/dc90854de8dc34ab"));

        configMusic.setTabs(musicTabs);

        configs.add(configMusic);

        //===========================doc config==================================//

        Config docConfig = new Config();
        docConfig.setName("doc");

        List<Tab> docTabs = new ArrayList<Configuration.Tab>();

        docTabs.add(new Tab("doc", "文档", true));
        docTabs.add(
                new Tab("online_doc", "在线书城", true, "http://ah2.zhangyue.com/zyfm/app/app.php?ca=Activity_JinliRecommend.Index&p2=108553"));

        docConfig.setTabs(docTabs);
        configs.add(docConfig);

        //=============================app config==================================//

        Config applicationConfig = new Config();
        applicationConfig.setName("application");

        List<Tab> applicationTabs = new ArrayList<Configuration.Tab>();
        applicationTabs.add(new Tab("installedApp", "安装应用", true));
        applicationTabs.add(new Tab("systemApp", "系统应用", true));
        applicationTabs.add(new Tab("recommendApp", "推荐应用", true));

        applicationConfig.setTabs(applicationTabs);

        configs.add(applicationConfig);

        //=============================video config==================================//

        Config videoConfig = new Config();
        videoConfig.setName("video");

        List<Tab> videoTabs = new ArrayList<Configuration.Tab>();

        videoTabs.add(new Tab("video", "视频", true));
        videoTabs.add(new Tab("online_video", "在线视频", true,
                "https://open.toutiao.com/?utm_source=jinlirom_shipin_wap&utm_medium=webview&utm_campaign=open"));

        videoConfig.setTabs(videoTabs);

        configs.add(videoConfig);

        //=============================configuration==================================//

        configuration.setConfigs(configs);

        return configuration;
    }

    /**
     * Deletes any existing file first so the new one starts empty. If creation fails, the error is
     * only logged and the File is still returned. The later FileOutputStream then tries to create
     * the file itself.
     */
    private static File createFile(String fileName) {
        File file = new File(fileName);

        if (file.exists()) {
            boolean isDelete = file.delete();
            Log.d(TAG, "isDelete: " + isDelete);
        }

        try {
            file.createNewFile();
        } catch (IOException exception) {
            Log.e(TAG, exception.getMessage(), exception);
        }

        return file;
    }

}
