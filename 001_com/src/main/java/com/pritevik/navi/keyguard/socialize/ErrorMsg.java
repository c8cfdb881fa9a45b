/*
 * Serializable error value passed to ShareListener.onShareError; it declares no fields beyond its
 * serial version.
 */
package com.pritevik.navi.keyguard.socialize;

import java.io.Serializable;

public class ErrorMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    public ErrorMsg(int code, String msg) {
    }


}
