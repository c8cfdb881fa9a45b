package starts;

import com.pritevik.navi.keyguard.KeyguardApplication;
import com.pritevik.navi.keyguard.TestHKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The keyguard's start: KeyguardApplication, then the lock screen that KeyguardViewHostManager
 * builds (KeyguardViewHost holding AmigoKeyguardHostView and its page), attached to an activity
 * window as the system UI would attach it: TestHKActivity sets the manager's host view as its
 * content. Prints the lock screen's texts and writes target/keyguard.png.
 * Run: mvn -B test -Dtest=KeyguardStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeyguardStart {

    @Test
    public void start() throws Exception {
        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        // The wallpaper list loads on a worker and is handed to the main thread.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<String> texts = Screen.show(activity, "keyguard");
        System.out.println("keyguard start shows: " + texts);
    }
}
