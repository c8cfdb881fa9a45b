/*
 * Chooses a notification module implementation by Android version, loading one of two
 * KeyguardNotificationModule classes by name and obtaining it through its static
 * getInstance(Context) via reflection. Every public method forwards to that module and becomes a
 * no-op when loading failed and module is null, with isShowing then returning false. After
 * loading, the module's context is switched to the system UI context held by
 * KeyguardViewHostManager.
 */
package com.pritevik.navi.keyguard;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationHelper {
    private NotificationModule module;
    private static NotificationHelper instance;

    private NotificationHelper(Context context) {
        //按系统版本反射加载通知模块
        Class<?> cls = null;
        try {
            // API level 24 and above use the notifica7 class; lower levels use the notifica one.
            if (Build.VERSION.SDK_INT < 24) {
                cls = Class.forName("com.pritevik.navi.keyguard.notifica.KeyguardNotificationModule");
            } else {
                cls = Class.forName("com.pritevik.navi.keyguard.notifica7.KeyguardNotificationModule");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (cls != null) {
            try {
                Method method = cls.getDeclaredMethod("getInstance", Context.class);
                // getInstance is invoked as a static method, so the target is null; any reflection
                // failure is printed and leaves module null.
                module =  (NotificationModule) method.invoke(null, context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        updateContext(KeyguardViewHostManager.getInstance().getSystemUIContxt());
    }
    public void clear(){
    	if(module!=null)module.clear();
    }
    public void setLocked(boolean isLock){
        if(module!=null)module.setLocked(isLock);
    }
    public void hide() {
        if(module!=null)module.hide();
    }

    public void show() {
        if(module!=null)module.show();
    }

    public void setVisible(boolean visible) {
        if(module!=null)module.setVisible(visible);
    }

    public boolean isShowing() {
        if(module!=null)return module.isShowing();
        return false;
    }

    public static NotificationHelper getInstance(Context context) {
        // The context is used only on the first call, which builds the single helper; later calls
        // return it and ignore their argument.
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }
	public void setOffset(int offset) {
		if(module!=null)module.setOffset(offset);
	}
	public void updateContext(Context context){
		if(module!=null)module.updateContext(context);
	}
    public static interface NotificationModule{
    	public void clear();
    	public void setLocked(boolean isLock);
        public void hide();
        public void show();
        public void setVisible(boolean visible);
        public boolean isShowing();
        public void setOffset(int offset);
        public void updateContext(Context context);
    }
}
