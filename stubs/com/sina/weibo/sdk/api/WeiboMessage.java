package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message of one piece of content.
 */
public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
