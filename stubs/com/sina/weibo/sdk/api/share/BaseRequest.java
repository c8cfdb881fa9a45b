package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's share request.
 */
public abstract class BaseRequest {
    public String transaction;
}
