// Stand-in for the device ROM's file-crypt service (a ROM framework API, not served anywhere), which
// the file manager's private space reaches through reflection (FileCryptManager). It encrypts and
// decrypts the files of the CryptWork items handed to it, one at a time on its own thread, and
// reports each to the ProgressListener set for it. The cipher is AES in CTR mode under the
// device's key, a random 256-bit key made once and kept in the device's data partition; each
// encrypted file starts with its own random 16-byte IV.
package android.app.filecrypt.zyt.filesdk;

import android.app.filecrypt.zyt.callback.ProgressListener;
import android.app.filecrypt.zyt.services.CryptWork;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FileCryptSDK {
    private static final String TAG = "FileCryptSDK";
    public static final int ERROR_IO = 1;
    public static final int ERROR_CANCELLED = 2;
    public static final int ERROR_NOT_ENCRYPTED = 3;
    private static final int IV_LENGTH = 16;

    private static final Map<CryptWork, ProgressListener> sListeners =
            new IdentityHashMap<CryptWork, ProgressListener>();
    private static final SecureRandom sRandom = new SecureRandom();
    private static ExecutorService sWorker;
    private static SecretKeySpec sKey;
    /** Raised by cancelAll: a work queued or running under an older generation ends cancelled. */
    private static volatile int sGeneration;

    private FileCryptSDK() {
    }

    public static synchronized void init(Context context) {
        if (sWorker == null) {
            sWorker = Executors.newSingleThreadExecutor();
        }
        if (sKey != null) {
            return;
        }
        File keyFile = new File(Environment.getDataDirectory(), "misc/filecrypt/device.key");
        try {
            byte[] key;
            if (keyFile.isFile()) {
                key = Files.readAllBytes(keyFile.toPath());
            } else {
                key = new byte[32];
                sRandom.nextBytes(key);
                keyFile.getParentFile().mkdirs();
                Files.write(keyFile.toPath(), key);
            }
            sKey = new SecretKeySpec(key, "AES");
        } catch (IOException e) {
            Log.e(TAG, "device key unavailable", e);
        }
    }

    public static void setProgressCallback(CryptWork work, ProgressListener listener) {
        synchronized (sListeners) {
            sListeners.put(work, listener);
        }
    }

    public static void addTasks(ArrayList<?> tasks) {
        final int generation = sGeneration;
        for (Object task : tasks) {
            final CryptWork work = (CryptWork) task;
            sWorker.execute(new Runnable() {
                @Override
                public void run() {
                    crypt(work, generation);
                }
            });
        }
    }

    public static void cancelAll() {
        sGeneration++;
    }

    /** The plain content of a file this service encrypted (the private media store's thumbnails). */
    public static InputStream openDecrypted(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] iv = new byte[IV_LENGTH];
            if (sKey == null || in.read(iv) != IV_LENGTH) {
                throw new IOException("not an encrypted file: " + file);
            }
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sKey, new IvParameterSpec(iv));
            return new CipherInputStream(in, cipher);
        } catch (IOException | GeneralSecurityException e) {
            in.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    private static void crypt(CryptWork work, int generation) {
        ProgressListener listener;
        synchronized (sListeners) {
            listener = sListeners.remove(work);
        }
        String src = work.getSrcPath();
        String dst = work.getDstPath();
        boolean encrypt = work.isEncrypt();
        if (listener != null) {
            listener.onStart(src, dst, encrypt, work);
        }
        File source = new File(src);
        File target = new File(dst);
        int error = ERROR_IO;
        String message;
        try {
            if (sKey == null) {
                throw new IOException("no device key");
            }
            if (generation != sGeneration) {
                error = ERROR_CANCELLED;
                throw new IOException("cancelled");
            }
            long total = source.length() - (encrypt ? 0 : IV_LENGTH);
            if (total < 0) {
                error = ERROR_NOT_ENCRYPTED;
                throw new IOException("not an encrypted file: " + src);
            }
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            try (InputStream in = new FileInputStream(source);
                    OutputStream out = new FileOutputStream(target)) {
                byte[] iv = new byte[IV_LENGTH];
                if (encrypt) {
                    sRandom.nextBytes(iv);
                    out.write(iv);
                } else if (in.read(iv) != IV_LENGTH) {
                    error = ERROR_NOT_ENCRYPTED;
                    throw new IOException("not an encrypted file: " + src);
                }
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, sKey,
                        new IvParameterSpec(iv));
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (generation != sGeneration) {
                        error = ERROR_CANCELLED;
                        throw new IOException("cancelled");
                    }
                    out.write(cipher.update(buffer, 0, n));
                    done += n;
                    if (listener != null) {
                        listener.onProgress(src, dst, encrypt, total, done, work);
                    }
                }
                out.write(cipher.doFinal());
            }
            if (work.isDeleteSource() && !source.delete()) {
                throw new IOException("cannot remove " + src);
            }
            if (listener != null) {
                listener.onCompleted(src, dst, encrypt, work);
            }
            return;
        } catch (IOException | GeneralSecurityException e) {
            message = e.getMessage();
        }
        target.delete();
        if (listener != null) {
            listener.onError(src, dst, encrypt, error, message, work);
        }
    }
}
