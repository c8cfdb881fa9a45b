package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Alibaba Cloud OSS SDK's error on the client side (such as no connection).
 */
public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
