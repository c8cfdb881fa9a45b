package starts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.NovelTestSupport;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.server.NovelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The novel reader's start: MyApplication, then MainActivity for a user who already agreed to
 * the user agreement, after its splash ad (the ad stand-in shows none), with the novel stand-in
 * server (NovelServer) up with three books. Prints the texts of the recommend page and of the
 * bookshelf and writes target/novel.png and target/novel-bookshelf.png.
 * Run: mvn -B test -Dtest=NovelStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class NovelStart {

    @Test
    public void start() throws Exception {
        // The novel stand-in server with three books: two recommended, one on the bookshelf.
        NovelServer server = NovelTestSupport.startServer();
        try {
            MyApplication app = MyApplication.getInstance();
            app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("user_auth", true).commit();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // The splash ad's answer ("no ad") and the first book loads arrive on the main thread.
            NovelTestSupport.waitUntil(() -> Screen.texts(activity).contains("星河远航"));
            shadowOf(activity.getMainLooper()).idle();
            List<String> texts = Screen.show(activity, "novel");
            System.out.println("novel start shows: " + texts);

            activity.selectTab(2);
            // The shelf's book is laid out before the pager has slid to its page: wait until the
            // pager has settled on that page. Robolectric draws no frames, so the window is drawn
            // here as each frame would, which moves the pager's slide on with the clock.
            View window = activity.getWindow().getDecorView();
            Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
            NovelTestSupport.waitUntil(() -> {
                window.draw(frame);
                return onSettledPage(NovelTestSupport.findText(window, "山海行记"));
            });
            System.out.println("novel bookshelf shows: " + Screen.show(activity, "novel-bookshelf"));
        } finally {
            NovelTestSupport.stopServer(server);
        }
    }

    /** Whether the view is on the page that its pager has settled on (scrolled to the page's left). */
    private static boolean onSettledPage(View view) {
        View page = view;
        while (page != null && !(page.getParent() instanceof ViewPager)) {
            page = page.getParent() instanceof View ? (View) page.getParent() : null;
        }
        return page != null && ((ViewPager) page.getParent()).getScrollX() == page.getLeft();
    }
}
