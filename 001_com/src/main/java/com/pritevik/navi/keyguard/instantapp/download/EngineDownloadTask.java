package com.pritevik.navi.keyguard.instantapp.download;

import com.pritevik.navi.keyguard.instantapp.callback.DownloadCallback;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.instantapp.bean.QuickEngineBean;
import com.pritevik.storylocker.instantapp.utils.Debug;
import com.pritevik.storylocker.instantapp.utils.FileUtils;
import com.pritevik.storylocker.instantapp.utils.HttpUtils;
import com.pritevik.storylocker.instantapp.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineDownloadTask implements Runnable {

    private final WeakReference<DownloadCallback> callbackRef;
    private String directory;
    private String fileName;
    private String tempFileName;
    private String tempFilePath;

    public EngineDownloadTask(String directory, String fileName, String tempFileName, DownloadCallback callback) {
        this.directory = directory;
        this.fileName = fileName;
        this.tempFileName = tempFileName;
        this.tempFilePath = this.directory + this.tempFileName;
        this.callbackRef = new WeakReference<DownloadCallback>(callback);
    }

    @Override
    public void run() {
        //<1>获取引擎下载链接
        String url = "https://tapi-game.vendor.example/api/Thirdinterface_Quickapp/getEngineUrl";
        String response = HttpUtils.doGet(url);
        DebugLogUtil.d("keyguard_instantapp_DownloadThread", "response is: " + response);

        //<2>解析并判断是否有数据
        DownloadCallback callback = callbackRef.get();

        if (StringUtils.isNull(response)) {
            notifyFailure(callback);
            return;
        }
        QuickEngineBean quickEngineBean = new QuickEngineBean();
        parseEngineResponse(response, quickEngineBean);
        if (!quickEngineBean.isSuccess() || quickEngineBean.getData() == null) {
            notifyFailure(callback);
            return;
        }

        String md5 = quickEngineBean.getData().getMd5();
        String link = quickEngineBean.getData().getLink();
        DebugLogUtil.d("keyguard_instantapp_DownloadThread", "MD5 is: " + md5 + ", link is: " + link);
        if (StringUtils.isNull(md5) || StringUtils.isNull(link)) {
            return;
        }

        //<3>删除已存在的临时文件
        File fileTemp = new File(tempFilePath);
        if (FileUtils.isFileExists(fileTemp)) {
            FileUtils.deleteFile(fileTemp);
        }

        //<4>下载即应用引擎
        File downloadFile = HttpUtils.downloadFile(link, directory, tempFileName);

        //<5>校验文件MD5
        try {
            String fileMD5 = null;
            if (downloadFile == null) {
                fileMD5 = null;
            } else {
                fileMD5 = HttpUtils.getFileMD5(downloadFile);
            }

            if (downloadFile != null && md5.equals(fileMD5)) {
                //<6>安装包校验成功之后更改apk文件名
                FileUtils.rename(downloadFile, fileName);

                notifySuccess(callback);
            } else {
                //<7>md5不相同则删除刚下载的文件并下载失败
                notifyFailure(callback);
                FileUtils.deleteFile(downloadFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.printStackTrace("DownloadThread", e.getMessage(), e);
        }
    }

    private void parseEngineResponse(String response, QuickEngineBean quickEngineBean) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.optBoolean("success");
            quickEngineBean.setSuccess(isSuccess);
            String responseMsg = jsonObject.optString("msg");
            quickEngineBean.setMsg(responseMsg);

            // 文件数据
            JSONObject objectData = jsonObject.getJSONObject("data");
            String url = objectData.optString("link");

            final QuickEngineBean.DataBean dataObj = new QuickEngineBean.DataBean();
            dataObj.setLink(url);

            String md5 = objectData.optString("md5");
            dataObj.setMd5(md5);
            quickEngineBean.setData(dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
            Debug.printStackTrace("DownloadThread", e.getMessage(), e);
        }
    }

    private void notifySuccess(DownloadCallback callback) {
        if (callback != null) {
            callback.onDownloadSucceeded();
        }
    }

    private void notifyFailure(DownloadCallback callback) {
        if (callback != null) {
            callback.onDownloadFailed();
        }
    }
}
