/*
 * Uploads one local file to an OSS bucket asynchronously and deletes the local copy only when the
 * upload succeeds. Each call builds a new client from fixed credentials and endpoint. The object
 * key groups uploads by day and by device id. Failures are only logged, so the file stays in place
 * for a later attempt.
 */
package com.pritevik.navi.keyguard.v;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.util.DateUtils;
import com.pritevik.storylocker.util.DeviceUtils;
import com.pritevik.storylocker.util.FileUtils;

import java.io.File;

public class OssUploader {

    public static void uploadFile(Context context, final String filePath) {
        DebugLogUtil.d("OSSClients", "async upload localFile start...");
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        String endpoint = "http://oss-cn-hangzhou.aliyuncs.com";
        OSS oss = new OSSClient(context, endpoint, credentialProvider);
        String objectName = buildObjectKey(context, filePath);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("systemui", objectName, filePath);
        // asyncPutObject returns at once; the outcome is known only inside this callback, and
        // uploadFile reports nothing to its caller.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                DebugLogUtil.d("OSSClients", "async onSuccess-UploadSuccess");
                FileUtils.delete(filePath);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                    ServiceException serviceException) {
                // Request exception
                if (clientException != null) {
                    // Client exception
                    DebugLogUtil.e("OSSClients", "async onFailure clientExcepion - " + clientException.getMessage());
                }
                if (serviceException != null) {
                    // Service exception
                    DebugLogUtil.e("OSSClients", "async onFailure serviceException - " + "msg:" + serviceException.getMessage());
                    DebugLogUtil.e("OSSClients", "async onFailure serviceException - " + "errorcode:" + serviceException.getErrorCode());
                    DebugLogUtil.e("OSSClients", "async onFailure serviceException - " + "statuscode:" + serviceException.getStatusCode());
                }
            }
        });
    }

    /**
     * The key is the day stamp, the device id and the file name, joined by the platform separator.
     * Example: ".../error/D_T.zip" gives "D/ID/D_T.zip".
     */
    private static String buildObjectKey(Context context, String filePath) {
        StringBuilder sb = new StringBuilder();
        sb.append(DateUtils.currentSimpleDate()).append(File.separator);
        sb.append(DeviceUtils.getDeviceId(context)).append(File.separator);
        // If the path has no separator, lastIndexOf gives -1 and the whole path is used as the
        // name.
        sb.append(filePath.substring(filePath.lastIndexOf(File.separator) + 1));
        return sb.toString();
    }

}
