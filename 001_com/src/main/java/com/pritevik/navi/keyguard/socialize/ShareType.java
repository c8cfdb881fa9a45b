/*
 * Kinds of share content; the share paths branch on Image or WebPage.
 */
package com.pritevik.navi.keyguard.socialize;

public enum ShareType {
    Image, WebPage
}
