package com.obtatec.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.torvirex.Defaults;
import org.torvirex.Globals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The FTP server as a client on this machine uses it: log in, list the storage root, fetch a file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FTPServerServiceTest {

    @Test
    public void clientLogsInListsTheRootAndDownloadsAFile() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        byte[] content = "hello over ftp\n".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(new File(root, "hello.txt"))) {
            out.write(content);
        }
        new File(root, "Music").mkdir();
        Globals.setChrootDir(root);

        ServiceController<FTPServerService> service =
                Robolectric.buildService(FTPServerService.class).create().startCommand(0, 1);
        FTPClient client = new FTPClient();
        try {
            long deadline = System.currentTimeMillis() + 30000;
            while (!FTPServerService.isRunning() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertTrue(FTPServerService.isRunning());
            assertEquals(Defaults.portNumber, FTPServerService.getPort());

            client.setDefaultTimeout(30000);
            client.connect("127.0.0.1", FTPServerService.getPort());
            // Nothing but login is taken before login
            assertFalse(client.changeWorkingDirectory("Music"));
            assertTrue(client.login("user", "secret"));
            client.enterLocalPassiveMode();
            assertTrue(client.setFileType(FTP.BINARY_FILE_TYPE));

            List<String> names = new ArrayList<String>();
            for (FTPFile file : client.listFiles("/")) {
                names.add(file.getName() + (file.isDirectory() ? "/" : ""));
            }
            assertTrue(names.toString(), names.contains("hello.txt"));
            assertTrue(names.toString(), names.contains("Music/"));

            ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
            assertTrue(client.retrieveFile("hello.txt", downloaded));
            assertEquals(new String(content, StandardCharsets.UTF_8), downloaded.toString("UTF-8"));
            // A path that leaves the storage root is refused
            assertFalse(client.retrieveFile("../../etc/passwd", new ByteArrayOutputStream()));
            client.logout();
        } finally {
            if (client.isConnected()) {
                client.disconnect();
            }
            service.destroy();
        }
        assertFalse(FTPServerService.isRunning());
    }
}
