package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's receivers of Weibo's answers.
 */
public interface IWeiboHandler {
    interface Response {
        /** The stand-in SDK never answers, so a receiver need not take answers. */
        default void onResponse(BaseResponse response) {
        }
    }
}
