/*
 * Runs a batch load test of web pages in a KeyguardDetailWebView. A background thread reads each
 * .xml file in the WebViewTest folder on external storage, parses it as JSON of the form
 * WebViewTest.webviews[].url, and collects the URLs in webViewList. Loading is driven through the
 * main-thread handler: message 4 passes a URL to runWebTest, each page-finished callback schedules
 * message 5 two seconds later, and message 5 either advances to the next URL or, after the last
 * one, posts message 1. Error reports from loadFail build up in failUrls and go to
 * TestWVResultActivity; messages 2 and 3 toast parse errors and missing files.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.webviewtest;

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

import adapter.WallpaperGridAdapter;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.store.StoreManager;
import com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.details.view.KeyguardDetailWebView;
import com.smart.system.keyguard.R$id;
import com.smart.system.keyguard.R$layout;
import com.smart.system.keyguard.R$string;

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

import log.Logger;

public class TestWVActivity extends Activity {

    private KeyguardDetailWebView webView;
    /**
     * Set by loadFail and read by the next runWebTest, which saves a screenshot named after this
     * URL and then clears it.
     */
    private volatile String lastFailUrl = null;
    /**
     * Index in webViewList of the URL now loading; it starts at 0 and only loadNextUrl advances
     * it.
     */
    private int configIndex = 0;
    /**
     * Holds one formatted report per loadFail call, each with the description, failing URL and
     * error code, rather than bare URLs.
     */
    private ArrayList<String> failUrls = new ArrayList<String>();
    /**
     * parseConfig sets only the url field of each entry.
     */
    private List<WallpaperGridAdapter> webViewList = new ArrayList<WallpaperGridAdapter>();
    /**
     * Created in a field initializer with no Looper argument, so it binds to the main thread that
     * builds the activity; worker threads post here to reach the WebView and UI.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 测试完成
                    DebugLogUtil.d("TestWVActivity", "WebViewTest--success!");
                    // The key webviewtestresult must match the one TestWVResultActivity reads.
                    Intent intent = new Intent(getApplicationContext(), TestWVResultActivity.class);
                    intent.putStringArrayListExtra("webviewtestresult", failUrls);
                    startActivity(intent);
                    DebugLogUtil.d("TestWVActivity", "WebViewTest--WebViewTestFailUrlList:" + String.valueOf(failUrls));
                    Toast.makeText(getApplicationContext(), R$string.dialog_see_you_soon, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // 配置文件解析失败
                    String xmlPath = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), "Can not resolve " + xmlPath + "!", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // 找不到指定XML文件
                    String missingPath = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), "Can not find " + missingPath + "!", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    String webViewUrl = (String) msg.obj;
                    runWebTest(webViewUrl);
                    break;
                case 5:
                    loadNextUrl();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Always returns true; it only posts message 4, so the load runs on the handler's thread even
     * when called from a worker thread.
     */
    private boolean loadUrl(String url) {
        DebugLogUtil.d("TestWVActivity", "webview_url:" + url);
        Message msg = new Message();
        msg.what = 4;
        msg.obj = url;
        handler.sendMessage(msg);
        return true;
    }

    /**
     * Returns bare file names, not paths. A missing or unreadable directory makes list() return
     * null, which yields an empty list.
     */
    private List<String> listXmlFiles(String dirName) {
        List<String> result = new ArrayList<String>();
        File dirFile = new File(dirName);
        String[] files = dirFile.list();

        if (files != null) {
            for (String file : files) {
                if (file.endsWith(".xml")) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * Reached through message 5. With 3 URLs, index 0 is loaded first, the next two calls load
     * indexes 1 and 2, and the third call sees 2 >= 2 and posts message 1 to finish.
     */
    private void loadNextUrl() {
        new Thread(new Runnable() {

            public void run() {
                if (configIndex >= webViewList.size() - 1) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    configIndex++;
                    loadUrl(webViewList.get(configIndex).url);
                    DebugLogUtil.d("TestWVActivity", "Load_url_ID:" + configIndex);
                }

            }
        }).start();

    }

    /**
     * Files that are missing, empty or unparsable give null and are skipped, so other files still
     * load. URLs are appended in the order list() returns the files.
     */
    private void loadConfigFiles() {
        String filePath = Environment.getExternalStorageDirectory() + "/WebViewTest/";
        List<String> listFileName = listXmlFiles(filePath);
        DebugLogUtil.d("TestWVActivity", "listFileName_size() = " + listFileName.size());
        for (String xmlFileName : listFileName) {
            DebugLogUtil.d("TestWVActivity", "webview_xmlFileName:" + xmlFileName);
            String xmlPath = filePath + xmlFileName;
            List<WallpaperGridAdapter> wallpapers = null;
            try {
                wallpapers = parseConfig(xmlPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (wallpapers == null) {
                continue;
            }
            webViewList.addAll(wallpapers);
        }
    }

    /**
     * An empty or unreadable file returns null. A missing WebViewTest or webviews key, or an entry
     * that is not an object, posts message 2 and returns null; an entry with no url gets the empty
     * string from optString.
     */
    private List<WallpaperGridAdapter> parseConfig(String xmlPath) throws JSONException {
        List<WallpaperGridAdapter> list = new ArrayList<WallpaperGridAdapter>();
        String file = readFileText(xmlPath);

        if (TextUtils.isEmpty(file)) {
            return null;
        }

        Logger.d("TestWVActivity", "WebViewTest_xml:" + file);

        JSONObject xmlObject = new JSONObject(file);
        try {
            JSONObject webJsonObject = xmlObject.getJSONObject("WebViewTest");
            JSONArray jsonArray = webJsonObject.getJSONArray("webviews");
            DebugLogUtil.d("TestWVActivity", "webviewsArray_length:" + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                WallpaperGridAdapter wallpaper = new WallpaperGridAdapter();
                // Each element is re-parsed from its string form, so a single non-object element
                // fails the whole file.
                JSONObject webViewObject = new JSONObject(jsonArray.optString(i));
                wallpaper.url = webViewObject.optString("url");
                list.add(wallpaper);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.obj = xmlPath;
            msg.what = 2;
            handler.sendMessage(msg);
            e.printStackTrace();
            return null;
        }
        DebugLogUtil.d("TestWVActivity", "webviewList.size():" + list.size());
        return list;
    }

    /**
     * Lines are joined without their line breaks, which JSON parsing tolerates. A missing file
     * posts message 3 and returns the initial empty text. A read error also returns that empty
     * text, because text is assigned only after the whole file has been read.
     */
    private String readFileText(String filePath) {
        StringBuffer fileText = new StringBuffer("");
        String text = "";
        BufferedReader br;
        InputStreamReader streamReader;
        FileInputStream fis;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            Message msg = new Message();
            msg.obj = filePath;
            msg.what = 3;
            handler.sendMessage(msg);
            e.printStackTrace();
            return text;
        }
        try {
            streamReader = new InputStreamReader(fis, "utf-8");
            br = new BufferedReader(streamReader);
            String line;
            while ((line = br.readLine()) != null) {
                fileText.append(line);
            }
            text = fileText.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Saves the decor view's drawing cache as a PNG in WebViewTest/webview_screenshot, named from
     * the URL by StoreManager; an IOException, such as a missing folder, is only printed.
     */
    private void saveScreenshot(String url) {
        String fileName = StoreManager.constructValidFileNameByUrl(url);
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory().getPath()
                        + "/WebViewTest/" + "webview_screenshot/" + fileName + "_screenshot.png");
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Installs a new listener, sets the URL and calls initWebClients to start the load. A failure
     * from the previous page is screenshotted only here, when the next URL is dispatched.
     */
    private void runWebTest(String url) {
        KeyguardDetailWebView.PageListener webListener = new KeyguardDetailWebView.PageListener() {

            public void onReceivedTitle(String title) {
            }

            public void onPageStarted2(boolean success) {
                DebugLogUtil.d("TestWVActivity", "webview_start:" + success);
            }

            public void onPageFinished2(boolean success) {
                DebugLogUtil.d("TestWVActivity", "webview_Finish:" + success);
                // 页面加载完成后延时加载下一个地址
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 2000);
            }

            @Override
            public void loadSuccess(String url) {
            }

            public void loadFail(int errorCode, String description, String failingUrl) {
                DebugLogUtil.d("TestWVActivity", "webview_fail_url:" + failingUrl);
                StringBuilder err = new StringBuilder();
                err.append("onReceivedError_description:\n");
                err.append(description);
                err.append("\nFailingUrl:");
                err.append(failingUrl);
                err.append("\nErrorCode:");
                err.append(errorCode);
                DebugLogUtil.d("TestWVActivity", err.toString());
                String errorMsg = err.toString();
                // Remembered so that the next runWebTest call saves a screenshot for this failure.
                lastFailUrl = failingUrl;
                failUrls.add(errorMsg);
            }

            @Override
            public void onGoBack() {
            }

            @Override
            public void refreshWebView() {

            }

            @Override
            public void onSslError(SslErrorHandler handler) {
            }
        };

        webView.setPageListener(webListener);
        webView.setInitialUrl(url);
        webView.initWebClients();
        if (lastFailUrl != null) {
            saveScreenshot(lastFailUrl);
            lastFailUrl = null;
        }
    }

    /**
     * Reading and parsing the config files happens off the main thread, and the first URL reaches
     * the WebView through message 4. With no URLs, nothing loads and no result screen opens.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.lwsv_activity_webviewtest);

        webView = findViewById(R$id.webview_webviewtest);
        new Thread(new Runnable() {
            public void run() {
                loadConfigFiles();
                DebugLogUtil.d("TestWVActivity", "Load_webviewList:" + webViewList.size());
                if (!webViewList.isEmpty()) {
                    loadUrl(webViewList.get(configIndex).url);
                }
            }
        }).start();

    }
}
