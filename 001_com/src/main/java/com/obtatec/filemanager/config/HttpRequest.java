/*
 * Sends HTTP requests with HttpURLConnection. doPost posts an optional body with headers and
 * returns the status, plus the body text for a 200 reply. downLoadFile streams a URL's content
 * into a local file. doPost writes the body before asking for the response code, because reading
 * the code is what sends the request and completes it.
 */
package com.obtatec.filemanager.config;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequest {

    private static final String TAG = "FileManager_config_HttpRequest";

    /**
     * Both timeouts are 25 seconds. Headers are added with addRequestProperty, so they accumulate
     * rather than replace. A malformed URL or a network error is thrown to the caller. Any status
     * other than 200 returns a ResponseVo whose data is null.
     */
    public static ResponseVo doPost(String url,
            Map<String, String> headers, byte[] body) throws Exception {
        URL requestUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
        connection.setConnectTimeout(25000);
        connection.setReadTimeout(25000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");

        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                connection.addRequestProperty(key, value);
            }
        }

        addBodyIfExists(connection, body);
        int statusCode = connection.getResponseCode();
        if (statusCode == -1) {
            // -1 is returned by getResponseCode() if the response code could
            // not be retrieved.
            // Signal to the caller that something was wrong with the
            // connection.
            throw new IOException(
                    "Could not retrieve response code from HttpUrlConnection.");
        }

        // The body is decoded as UTF-8. A 200 reply with an empty body gives an empty string, not
        // null.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            InputStream in = connection.getInputStream();
            byte[] responseBody = getResponseBody(in);
            if (responseBody != null) {
                Log.i(TAG, "responseBody=" + new String(responseBody, "UTF-8"));

                return new ResponseVo(statusCode, new String(responseBody, "UTF-8"));
            }
        }

        return new ResponseVo(statusCode);
    }

    /**
     * Returns the saved file's path, or null on any failure, including HTTP error statuses, which
     * make getInputStream throw. Only the connect timeout is set, at 2500 ms. The stream is opened
     * before the directory is made, so a failed connection leaves the disk untouched.
     */
    public static String downLoadFile(String url, String fileName, String fileDir) {

        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {

            Log.i(TAG, "开始下载文件，url=" + url);

            URL downloadFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) downloadFileUrl.openConnection();
            conn.setConnectTimeout(2500);
            conn.setDoInput(true);

            inputStream = conn.getInputStream();

            if (!new File(fileDir).exists()) {
                boolean isCreateDir = new File(fileDir).mkdirs();
                Log.i(TAG, "创建文件是否成功：" + isCreateDir);
            }

            // fileDir is joined to fileName with no separator added, so it must end with one for
            // the file to land inside that directory.
            String fileUrl = fileDir + fileName;
            File file = new File(fileUrl);

            if (file.exists()) {
                boolean isDelete = file.delete();
                Log.i(TAG, "创建文件是否删除成功：" + isDelete);
            }

            fileOutputStream = new FileOutputStream(file);

            byte[] readByte = new byte[1024];
            int readCount = 0;

            while ((readCount = (inputStream.read(readByte))) != -1) {
                fileOutputStream.write(readByte, 0, readCount);
            }
            Log.i(TAG, "文件下载完成");
            boolean flag = new File(fileUrl).exists();
            if (!flag) {
                return null;
            } else {
                return fileUrl;
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }

            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Collects the whole stream in memory, 1024 bytes at a time, and closes the input stream, so
     * the caller must not read from it again.
     */
    private static byte[] getResponseBody(InputStream aInputStream)
            throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];

        int readLength = 0;

        while ((readLength = aInputStream.read(buf)) != -1) {
            bout.write(buf, 0, readLength);
        }

        bout.close();
        aInputStream.close();

        return bout.toByteArray();
    }

    /**
     * setDoOutput must be called before getOutputStream. A null body sends the POST with no
     * content.
     */
    private static void addBodyIfExists(HttpURLConnection connection,
            byte[] body) throws IOException {
        if (body != null) {
            connection.setDoOutput(true);
            DataOutputStream out = new DataOutputStream(
                    connection.getOutputStream());
            out.write(body);
            out.close();
        }
    }

}
