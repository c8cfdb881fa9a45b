// Stand-in for the device ROM's file-crypt helper class (a ROM framework API, not served anywhere).
// The file manager only looks the class up (FileCryptManager.init); it calls none of its members.
package android.app.filecrypt.zyt.filesdk;

public final class FileCryptUtil {
    private FileCryptUtil() {
    }
}
