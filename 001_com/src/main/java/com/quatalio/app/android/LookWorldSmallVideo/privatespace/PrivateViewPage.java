/*
 * Enumerates the pages of the private space: home, each file category and directory.
 */
package com.quatalio.app.android.LookWorldSmallVideo.privatespace;

public enum PrivateViewPage {
    HOME,
    PICTURE,
    MUSIC,
    VIDEO,
    DOC,
    APK,
    ZIP,
    DIRECTORY
}
