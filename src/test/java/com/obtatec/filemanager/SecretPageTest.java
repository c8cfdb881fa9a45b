package com.obtatec.filemanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.obtatec.encryptspace.PasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.Set;

import static com.obtatec.filemanager.FileManagerScreen.longPressAndChoose;
import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.read;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The secret page of a device without a private space, behind the device's security password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class SecretPageTest {

    /** The password screen that activity asked for since last looked, or null. */
    private static ShadowActivity.IntentForResult passwordRequest(Activity activity) {
        for (ShadowActivity.IntentForResult request; (request = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (SecretManager.ACTION_CONFIRM_PASSWORD.equals(request.intent.getAction())) {
                return request;
            }
        }
        return null;
    }

    /** Mounts storage and moves docs/diary.txt into the secret folder, setting the password on the way. */
    private static FileManagerScreen moveDiaryIn() throws Exception {
        SecretSpaceTest.clearSecretFolder(new File(SecretManager.SECRET_DIR));
        FileManagerScreen screen = FileManagerScreen.open();
        // the device's data partition, which holds the secret folder: 4 GB, half of it free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        File docs = new File(screen.root, "docs");
        File diary = write(new File(docs, "diary.txt"), "dear diary");
        FileViewActivity page = screen.browse(docs);
        // No security password yet: the settings' screen sets it, then the file moves in.
        longPressAndChoose((ListView) page.getView().findViewById(R.id.file_path_list),
                position(page, "diary.txt"), R.id.action_encrypt);
        ShadowActivity.IntentForResult request = shadowOf(screen.activity).getNextStartedActivityForResult();
        Activity password = SecretSpaceTest.enterPassword(request, "1234");
        screen.activity.onActivityResult(request.requestCode, shadowOf(password).getResultCode(),
                shadowOf(password).getResultIntent());
        settle();
        assertFalse(diary.exists());
        return screen;
    }

    /** The secret page's list adapter. */
    private static SecretListAdapter secretList(SecretActivity secret) {
        ListView list = (ListView) secret.findViewById(R.id.secret_list);
        return (SecretListAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void afterFiveMinutesAwayThePageAsksThePasswordAgainAndRefusesAWrongOne() throws Exception {
        moveDiaryIn();

        ActivityController<SecretActivity> secret = Robolectric.buildActivity(SecretActivity.class).setup();
        settle();
        SecretListAdapter adapter = secretList(secret.get());
        assertEquals(1, adapter.getCount());
        assertEquals("diary.txt", adapter.getItem(0).fileName);
        assertNull(passwordRequest(secret.get()));

        secret.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        secret.restart();
        ShadowActivity.IntentForResult request = passwordRequest(secret.get());
        Activity password = SecretSpaceTest.enterPassword(request, "0000");
        assertFalse(password.isFinishing());
        assertTrue(SecretManager.getInstance().isNeedVerify());

        ((TextView) password.findViewById(android.R.id.edit)).setText("1234");
        password.findViewById(android.R.id.button1).performClick();
        secret.get().onActivityResult(request.requestCode, shadowOf(password).getResultCode(),
                shadowOf(password).getResultIntent());
        assertFalse(secret.get().isFinishing());
        assertFalse(SecretManager.getInstance().isNeedVerify());
    }

    @Test
    public void afterFiveMinutesAwayOnAPhoneWithoutThePasswordScreenThePageCloses() throws Exception {
        moveDiaryIn();
        ActivityController<SecretActivity> secret = Robolectric.buildActivity(SecretActivity.class).setup();
        settle();
        secret.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(
                new ComponentName(RuntimeEnvironment.getApplication(), PasswordActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        secret.restart();
        boolean closed = secret.get().isFinishing();
        SecretManager.getInstance().setNeedVerify(false); // the flag outlives the test in this process
        assertTrue("the secret files stay hidden", closed);
    }

    @Test
    public void aFileChosenOnTheSecretPageMovesBackToTheFolderChosen() throws Exception {
        FileManagerScreen screen = moveDiaryIn();
        ActivityController<SecretActivity> secret = Robolectric.buildActivity(SecretActivity.class).setup();
        settle();
        longPressAndChoose((ListView) secret.get().findViewById(R.id.secret_list), 0, R.id.action_decrypt);
        assertTrue(secret.get().isFinishing());

        File back = new File(screen.root, "back");
        back.mkdirs();
        screen.browse(back);
        screen.tap(R.id.menu_confirm);
        assertEquals("dear diary", read(new File(back, "diary.txt")));
        assertFalse(new File(SecretManager.SECRET_DIR, "diary.txt").exists());
    }

    @Test
    public void openingTheSecretPageLeavesItsFilesReadableButNotWritableByOtherApps() throws Exception {
        moveDiaryIn();
        Robolectric.buildActivity(SecretActivity.class).setup();
        settle();
        Set<PosixFilePermission> mode = Files.getPosixFilePermissions(
                new File(SecretManager.SECRET_DIR, "diary.txt").toPath());
        // the viewers that the page hands a secret file to read it; no other app may change it
        assertTrue(mode.contains(PosixFilePermission.OTHERS_READ));
        assertFalse(mode.contains(PosixFilePermission.GROUP_WRITE));
        assertFalse(mode.contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void theSettingsOpenTheSecretPageWithTheSecretAction() throws Exception {
        TestMediaStore.install();
        TestStorage.mountPrimary();
        ActivityController<FileExplorerActivity> explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent(SecretManager.ACTION_SECRET_FROM_OUTSIDE)).create();
        shadowOf(explorer.get()).setCallingPackage(SecretManager.PKG_NAME_SETTINGS);
        explorer.start().resume().visible();
        settle();
        Intent started;
        do {
            started = shadowOf(explorer.get()).getNextStartedActivity();
        } while (started != null && !SecretActivity.class.getName().equals(started.getComponent().getClassName()));
        assertTrue("the secret page was not opened", started != null);
        assertTrue(SecretManager.getInstance().isStartFromOutside());
    }
}
