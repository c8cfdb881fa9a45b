/*
 * Keeps a process-wide list of strings that a framework class reports through a reflective static
 * call, and keeps it current. `init` loads the list once, then registers an observer on a settings
 * URI obtained through a second reflective call. Each change notification on that URI reloads the
 * list. The list reference is replaced on every load rather than edited in place, so readers see
 * either the old or the new list.
 */
package com.pritevik.navi.keyguard.encryption;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pritevik.storylocker.util.ReflectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EncryptionManager {
	public static final String TAG = "GnEncryption";
	private static String secureClassName = "android.provider.Encryptions$Secure";
	private static String frameworkClassName = "com.android.server.pm.EncryptFramworkUtils";
	/**
	 * Written by `init` and by the observer callback; each load assigns a fresh list, never
	 * mutates the old one.
	 */
	private List<String> encryptApps = new ArrayList<String>();;
	private ReflectionUtils.ReflectionDelegate secureDelegate = new ReflectionUtils.ReflectionDelegate(secureClassName, null, null);
	private ReflectionUtils.ReflectionDelegate frameworkDelegate = new ReflectionUtils.ReflectionDelegate(frameworkClassName, null, null);

	// Reloads the encrypted app list whenever the system setting changes
	private class EncryptAppsObserver extends ContentObserver {

		private Context context = null;

		public EncryptAppsObserver(Context context, Handler handler) {
			super(handler);
			this.context = context;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			encryptApps = loadEncryptApps(context.getContentResolver());
			Log.i(TAG, "onChange mEncryptApps " + encryptApps);
		}

	}

	private void registerObserver(Context context) {
		Uri uri = getEncryptUri("encryptspace_apps");
		if (uri != null) {
			// With a null handler, `onChange` runs on a binder thread, not the main thread; `true`
			// also reports changes to descendant URIs.
			context.getContentResolver().registerContentObserver(uri, true, new EncryptAppsObserver(context, null));
		}
	}

	private static class InstanceHolder {
		private static final EncryptionManager instance = new EncryptionManager();

	}

	/**
	 * Holder idiom: the instance is created on first call, and class initialisation makes that
	 * creation thread-safe.
	 */
	public static EncryptionManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Any exception is only logged, so a failed reflective call leaves the previous list in place;
	 * calling this twice registers a second observer.
	 */
	public void init(Context context) {
		try {
			encryptApps = loadEncryptApps(context.getContentResolver());
			Log.i(TAG, "init mEncryptApps " + encryptApps);
			registerObserver(context);
		} catch (Exception e) {
			Log.e(TAG, "initEncryptApps FAIL", e);
		}

	}

	private Uri getEncryptUri(String name) {
		// A null result makes `registerObserver` skip registration, so the list is then loaded
		// only once.
		return (Uri) secureDelegate.invokeStatic("getUriFor", new Class[] { String.class }, new Object[] { name });
	}

	private List<String> loadEncryptApps(ContentResolver cr) {
		ArrayList<String> resultList = new ArrayList<String>();
		// A null array yields an empty list, so callers never receive null.
		String[] apps = (String[])frameworkDelegate.invokeStatic("getEncryptAppCallByFramework", new Class[] { ContentResolver.class }, new Object[] { cr });
		if(apps != null)
			Collections.addAll(resultList, apps);
		return resultList;
	}

}
