package starts;

import android.content.Context;

import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The novel reader's start: MyApplication, then MainActivity for a user who already agreed to
 * the user agreement, after its splash ad (the ad stand-in shows none). Prints the screen's texts
 * and writes target/novel.png. Run: mvn -B test -Dtest=NovelStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class NovelStart {

    @Test
    public void start() throws Exception {
        MyApplication app = MyApplication.getInstance();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("user_auth", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The splash ad's answer ("no ad") and the first book loads arrive on the main thread.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        shadowOf(activity.getMainLooper()).idle();
        List<String> texts = Screen.show(activity, "novel");
        System.out.println("novel start shows: " + texts);
    }
}
