/*
 * Names the private-space pages: home, the file categories and the directory view.
 */
package com.xiaomi.wingman.lwsv.privatespace;

public enum PrivateViewPage {
    HOME, PICTURE, MUSIC, VIDEO, DOC, APK,ZIP,DIRECTORY;
}
