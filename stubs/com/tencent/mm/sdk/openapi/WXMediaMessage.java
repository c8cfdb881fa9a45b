package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's shared message: title, description, thumbnail and content.
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The content of a message: a web page or an image. */
    public interface IMediaObject {
    }
}
