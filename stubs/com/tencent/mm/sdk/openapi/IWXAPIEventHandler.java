package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's receiver of WeChat's answers; the stand-in never gets one, so
 * there is nothing to receive.
 */
public interface IWXAPIEventHandler {
}
