/*
 * Runs a batch web view test from JSON config files (with a .xml suffix) found in external storage
 * under /WebViewTest/. A background thread parses every file into `webViews`, then posts the first
 * URL to the main-thread handler, which loads it. When the view reports a finish through
 * `updateBackState`, the next URL is posted two seconds later. That chain continues until the last
 * item, then `failedUrls` opens the result screen. The fields `index`, `webViews`, `failedUrls`
 * and `currentUrl` are shared between the worker threads and the main thread.
 */
package com.pritevik.navi.keyguard.webviewtest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.Toast;

import com.pritevik.navi.keyguard.details.view.KeyguardDetailWebView;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.store.StoreManager;
import com.smart.system.keyguard.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestWVActivity extends Activity {
	private static final String TAG = "TestWVActivity";
	private static final String PATH = "/WebViewTest/";
	private KeyguardDetailWebView webView;
	/**
	 * Set by the failure callback; read and cleared by the next `loadUrl`, which saves a
	 * screenshot named after it.
	 */
	private volatile String currentUrl = null;
	/**
	 * Position in `webViews` of the item being tested; only `loadNext` advances it.
	 */
	private int index = 0;
	/**
	 * Holds formatted failure descriptions (description, URL, error code), not bare URLs.
	 */
	private ArrayList<String> failedUrls = new ArrayList<String>();
	private List<WebViewItem> webViews = new ArrayList<WebViewItem>();
	// 1: all done, 2: config not parsable, 3: config missing, 4: load url, 5: load next url
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DebugLogUtil.d(TAG, "WebViewTest--success!");
				Intent intent = new Intent(getApplicationContext(), TestWVResultActivity.class);
				intent.putStringArrayListExtra("webviewtestresult", failedUrls);
				startActivity(intent);
				DebugLogUtil.d(TAG, "WebViewTest--WebViewTestFailUrlList:" + failedUrls);
				Toast.makeText(getApplicationContext(), R.string.dialog_see_you_soon, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String xmlName = (String) msg.obj;
				Toast.makeText(getApplicationContext(), "Can not resolve " + xmlName + "!", Toast.LENGTH_LONG).show();
				break;
			case 3:
				String uri = (String) msg.obj;
				Toast.makeText(getApplicationContext(), "Can not find " + uri + "!", Toast.LENGTH_LONG).show();
				break;
			case 4:
				loadUrl((String) msg.obj);
				break;
			case 5:
				loadNext();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewtest);
		webView = (KeyguardDetailWebView) findViewById(R.id.webview_webviewtest);
		// File reading and parsing run off the main thread; only the first URL is posted here, and
		// later ones are chained by finish callbacks.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadConfigs();
				DebugLogUtil.d(TAG, "Load_webviewList:" + webViews.size());
				// With no usable config, nothing is posted and the screen just stays idle.
				if (webViews.isEmpty()) {
					return;
				}
				WebViewItem item = webViews.get(index);
				scheduleLoad(item.url);
			}
		});
		thread.start();
	}

	/**
	 * Lines are joined without separators, e.g. `{"a":` and `1}` become `{"a":1}`, which is
	 * harmless for JSON. A missing file posts code 3 and returns "".
	 */
	private String readFileToString(String fileName) {
		String result = "";
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			Message msg = new Message();
			msg.obj = fileName;
			msg.what = 3;
			handler.sendMessage(msg);
			e.printStackTrace();
			return "";
		}
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
			StringBuffer sb = new StringBuffer("");
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
			bufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The target is <external storage>/WebViewTest/webview_screenshot/<name>_screenshot.png; a
	 * missing folder makes the stream constructor throw, which the IOException catch absorbs.
	 */
	private void saveScreenshot(String url) {
		StringBuilder builder = new StringBuilder();
		String name = StoreManager.constructValidFileNameByUrl(url);
		builder.append(name);
		builder.append("_screenshot.png");
		View rootView = TestWVActivity.this.getWindow().getDecorView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		Bitmap bitmap = rootView.getDrawingCache();
		if (bitmap != null) {
			FileOutputStream fos = null;
			try {
				StringBuilder filePath = new StringBuilder();
				filePath.append(Environment.getExternalStorageDirectory().getPath());
				filePath.append(PATH);
				filePath.append("webview_screenshot/");
				filePath.append(builder);
				File file = new File(filePath.toString());
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void loadUrl(String url) {
		KeyguardDetailWebView.WebViewCallback callback = new KeyguardDetailWebView.WebViewCallback() {
			@Override
			public void onGoBack() {

			}

			@Override
			public void loadSuccess(String title) {
			}

			@Override
			public void updateBackState(boolean visibility) {
				DebugLogUtil.d(TAG, "webview_Finish:" + visibility);
				// Clearing any pending 5 before re-posting coalesces bursts: calls at 0 s and 1.5
				// s give a single `loadNext` at 3.5 s.
				handler.removeMessages(5);
				handler.sendEmptyMessageDelayed(5, 2000);
			}

			@Override
			public void updateForwardState(boolean visibility) {
				DebugLogUtil.d(TAG, "webview_start:" + visibility);
			}

			@Override
			public void onSslError(SslErrorHandler handler) {
			}

			@Override
			public void onReceivedTitle(String title) {
			}

			@Override
			public void loadFail(int errorCode, String description, String failingUrl) {
				DebugLogUtil.d(TAG, "webview_fail_url:" + failingUrl);
				StringBuilder msg = new StringBuilder();
				msg.append("onReceivedError_description:");
				msg.append("\n");
				msg.append(description);
				msg.append("\nFailingUrl:");
				msg.append(failingUrl);
				msg.append("\nErrorCode:");
				msg.append(errorCode);
				DebugLogUtil.d(TAG, msg.toString());
				String string = msg.toString();
				// No screenshot is taken here; it is deferred until `loadUrl` is next called.
				currentUrl = failingUrl;
				failedUrls.add(string);
			}

			@Override
			public void refreshWebView() {
			}

		};
		// The callback is attached before the load starts so this load's events reach it.
		webView.setWebViewCallback(callback);
		webView.setLoadUrl(url);
		webView.initView();
		// Checked after the new load begins, so any failure recorded during the previous URL is
		// captured now.
		if (currentUrl != null) {
			saveScreenshot(currentUrl);
			currentUrl = null;
		}

	}

	private void loadNext() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The last item triggers completion: with 3 items, reaching index 2 sends 1
				// instead of advancing.
				if (index >= webViews.size() - 1) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					return;
				}
				index++;
				WebViewItem item = webViews.get(index);
				scheduleLoad(item.url);
				DebugLogUtil.d(TAG, "Load_url_ID:" + index);
			}
		});
		thread.start();
	}

	private void loadConfigs() {
		String path = Environment.getExternalStorageDirectory() + PATH;
		List<String> fileNames = listXmlFiles(path);
		DebugLogUtil.d(TAG, "listFileName_size() = " + fileNames.size());
		for (String fileName : fileNames) {
			DebugLogUtil.d(TAG, "webview_xmlFileName:" + fileName);
			String filePath = path + fileName;
			try {
				List<WebViewItem> webViewItems = parseConfigFile(filePath);
				// Null covers an empty or missing file and a structural error already reported
				// through code 2.
				if (webViewItems == null) {
					continue;
				}
				webViews.addAll(webViewItems);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects `{"WebViewTest":{"webviews":[{"url":"..."}]}}`; any failure inside the array aborts
	 * the whole file.
	 */
	private List<WebViewItem> parseConfigFile(String fileName) throws JSONException {
		List<WebViewItem> webviewList = new ArrayList<WebViewItem>();
		String xmlStr = readFileToString(fileName);
		if (TextUtils.isEmpty(xmlStr)) {
			return null;
		}
		DebugLogUtil.d(TAG, "WebViewTest_xml:" + xmlStr);
		JSONObject rootObject = new JSONObject(xmlStr);
		JSONArray webviewsArray;
		try {
			JSONObject carouselsObject = rootObject.getJSONObject("WebViewTest");
			webviewsArray = carouselsObject.getJSONArray("webviews");
			DebugLogUtil.d(TAG, "webviewsArray_length:" + webviewsArray.length());
			for (int index = 0; index < webviewsArray.length(); index++) {
				WebViewItem webViewItem = new WebViewItem();
				// Each element is turned to text and reparsed, so a non-object element throws and
				// sends code 2 for the file.
				JSONObject itemObject = new JSONObject(webviewsArray.optString(index));
				// An entry without "url" yields an empty string, which is still scheduled.
				webViewItem.url = itemObject.optString("url");
				webviewList.add(webViewItem);
			}
		} catch (Exception e) {
			Message message = new Message();
			message.obj = fileName;
			message.what = 2;
			handler.sendMessage(message);
			e.printStackTrace();
			return null;
		}
		DebugLogUtil.d(TAG, "webviewList.size():" + webviewList.size());
		return webviewList;
	}

	/**
	 * Posting instead of calling `loadUrl` moves the load onto the main thread from worker
	 * threads; the result is always true.
	 */
	private boolean scheduleLoad(String url) {
		DebugLogUtil.d(TAG, "webview_url:" + url);
		Message message = new Message();
		message.what = 4;
		message.obj = url;
		handler.sendMessage(message);
		return true;
	}

	private List<String> listXmlFiles(String dataDir) {
		List<String> allXmls = new ArrayList<String>();
		File folder = new File(dataDir);
		String[] fileNames = folder.list();
		if (fileNames == null) {
			return allXmls;
		}
		for (String fileName : fileNames) {
			// The suffix match is case-sensitive and subfolders are not searched; `File.list`
			// gives no guaranteed order.
			if (fileName.endsWith(".xml")) {
				allXmls.add(fileName);
			}
		}
		return allXmls;
	}
	
}
