package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pritevik.navi.keyguard.carousel.test.TestWEActivity;
import com.pritevik.navi.keyguard.webviewtest.TestWVActivity;
import com.pritevik.navi.keyguard.webviewtest.TestWVResultActivity;
import com.smart.system.keyguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import starts.JvmDateFormat;

/** The keyguard's test screens open with their views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
public class KeyguardTestScreensTest {

    @Test
    public void theTestScreensOpen() {
        TestWVActivity wv = Robolectric.buildActivity(TestWVActivity.class).setup().get();
        assertNotNull(wv.findViewById(R.id.webview_webviewtest));
        TestWEActivity we = Robolectric.buildActivity(TestWEActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(we.findViewById(R.id.listview_carouseltest));
    }

    /** Lays the list out and gives the texts the screen then shows. */
    private static List<String> texts(android.app.Activity activity, View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return starts.Screen.texts(activity);
    }

    @Test
    public void onAFreshInstallTheCarouselTestScreenResetsTheCarouselAndChecksItsCase() throws Exception {
        // No server answer has set the show rates yet; the case resets the carousel first.
        File dir = new File(Environment.getExternalStorageDirectory(), "WallpapersTest");
        dir.mkdirs();
        Files.write(new File(dir, "reset.xml").toPath(), ("{\"CarouselXml\":{"
                + "\"wallpapers\":[{\"wallpaperId\":1,\"sort\":1,\"expect\":1,\"isTodayImage\":1}],"
                + "\"carouselTests\":{\"order\":1,\"repeatCount\":1,"
                + "\"operation\":{\"isReset\":1,\"currentWallpaper\":1},"
                + "\"result\":{\"shownWallpapers\":{\"wallpaperId\":1,\"showCount\":0}}}}}")
                .getBytes(StandardCharsets.UTF_8));

        TestWEActivity we = Robolectric.buildActivity(TestWEActivity.class).setup().get();
        ExpandableListView results = we.findViewById(R.id.listview_carouseltest);
        for (int i = 0; i < 500 && results.getExpandableListAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        List<String> texts = texts(we, results);
        assertTrue(texts.toString(), texts.contains("reset.xml----result: true"));
    }

    @Test
    public void theWebViewTestResultScreenListsTheReportsItIsHanded() {
        // The web view test hands its failure reports to the result screen so.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestWVResultActivity.class)
                .putStringArrayListExtra("webviewtestresult",
                        new ArrayList<>(Arrays.asList("http://127.0.0.1/a failed", "http://127.0.0.1/b failed")));
        TestWVResultActivity result = Robolectric.buildActivity(TestWVResultActivity.class, intent).setup().get();
        ListView list = result.findViewById(R.id.listview_carouseltestresult);
        List<String> texts = texts(result, list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("http://127.0.0.1/a failed", "http://127.0.0.1/b failed")));
    }
}
