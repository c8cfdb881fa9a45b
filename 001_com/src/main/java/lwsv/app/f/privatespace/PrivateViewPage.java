/*
 * Lists the private-space pages, from home through the file-type categories to the directory view.
 */
package lwsv.app.f.privatespace;

public enum PrivateViewPage {
    HOME, PICTURE, MUSIC, VIDEO, DOC, APK, ZIP, DIRECTORY;
}
