/*
 * Supplies contexts for this app's package under the Android user currently in the foreground,
 * caching one in static fields and rebuilding it when that user changes. It also returns a
 * credential-protected storage view of a context on Android N and later.
 */
package com.pritevik.navi.keyguard;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;

import com.pritevik.storylocker.debug.DebugLogUtil;

public class UserContextHelper {
	
	private static int currentUserId = -1;
	private static Context cachedContext = null;
	
	public static Context getUserContext(Context context){
		int callingUserId = ActivityManager.getCurrentUser();
		// A user switch, or a still-null cache, creates a fresh context; otherwise the cached one
		// is returned.
		if (currentUserId != callingUserId) {
			currentUserId = callingUserId;
			cachedContext = createUserContext(context);
		} else if (cachedContext == null) {
			cachedContext = createUserContext(context);
		}
		return cachedContext;
	}
	
	/**
	 * 为当前用户创建package context
	 */
	public static Context createUserContext(Context context) {
		return createPackageContextForUser(context, new UserHandle(ActivityManager.getCurrentUser()));
	}
	
    public static Context createPackageContextForUser(Context context, UserHandle user) {
        Context newContext = null;
        try {
            newContext = context.createPackageContextAsUser(context.getPackageName(), 0, user);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLogUtil.e("UserContext", "Couldn't create user context", e);
            // If the package cannot be found for that user, the caller's own context is returned
            // instead.
            newContext = context;
        }
        return newContext;
    }
    
    public static Context getCredentialContext(Context context) {
        // Before N, or when the context already uses credential-protected storage, it is returned
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !context.isCredentialProtectedStorage()) {
            return context.createCredentialProtectedStorageContext();
        } else {
            return context;
        }
    }
}
