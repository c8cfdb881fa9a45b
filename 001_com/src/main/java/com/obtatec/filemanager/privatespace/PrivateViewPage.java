/*
 * Eight page constants: home, six file kinds, and directory.
 */
package com.obtatec.filemanager.privatespace;

public enum PrivateViewPage {
    
    HOME, PICTURE, MUSIC, VIDEO, DOC, APK, ZIP, DIRECTORY;
}
