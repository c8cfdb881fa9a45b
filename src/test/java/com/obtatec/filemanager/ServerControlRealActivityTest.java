package com.obtatec.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.torvirex.Defaults;

import java.net.InetAddress;

/** The FTP screen starts the server on a tap and shows the address a client reaches it at. */
@RunWith(RobolectricTestRunner.class)
public class ServerControlRealActivityTest {

    /** The app's start-up thread (its storage scan posts to the main thread) ends within the test. */
    @After
    public void letTheAppStartUp() throws InterruptedException {
        FileManagerScreen.settle();
    }

    @Test
    public void startsTheServerAndShowsItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.1"));
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);

        ActivityController<ServerControlRealActivity> controller =
                Robolectric.buildActivity(ServerControlRealActivity.class).setup();
        ServerControlRealActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Button startStop = (Button) activity.findViewById(R.id.start_stop_button);
        assertEquals(activity.getString(R.string.start_server), startStop.getText().toString());

        startStop.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FTPServerService.class.getName(), started.getComponent().getClassName());

        ServiceController<FTPServerService> service =
                Robolectric.buildService(FTPServerService.class, started).create().startCommand(0, 1);
        try {
            long deadline = System.currentTimeMillis() + 30000;
            TextView ip = (TextView) activity.findViewById(R.id.ip_address);
            while (!ip.getText().toString().startsWith("ftp://") && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("ftp://192.168.1.1:" + Defaults.portNumber, ip.getText().toString());
            assertEquals(activity.getString(R.string.stop_server), startStop.getText().toString());
        } finally {
            service.destroy();
            controller.pause().stop().destroy();
        }
        assertTrue(!FTPServerService.isRunning());
    }
}
