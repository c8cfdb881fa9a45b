package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the Alibaba Cloud OSS SDK's upload of a local file into a bucket under a key.
 */
public class PutObjectRequest {
    private final String mBucketName;
    private final String mObjectKey;
    private final String mUploadFilePath;

    public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
        mBucketName = bucketName;
        mObjectKey = objectKey;
        mUploadFilePath = uploadFilePath;
    }
}
