package com.smart.app.jijia.novel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.smart.app.jijia.novel.activity.RestartActivity;
import com.smart.app.jijia.novel.netchange.NetworkChangeListener2;
import com.smart.app.jijia.novel.netchange.NetworkChangeManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.smart.app.jijia.novel.NovelTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The restart service and the network change notices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, sdk = 35)
public class ServicesTest {

    @Test
    public void restartServiceOpensTheRestartScreenAndStopsItself() {
        MyApplication app = MyApplication.getInstance();
        ServiceController<RestartService> controller = Robolectric.buildService(RestartService.class,
                new Intent(app, RestartService.class).putExtra("pid", 99999)).create().startCommand(0, 1);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // Without a pid nothing is restarted.
        Robolectric.buildService(RestartService.class, new Intent(app, RestartService.class)).create().startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listenersHearConnectivityChanges() throws Exception {
        MyApplication app = MyApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<Boolean> states = new CopyOnWriteArrayList<>();
        NetworkChangeListener2 listener = (context, available) -> states.add(available);
        NetworkChangeManager2 manager = new NetworkChangeManager2();
        manager.register(app);
        manager.addListeners(listener, null);
        // Adding goes through the manager's task pool, and a change that finds no listener is
        // dropped: the broadcasts start once the pool has added it.
        Field added = NetworkChangeManager2.class.getDeclaredField("listeners");
        added.setAccessible(true);
        waitUntil(() -> {
            try {
                return ((Set<?>) added.get(manager)).contains(listener);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> states.size() == 1);
        assertFalse(states.get(0));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> states.size() == 2);
        assertTrue(states.get(1));

        // Other broadcasts and a removed listener hear nothing.
        manager.removeListener(listener);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent("other.action"));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(2, states.size());
        manager.unregister(app);
    }
}
