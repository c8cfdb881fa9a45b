package com.obtatec.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.obtatec.filemanager.compressfunction.CompressPort;
import com.obtatec.filemanager.compressfunction.ProgressCallback;
import com.obtatec.filemanager.compressfunction.compress.ZipCompress;
import com.obtatec.filemanager.compressfunction.utils.Constants.CompressResult;
import com.obtatec.filemanager.compressfunction.utils.Constants.DeCompressResult;
import com.obtatec.filemanager.compressfunction.utils.Constants.EncryptedResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

/** Compress chosen files into a zip and extract zip and rar archives, as the compress task calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = CompressPortTest.SleepingClock.class)
public class CompressPortTest {
    /**
     * ZipCompress waits 50 ms between polls of zip4j's worker, which marks itself ready just before
     * it closes the archive; the clock must really sleep there, as on a device.
     */
    @Implements(SystemClock.class)
    public static class SleepingClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowPausedSystemClock.sleep(millis);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ProgressCallback progress = new ProgressCallback() {
        @Override
        public void setPercentDone(float percent, String describe) {
        }
    };
    private final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    };
    private File src;
    private File out;

    @Before
    public void makeFiles() throws IOException {
        src = tmp.newFolder("src");
        out = tmp.newFolder("out");
        new File(src, "docs").mkdir();
        write(new File(src, "docs/a.txt"), "first file");
        write(new File(src, "b.txt"), "second file");
    }

    @Test
    public void compressesChosenFilesAndExtractsThemBack() throws IOException {
        String docs = new File(src, "docs").getPath();
        String b = new File(src, "b.txt").getPath();
        assertEquals(CompressResult.Success,
                CompressPort.compressFile(Arrays.asList(docs, b), "pack", out.getPath(), progress, task));
        File zip = new File(out, "pack.zip");
        assertTrue(zip.isFile());
        // The archive is never overwritten
        assertEquals(CompressResult.FailedReasonIsZipFileExist,
                CompressPort.compressFile(Arrays.asList(b), "pack", out.getPath(), progress, task));

        assertEquals(EncryptedResult.NO, CompressPort.isEncrypted(zip.getPath()));
        File dest = tmp.newFolder("dest");
        assertEquals(DeCompressResult.Success,
                CompressPort.deCompressFile(zip.getPath(), dest.getPath(), null, progress, task));
        assertEquals("first file", read(new File(dest, "pack/docs/a.txt")));
        assertEquals("second file", read(new File(dest, "pack/b.txt")));
        // Extracting again meets the folder of the first extraction
        assertEquals(DeCompressResult.FailedReasonIsTargetFileExist,
                CompressPort.deCompressFile(zip.getPath(), dest.getPath(), null, progress, task));
    }

    @Test
    public void wrongPasswordAndBrokenArchivesFail() throws IOException {
        ZipCompress zipCompress = new ZipCompress();
        zipCompress.setProgressCallback(progress);
        assertEquals(CompressResult.Success, zipCompress.compress(
                Arrays.asList(new File(src, "b.txt").getPath()), "locked", out.getPath(), "right", task));
        String locked = new File(out, "locked.zip").getPath();
        assertEquals(EncryptedResult.YES, CompressPort.isEncrypted(locked));

        File dest = tmp.newFolder("dest");
        assertEquals(DeCompressResult.FailedReasonIsWrongPassword,
                CompressPort.deCompressFile(locked, dest.getPath(), "wrong", progress, task));
        // A failed extraction leaves no folder behind
        assertFalse(new File(dest, "locked").exists());
        assertEquals(DeCompressResult.Success,
                CompressPort.deCompressFile(locked, dest.getPath(), "right", progress, task));
        assertEquals("second file", read(new File(dest, "locked/b.txt")));

        File broken = new File(out, "broken.zip");
        write(broken, "this is no archive");
        assertEquals(DeCompressResult.FailedReasonIsSourceFileWrong,
                CompressPort.deCompressFile(broken.getPath(), dest.getPath(), null, progress, task));
        File brokenRar = new File(out, "broken.rar");
        write(brokenRar, "this is no archive either");
        assertEquals(EncryptedResult.Exception, CompressPort.isEncrypted(brokenRar.getPath()));
        assertEquals(DeCompressResult.FailedReasonIsSourceFileWrong,
                CompressPort.deCompressFile(brokenRar.getPath(), dest.getPath(), null, progress, task));
        assertEquals(DeCompressResult.FailedReasonIsSourceFileNotExist,
                CompressPort.deCompressFile(new File(out, "none.zip").getPath(), dest.getPath(), null, progress, task));
        assertEquals(DeCompressResult.FailedReasonIsNotSupport,
                CompressPort.deCompressFile(new File(src, "b.txt").getPath(), dest.getPath(), null, progress, task));
    }

    @Test
    public void extractsARarArchive() throws IOException {
        File rar = new File(out, "notes.rar");
        Files.write(rar.toPath(), storedRar("notes.txt", "kept in a rar".getBytes(StandardCharsets.UTF_8)));
        assertEquals(EncryptedResult.NO, CompressPort.isEncrypted(rar.getPath()));
        File dest = tmp.newFolder("dest");
        assertEquals(DeCompressResult.Success,
                CompressPort.deCompressFile(rar.getPath(), dest.getPath(), "", progress, task));
        assertEquals("kept in a rar", read(new File(dest, "notes/notes.txt")));
    }

    @Test
    public void aPasswordProtectedRarHandsItsProgressAsAFraction() throws IOException {
        File rar = new File(out, "locked.rar");
        // the file header carries the password flag (0x04)
        Files.write(rar.toPath(), storedRar("notes.txt", "kept in a rar".getBytes(StandardCharsets.UTF_8), 0x8004));
        assertEquals(EncryptedResult.YES, CompressPort.isEncrypted(rar.getPath()));
        final List<Float> percents = new ArrayList<Float>();
        ProgressCallback recorder = new ProgressCallback() {
            @Override
            public void setPercentDone(float percent, String describe) {
                percents.add(percent);
            }
        };
        CompressPort.deCompressFile(rar.getPath(), tmp.newFolder("dest").getPath(), "secret", recorder, task);
        // the whole archive read is 1.0, as the other extractors hand it to the same callback
        assertEquals(1.0f, Collections.max(percents), 0.0f);
    }

    /** A RAR 2.x archive holding one file without compression ("store"). */
    private static byte[] storedRar(String name, byte[] data) {
        return storedRar(name, data, 0x8000);
    }

    /** The same, with the file header's flags given (0x8000: data follows the header). */
    private static byte[] storedRar(String name, byte[] data, int flags) {
        ByteArrayOutputStream rar = new ByteArrayOutputStream();
        rar.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00}, 0, 7);
        // main header: type 0x73, no flags, 13 bytes, 6 reserved bytes
        block(rar, new byte[] {0x73, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0});
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(0x74);                       // file header
        le(file, flags, 2);
        le(file, 32 + nameBytes.length, 2);
        le(file, data.length, 4);               // packed size
        le(file, data.length, 4);               // unpacked size
        file.write(0);                          // made on MS-DOS
        CRC32 crc = new CRC32();
        crc.update(data);
        le(file, crc.getValue(), 4);
        le(file, 0x5a210000L, 4);              // DOS time
        file.write(20);                         // version 2.0 needed
        file.write(0x30);                       // stored
        le(file, nameBytes.length, 2);
        le(file, 0x20, 4);                      // archive attribute
        file.write(nameBytes, 0, nameBytes.length);
        block(rar, file.toByteArray());
        rar.write(data, 0, data.length);
        block(rar, new byte[] {0x7b, 0x00, 0x40, 7, 0});
        return rar.toByteArray();
    }

    /** Writes a block: the low 16 bits of the CRC32 of the rest, then the rest. */
    private static void block(ByteArrayOutputStream out, byte[] rest) {
        CRC32 crc = new CRC32();
        crc.update(rest);
        le(out, crc.getValue() & 0xffff, 2);
        out.write(rest, 0, rest.length);
    }

    private static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)) & 0xff);
        }
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
