package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Stand-in for the Alibaba Cloud OSS SDK's client. The cloud storage cannot be had: nothing is
 * sent anywhere, and every upload answers onFailure with a client error, so the file stays.
 */
public class OSSClient implements OSS {
    private final String mEndpoint;

    public OSSClient(Context context, String endpoint, OSSPlainTextAKSKCredentialProvider credentialProvider) {
        mEndpoint = endpoint;
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, new ClientException("no storage service at " + mEndpoint), null);
            }
        }, "oss-put").start();
    }
}
