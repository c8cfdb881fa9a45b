package com.obtatec.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obtatec.encryptspace.PasswordActivity;
import com.obtatec.filemanager.privatespace.PrivateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.obtatec.filemanager.FileManagerScreen.position;
import static com.obtatec.filemanager.FileManagerScreen.read;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The private space on a device that has one: files move in encrypted and back out plain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35, shadows = SecretSpaceTest.ReportingScanner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SecretSpaceTest {
    private static final String PLAIN = "meeting at noon, room 4\n";

    /** The device's media scanner reports each file it was given, as a device does. */
    @Implements(MediaScannerConnection.class)
    public static class ReportingScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) {
                    callback.onScanCompleted(path, null);
                }
            }
        }
    }

    @Before
    public void deviceWithPrivateSpace() {
        ShadowSystemProperties.override("ro.encryptionspace.enabled", "true");
        clearSecretFolder(new File(SecretManager.SECRET_DIR));
    }

    /** Empties the secret folder, which outlives a test in the device's data partition. */
    static void clearSecretFolder(File file) {
        // the app locks the folder (chmod 000) when it leaves secret mode
        file.setReadable(true);
        file.setWritable(true);
        file.setExecutable(true);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clearSecretFolder(child);
                child.delete();
            }
        }
    }

    /** Types password into the password screen of request and presses OK; returns the screen. */
    static Activity enterPassword(ShadowActivity.IntentForResult request, String password) {
        assertNotNull("no password screen asked", request);
        Activity screen = Robolectric.buildActivity(PasswordActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(android.R.id.edit)).setText(password);
        screen.findViewById(android.R.id.button1).performClick();
        return screen;
    }

    /** Chooses name on page and encrypts it, setting the private space's password on the way. */
    private static void encryptWithNewPassword(FileManagerScreen screen, FileViewActivity page, String name)
            throws Exception {
        // No password yet: encrypting (from the long-press menu) asks the private space to set one first.
        FileManagerScreen.longPressAndChoose((ListView) page.getView().findViewById(R.id.file_path_list),
                position(page, name), R.id.action_encrypt);
        ShadowActivity.IntentForResult request = shadowOf(screen.activity).getNextStartedActivityForResult();
        Activity password = enterPassword(request, "2580");
        screen.activity.onActivityResult(request.requestCode, shadowOf(password).getResultCode(),
                shadowOf(password).getResultIntent());
        settle();
    }

    /** Opens the private space's folder page, chooses its only entry and decrypts it into dir. */
    private static void decryptOnlyEntryInto(FileManagerScreen screen, File dir) throws Exception {
        ActivityController<PrivateActivity> privateSpace =
                Robolectric.buildActivity(PrivateActivity.class).setup();
        privateSpace.get().getAmigoActionBar().setSelectedNavigationItem(1);
        settle();
        ListView list = (ListView) privateSpace.get().getCurFragment().getView()
                .findViewById(R.id.private_listview);
        assertEquals(1, ShownScreen.adapter(list).getCount());
        FileManagerScreen.longPressAndChoose(list, 0, R.id.action_decrypt);
        // the private space closes so that the target folder is chosen in the file manager
        assertTrue(privateSpace.get().isFinishing());
        screen.browse(dir);
        screen.tap(R.id.menu_confirm);
    }

    @Test
    public void setsThePasswordMovesAFileInEncryptedAndBackOutPlain() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File docs = new File(screen.root, "docs");
        File note = write(new File(docs, "note.txt"), PLAIN);
        encryptWithNewPassword(screen, screen.browse(docs), "note.txt");
        // The first file moved in opens the secret guide.
        boolean guideShown = false;
        for (Intent started; (started = shadowOf(screen.activity).getNextStartedActivity()) != null; ) {
            guideShown |= started.getComponent() != null
                    && SecretGuideActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue("the secret guide opens", guideShown);

        File stored = new File(SecretManager.SECRET_DIR, "docs/note.txt");
        assertFalse(note.exists());
        assertTrue(stored.isFile());
        byte[] encrypted = Files.readAllBytes(stored.toPath());
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("meeting"));

        decryptOnlyEntryInto(screen, screen.root);
        assertFalse(stored.exists());
        assertEquals(PLAIN, read(note));
    }

    @Test
    public void aCategoryTileOfThePrivateSpaceListsItsFiles() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File docs = new File(screen.root, "docs");
        write(new File(docs, "note.txt"), PLAIN);
        encryptWithNewPassword(screen, screen.browse(docs), "note.txt");

        PrivateActivity privateSpace = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        settle();
        View page = privateSpace.getCurFragment().getView();
        page.findViewById(R.id.category_document).performClick();
        settle();
        ListView list = (ListView) page.findViewById(R.id.private_listview);
        assertTrue(list.isShown());
        assertEquals("note.txt", ((FileInfo) ShownScreen.adapter(list).getItem(0)).fileName);
    }

    @Test
    public void decryptingBesideAFileOfTheSameNameKeepsBoth() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File docs = new File(screen.root, "docs");
        write(new File(docs, "note.txt"), PLAIN);
        encryptWithNewPassword(screen, screen.browse(docs), "note.txt");
        File newer = write(new File(docs, "note.txt"), "a newer note\n");

        decryptOnlyEntryInto(screen, screen.root);
        assertEquals("a newer note\n", read(newer));
        File[] files = docs.listFiles();
        assertEquals(2, files.length);
        File restored = files[0].equals(newer) ? files[1] : files[0];
        assertEquals(PLAIN, read(restored));
    }

    @Test
    public void aFileLargerThanTheFreeSpaceStaysOutside() throws Exception {
        FileManagerScreen screen = FileManagerScreen.open();
        File docs = new File(screen.root, "docs");
        File big = new File(docs, "big.bin");
        docs.mkdirs();
        Files.write(big.toPath(), new byte[5000]);
        // one block of 4 KB left: the private space keeps 2 % of the free space in reserve
        ShadowStatFs.registerStats(screen.root, 1 << 20, 1, 1);
        encryptWithNewPassword(screen, screen.browse(docs), "big.bin");

        assertTrue(big.isFile());
        assertFalse(new File(SecretManager.SECRET_DIR, "docs/big.bin").exists());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.private_encrypt_fail_exception),
                ShadowToast.getTextOfLatestToast());
    }
}
