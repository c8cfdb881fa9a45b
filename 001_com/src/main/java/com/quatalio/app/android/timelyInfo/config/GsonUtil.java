/*
 * Builds a default Configuration, writes it to a file as JSON, and turns JSON from files or
 * strings back into Configuration or ConfigResponseVo objects with Gson. createConfigurationFile
 * drives the write path: initConfiguration supplies the data, createFile recreates an empty file,
 * and writeConfiguration serializes into it. Reading is done either by direct Gson mapping in the
 * two fromJson methods or by the field-by-field parser getObjectFromJsonString, which tolerates
 * missing parts. Most failures are logged or printed and become null or partial results, while
 * toJson declares Exception and lets errors out.
 */
package com.quatalio.app.android.timelyInfo.config;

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

public class GsonUtil {

	private static final String TAG = "FileManager_config_GsonUtil";

	/**
	 * Deletes any existing file at the path so the result starts empty, then creates it; a
	 * creation error is only logged and the File is returned anyway, so the caller still tries to
	 * write to it.
	 */
	private static File createFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			boolean isDelete = file.delete();
			Log.d(TAG, "isDelete: " + isDelete);
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return file;
	}

	public static void createConfigurationFile(String fileName) {
		Log.d(TAG, "createConfigurationFile, fileName: " + fileName);
		// A null or empty name returns without building, creating or writing anything.
		if (TextUtils.isEmpty(fileName)) {
			return;
		}
		Configuration configuration = initConfiguration();
		File file = createFile(fileName);
		writeConfiguration(file, configuration);
	}

	/**
	 * Serializes obj into the file with Gson using the platform default charset; errors are logged
	 * rather than thrown, and the finally block closes the writer even when writing fails.
	 */
	private static void writeConfiguration(File file, Configuration obj) {
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file));
			Gson gson = new Gson();
			gson.toJson(obj, writer);
			writer.flush();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Reads the whole stream in 1024-byte chunks, decoding each chunk with the default charset,
	 * and returns the joined text; a null stream or any read error yields null.
	 */
	private static String getJsonStringFromInputStream(
			FileInputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		String jsonString = null;
		StringBuilder stringBuilder = new StringBuilder();
		byte[] tmp = new byte[1024];
		int count;
		try {
			while ((count = inputStream.read(tmp)) != -1) {
				stringBuilder.append(new String(tmp, 0, count));
			}
			jsonString = stringBuilder.toString();
		} catch (final Exception e) {
			Log.e(TAG, "getJsonStringFromInputStream exception.", e);
			jsonString = null;
		}
		return jsonString;
	}

	/**
	 * Builds the built-in defaults: five configs (picture, music, doc, application, video), each
	 * with its own tab list in which every tab is shown; only tabs built with a fourth argument
	 * carry a url.
	 */
	private static Configuration initConfiguration() {
		Configuration configuration = new Configuration();
		configuration.setFileManagerVersion("3.0.1");
		List<String> models = new ArrayList<String>();
		models.add("8918");
		models.add("7553");
		configuration.setModels(models);

		List<Configuration.Config> configs = new ArrayList<Configuration.Config>();

		Configuration.Config config = new Configuration.Config();
		config.setName("picture");
		List<Configuration.Tab> tabs = new ArrayList<Configuration.Tab>();
		tabs.add(new Configuration.Tab("category", "分类", true));
		tabs.add(new Configuration.Tab("all", "全部", true));
		tabs.add(new Configuration.Tab("online_pic", "网络精选", true,
				"https://cpu.baidu.com/1003/YOUR_APP_ID"));
		config.setTabs(tabs);
		configs.add(config);

		config = new Configuration.Config();
		config.setName("music");
		tabs = new ArrayList<Configuration.Tab>();
		tabs.add(new Configuration.Tab("music", "音乐", true));
		tabs.add(new Configuration.Tab("online_music", "在线音乐", true,
				"https://m.diyring.cc/friend/YOUR_PARTNER_ID"));
		config.setTabs(tabs);
		configs.add(config);

		config = new Configuration.Config();
		config.setName("doc");
		tabs = new ArrayList<Configuration.Tab>();
		tabs.add(new Configuration.Tab("doc", "文档", true));
		tabs.add(new Configuration.Tab("online_doc", "在线书城", true,
				"http://ah2.zhangyue.com/zyfm/app/app.php?ca=Activity_JinliRecommend.Index&p2=YOUR_CHANNEL_ID"));
		config.setTabs(tabs);
		configs.add(config);

		config = new Configuration.Config();
		config.setName("application");
		tabs = new ArrayList<Configuration.Tab>();
		tabs.add(new Configuration.Tab("installedApp", "安装应用", true));
		tabs.add(new Configuration.Tab("systemApp", "系统应用", true));
		tabs.add(new Configuration.Tab("recommendApp", "推荐应用", true));
		config.setTabs(tabs);
		configs.add(config);

		config = new Configuration.Config();
		config.setName("video");
		tabs = new ArrayList<Configuration.Tab>();
		tabs.add(new Configuration.Tab("video", "视频", true));
		tabs.add(new Configuration.Tab(
				"online_video",
				"在线视频",
				true,
				"https://open.toutiao.com/?utm_source=jinlirom_shipin_wap&utm_medium=webview&utm_campaign=open"));
		config.setTabs(tabs);
		configs.add(config);

		configuration.setConfigs(configs);
		return configuration;
	}

	/**
	 * Maps the stream directly onto Configuration, and any parse error is printed and null
	 * returned. The stream is not closed here, so the caller keeps ownership of it.
	 */
	public static Configuration fromJson(FileInputStream fileInputStream) {
		Configuration configuration = null;
		try {
			Gson gson = new Gson();
			configuration = gson.fromJson(new InputStreamReader(
					fileInputStream), Configuration.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configuration;
	}

	/**
	 * Maps a response string onto ConfigResponseVo after logging the full text; any failure
	 * returns null.
	 */
	public static ConfigResponseVo fromJson(String json) {
		Log.d(TAG, "fromJson, json string: " + json);
		ConfigResponseVo configuration = null;
		try {
			Gson gson = new Gson();
			configuration = gson.fromJson(json, ConfigResponseVo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configuration;
	}

	/**
	 * Parses field by field so each top-level section fails on its own: a missing or bad
	 * fileManagerVersion falls back to an empty version, a bad models array leaves models unset,
	 * and null input returns null. Malformed JSON throws from the first parse, which sits outside
	 * the try blocks.
	 */
	private static Configuration getObjectFromJsonString(String jsonString) {
		if (jsonString == null) {
			return null;
		}
		Configuration configuration = new Configuration();
		Gson gson = new Gson();
		JsonObject rootObject = gson.fromJson(jsonString, JsonObject.class);
		try {
			JsonPrimitive fileManagerVersionObject = rootObject
					.getAsJsonPrimitive("fileManagerVersion");
			String fileManagerVersion = fileManagerVersionObject.getAsString();
			Log.d(TAG, "fileManagerVersion: " + fileManagerVersion);
			configuration.setFileManagerVersion(fileManagerVersion);
		} catch (Exception e) {
			configuration.setFileManagerVersion("");
		}
		try {
			List<String> models = new ArrayList<String>();
			JsonArray modelArray = rootObject.getAsJsonArray("models");
			// A missing models key gives an empty list rather than an error.
			if (modelArray != null) {
				for (JsonElement model : modelArray) {
					String modelString = model.getAsString();
					Log.d(TAG, "model: " + modelString);
					models.add(modelString);
				}
			}
			configuration.setModels(models);
		} catch (Exception e) {
		}
		// An error inside any config, such as a missing name, tabs, id or show, abandons this
		// whole block, so setConfigs is skipped and configs parsed before it are dropped.
		try {
			List<Configuration.Config> configs = new ArrayList<Configuration.Config>();
			JsonArray configsArray = rootObject.getAsJsonArray("configs");
			if (configsArray != null) {
				for (JsonElement config : configsArray) {
					Configuration.Config eachConfig = new Configuration.Config();
					JsonObject object = config.getAsJsonObject();
					String name = object.getAsJsonPrimitive("name").getAsString();
					eachConfig.setName(name);
					Log.d(TAG, "config name: " + name);
					List<Configuration.Tab> tabs = new ArrayList<Configuration.Tab>();
					JsonArray tabsArray = object.getAsJsonArray("tabs");
					for (JsonElement tabElement : tabsArray) {
						Configuration.Tab tab = new Configuration.Tab();
						JsonObject tabObject = tabElement.getAsJsonObject();
						String id = tabObject.getAsJsonPrimitive("id")
								.getAsString();
						String tabName = tabObject.getAsJsonPrimitive("name")
								.getAsString();
						boolean show = tabObject.getAsJsonPrimitive("show")
								.getAsBoolean();
						Log.d(TAG, "tab info, id: " + id + ", name: " + tabName + ", show: " + show);
						JsonPrimitive urlObject = tabObject
								.getAsJsonPrimitive("url");
						// url is optional; when the key is absent setUrl is not called for this
						// tab.
						if (urlObject != null) {
							String url = urlObject.getAsString();
							tab.setUrl(url);
							Log.d(TAG, "url: " + url);
						}
						tab.setId(id);
						tab.setName(tabName);
						tab.setShow(show);

						tabs.add(tab);
					}
					eachConfig.setTabs(tabs);
					configs.add(eachConfig);
				}
			}
			configuration.setConfigs(configs);
		} catch (Exception e) {
		}
		return configuration;
	}

	/**
	 * object must be non-null, since its toString is logged before Gson serializes it.
	 */
	public static String toJson(Object object) throws Exception {
		Log.d(TAG, "toJson, obj: " + object.toString());
		Gson gson = new Gson();
		return gson.toJson(object);
	}
}
