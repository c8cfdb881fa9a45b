package com.alibaba.sdk.android.oss.common.auth;

/**
 * Stand-in for the Alibaba Cloud OSS SDK's access key pair.
 */
public class OSSPlainTextAKSKCredentialProvider {
    private final String mAccessKeyId;
    private final String mAccessKeySecret;

    public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
        mAccessKeyId = accessKeyId;
        mAccessKeySecret = accessKeySecret;
    }
}
