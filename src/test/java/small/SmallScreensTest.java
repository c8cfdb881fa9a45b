package small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The small screens of com.b ... com.s and com.quatalio.app.timelyInfo open from the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmallScreensTest {
    private static final String[] SCREENS = {
            "com.b.b.Activity7", "com.c.c.Stub5Activity", "com.d.d.Activity6", "com.e.e.Stub3Activity",
            "com.f.f.Activity5", "com.g.g.Activity3", "com.i.i.Activity4", "com.r.r.Activity9",
            "com.s.s.Activity8",
            "com.quatalio.app.timelyInfo.Activity1", "com.quatalio.app.timelyInfo.Activity2",
            "com.quatalio.app.timelyInfo.Activity3", "com.quatalio.app.timelyInfo.Activity4",
            "com.quatalio.app.timelyInfo.Activity5", "com.quatalio.app.timelyInfo.Activity6",
            "com.quatalio.app.timelyInfo.Activity7", "com.quatalio.app.timelyInfo.Activity8",
    };

    @Test
    public void eachScreenOpensFromTheManifestAndComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(app, name));
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull(name + " is declared", info);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(type, intent)
                    .setup().pause().stop().restart().start().resume().get();
            assertEquals(name, activity.getClass().getName());
            assertFalse(name + " stays open", activity.isFinishing());
        }
    }
}
