package com.pritevik.storylocker.appdownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.pritevik.storylocker.appdownload.entity.DownloadInfoObject;

/**
 * What the download service offers to the screens bound to it. {@link Stub} is the service's side;
 * a client in the same process gets it back with {@link Stub#asInterface}.
 */
public interface IDownloadControl extends IInterface {
    boolean registerCallback(String key, IDownloadCallback callback) throws RemoteException;

    boolean unregisterCallback(String key, IDownloadCallback callback) throws RemoteException;

    boolean download(String url, DownloadInfoObject info) throws RemoteException;

    boolean cancel(String url) throws RemoteException;

    boolean pause(String url) throws RemoteException;

    boolean startDownloadAll() throws RemoteException;

    boolean pauseDownloadAll() throws RemoteException;

    boolean cancelAllDownload() throws RemoteException;

    void removeStatisticalObjectByUrl(String url) throws RemoteException;

    int getCurrentLoadProgressByUrl(String url) throws RemoteException;

    DownloadInfoObject[] getAllDownloadInfo() throws RemoteException;

    void dismissKeyguard() throws RemoteException;

    void networkChange() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadControl {
        private static final String DESCRIPTOR = "com.pritevik.storylocker.appdownload.IDownloadControl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's control behind a binder from the same process, or null. */
        public static IDownloadControl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDownloadControl ? (IDownloadControl) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
