package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's answer to a share (WBConstants.ErrorCode and a message).
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
