package gn.com.android.cloudservice.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** SynClient binds the synchronizer's service, sends one request and toasts the reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SynClientTest {
    private final List<Integer> requests = new ArrayList<>();
    private int reply;
    private Application app;

    @Before
    public void bindSynchronizer() {
        app = RuntimeEnvironment.getApplication();
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                requests.add(msg.what);
                try {
                    msg.replyTo.send(Message.obtain(null, reply));
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        Intent intent = new Intent("cloudservice.intent.action.ENABLE").setPackage("gn.com.android.synchronizer");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("gn.com.android.synchronizer", "Synchronizer"), service.getBinder());
    }

    @Test
    public void eachRequestSendsItsTypeAndTheReplyIsToasted() {
        reply = 6001;
        SynClient.getInstance().enableAntiStolen(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anti-theft turned on", ShadowToast.getTextOfLatestToast());

        reply = 6004;
        SynClient.getInstance().disableBackup(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not turn anti-theft off", ShadowToast.getTextOfLatestToast());

        SynClient.getInstance().enableBackup(app);
        SynClient.getInstance().disableAntiStolen(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(5001, 3002, 3001, 5002), requests);
    }

    @Test
    public void aRequestLeavesNoBindingAndItsReplyStillComes() {
        reply = 6001;
        SynClient.getInstance().enableAntiStolen(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anti-theft turned on", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void repliesOfBusinessProgressAndUnknownCodesShowNoToast() {
        reply = 2004;
        SynClient.getInstance().enableBackup(app);
        shadowOf(Looper.getMainLooper()).idle();
        reply = 7000;
        SynClient.getInstance().enableBackup(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, requests.size());
        assertNull(ShadowToast.getLatestToast());
    }
}
