package com.smart.app.jijia.novel.net.network;

/**
 * A request to the novel server failed: no connection, an HTTP error or an unreadable answer.
 */
public class NetException extends Exception {

    public NetException(String message) {
        super(message);
    }

    public NetException(String message, Throwable cause) {
        super(message, cause);
    }
}
