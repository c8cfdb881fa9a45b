package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the Alibaba Cloud OSS SDK's result of an upload (the stand-in never has one).
 */
public class PutObjectResult {
}
