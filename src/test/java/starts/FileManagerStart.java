package starts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obtatec.filemanager.AmigoFileManagerApp;
import com.obtatec.filemanager.FileExplorerActivity;
import com.obtatec.filemanager.FileExplorerTabActivity;
import com.obtatec.filemanager.TestMediaStore;
import com.obtatec.filemanager.TestStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The file manager's start: AmigoFileManagerApp, then the launcher FileExplorerTabActivity with its
 * permission request, the splash (the ad stand-in shows no ad), then FileExplorerActivity with its
 * two tabs (categories, storage) over a small sample of files in the media store. Prints the texts of each screen and writes
 * target/filemanager-splash.png and target/filemanager.png. Run: mvn -B test -Dtest=FileManagerStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class FileManagerStart {

    private static void settle() throws InterruptedException {
        // Background loads post back to the main thread; delayed posts (the pager is set up 20 ms
        // after onCreate, the splash's "no ad" answer) need the clock to move.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception {
        File sd = TestStorage.mountPrimary();
        // A first start: storage and phone access are not granted yet, so the launcher asks.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // A small sample, scanned into the media store as the device's scanner would.
        TestMediaStore.install();
        String[][] sample = {{"DCIM/Camera/beach.jpg", "1"}, {"DCIM/Camera/sunset.jpg", "1"},
                {"Music/song.mp3", "2"}, {"Documents/notes.txt", "0"}, {"Download/pack.zip", "0"}};
        for (String[] file : sample) {
            File f = new File(sd, file[0]);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), ("sample " + file[0]).getBytes(StandardCharsets.UTF_8));
            TestMediaStore.scan(f, Integer.parseInt(file[1]));
        }

        FileExplorerTabActivity launcher = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        settle();
        Screen.show(launcher, "filemanager-splash");
        ShadowActivity shadowLauncher = shadowOf(launcher);
        ShadowActivity.PermissionsRequest request = shadowLauncher.getLastRequestedPermission();
        if (request != null) {
            System.out.println("permission request: " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            settle();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("splash goes on to: " + (next == null ? null : next.getComponent()));
        Activity main = Robolectric.buildActivity(FileExplorerActivity.class,
                next != null ? next : new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class))
                .setup().get();
        settle();
        Screen.show(main, "filemanager");
    }
}
