package starts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritevik.navi.keyguard.KeyguardApplication;
import com.pritevik.navi.keyguard.KeyguardViewHostManager;
import com.pritevik.navi.keyguard.KeyguardWallpaperManager;
import com.pritevik.navi.keyguard.TestHKActivity;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.pritevik.storylocker.Global;
import com.pritevik.storylocker.data.DataCacheBase;
import com.pritevik.storylocker.db.storylocker.CategoryDBManager;
import com.pritevik.storylocker.entity.Category;
import com.pritevik.storylocker.entity.CategoryList;
import com.pritevik.storylocker.entity.WallpaperList;
import com.pritevik.storylocker.util.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;

import storylocker.server.StoryLockerServer;

/**
 * The keyguard's start: KeyguardApplication, then the lock screen that KeyguardViewHostManager
 * builds (KeyguardViewHost holding AmigoKeyguardHostView and its page), attached to an activity
 * window as the system UI would attach it: TestHKActivity sets the manager's host view as its
 * content. The stand-in StoryLockerServer serves three of today's wallpapers with captions in the
 * two categories the user follows; the user agreed to network use, on Wi-Fi. The wallpaper update
 * alarm fires, the wallpapers are downloaded and the lock screen, shown by the system UI, shows
 * one. Prints the lock screen's texts and writes target/keyguard.png.
 * Run: mvn -B test -Dtest=KeyguardStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35, shadows = JvmDateFormat.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeyguardStart {

    private static byte[] image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Native graphics sets up its JNI constants at its first decode from a file; done first on
        // the image loader's workers, that can abort the VM, so the main thread does it here.
        try (FileInputStream none = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(none.getFD());
        }
        StoryLockerServer server = new StoryLockerServer().start();
        System.setProperty(Global.SERVER_PROPERTY, server.url());
        String[][] sample = {{"1", "Morning sea", "FF2E6DA4"}, {"1", "Harbour lights", "FF1B3A5C"},
                {"2", "Mountain lake", "FF3C7A4E"}};
        for (int i = 0; i < sample.length; i++) {
            int id = 501 + i;
            server.putFile("w" + id + ".png", image((int) Long.parseLong(sample[i][2], 16)));
            server.addWallpaper(new JSONObject().put("wallpaperId", id).put("imgId", id).put("sort", i)
                    .put("date", DateUtils.currentSimpleDate()).put("typeId", Integer.parseInt(sample[i][0]))
                    .put("imgUrl", server.fileUrl("w" + id + ".png"))
                    .put("caption", new JSONObject().put("title", sample[i][1])
                            .put("transparency", new JSONArray("[0.0,0.6]"))));
        }
        // The user follows the two categories, agreed to network use and is on Wi-Fi.
        CategoryList categories = new CategoryList();
        for (String[] category : new String[][] {{"1", "Sea"}, {"2", "Mountains"}}) {
            Category followed = new Category();
            followed.setTypeId(Integer.parseInt(category[0]));
            followed.setTypeName(category[1]);
            followed.setFavorite(true);
            categories.add(followed);
        }
        CategoryDBManager.getInstance(app).insertAfterDeleteAll(categories);
        DataCacheBase.setUserId(app, "user-1");
        new PermissionDialog(app).onPositive(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        TestHKActivity activity = Robolectric.buildActivity(TestHKActivity.class).setup().get();
        // The wallpaper update alarm fires; the downloads go on workers and the lock screen
        // reloads its list on the main thread.
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent("com.smart.system.keyguard.action.WALLPAPER.DOWNLOAD"));
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            WallpaperList shown = KeyguardViewHostManager.getInstance().getKeyguardWallpaperManager().getWallpaperList();
            if (shown != null && shown.size() == sample.length && KeyguardWallpaperManager.getCurrentWallpaper() != null) {
                break;
            }
            Thread.sleep(25);
        }
        // The system UI shows the lock screen.
        KeyguardViewHostManager.getInstance().show(null);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<String> texts = Screen.show(activity, "keyguard");
        System.out.println("keyguard start shows: " + texts);
        server.stop();
        System.clearProperty(Global.SERVER_PROPERTY);
    }
}
