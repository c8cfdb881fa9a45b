/*
 * A test activity that shows the keyguard view as its whole content, with a translucent status bar
 * when the flag can be found. getTranslucentStatusFlag reads the flag through reflection and
 * returns -1 when that fails.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;

public class TestHKActivity extends Activity {
    /**
     * 通过反射获取 FLAG_TRANSLUCENT_STATUS 的值，失败时返回 -1
     */
    public static int getTranslucentStatusFlag() {
        int tranFlag = -1;
        try {
            // 通过反射
            Class<?> rClass = Class.forName("android.view.WindowManager$LayoutParams");
            // The instance is passed to Field.get, which ignores it because the field is static.
            Object tempClass = rClass.newInstance();
            Field tempField = rClass.getField("FLAG_TRANSLUCENT_STATUS");
            // The value is turned into text and parsed back into an int.
            tranFlag = Integer.parseInt(tempField.get(tempClass).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tranFlag;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        final int TRANSLUCENT_FLAG = getTranslucentStatusFlag();
        // The -1 failure value fails this check, so no flag is added.
        if (TRANSLUCENT_FLAG > 0) {
            Window win = getWindow();
            win.addFlags(TRANSLUCENT_FLAG); // 沉浸式状态栏
        }

        // A new manager is built around the application context, and its view becomes the activity
        // content.
        View keyguardView = new KeyguardViewHostManager(getApplicationContext()).getKeyguardView();
        setContentView(keyguardView);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Delegates straight to the superclass, so menu handling is unchanged.
        return super.onMenuItemSelected(featureId, item);
    }
}
