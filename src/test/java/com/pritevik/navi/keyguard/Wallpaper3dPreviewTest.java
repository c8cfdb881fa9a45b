package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritevik.navi.keyguard.crop.Wallpaper3dPreviewActivity;
import com.pritevik.navi.keyguard.dialog.PermissionDialog;
import com.smart.system.keyguard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The 3D preview: a picture chosen in the category screen's picker opens in the 3D view, after
 * the first-time user agrees to the network permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class Wallpaper3dPreviewTest {

    @Before
    @After
    public void resetPermissionAnswer() throws Exception {
        KeyguardWork.resetPermissionDialog();
    }

    /** The picker's result as the category screen hands it on. */
    private static Wallpaper3dPreviewActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Wallpaper3dPreviewActivity.class);
        intent.putExtra("path", path);
        intent.setAction(Intent.ACTION_ATTACH_DATA);
        intent.setData(Uri.fromFile(new File(path)));
        Wallpaper3dPreviewActivity activity =
                Robolectric.buildActivity(Wallpaper3dPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void answerPermission(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theChosenPictureOpensInThe3dView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getFilesDir(), "pick/photo.png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF884422);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Wallpaper3dPreviewActivity activity = open(picture.getPath());
        answerPermission(DialogInterface.BUTTON_POSITIVE);

        ImageView frame = (ImageView) ((ViewGroup) activity.findViewById(R.id.fyuse_view)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(0xFF884422, shown.getPixel(30, 50));
        // Until the 3D rendering is done the picture is being rendered and cannot be applied.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fyuse3d_render_tips).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_apply).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMissingPictureOrARefusedPermissionClosesThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Wallpaper3dPreviewActivity missing = open(new File(app.getFilesDir(), "gone.png").getPath());
        assertTrue(missing.isFinishing());
        assertEquals(app.getString(R.string.set_screenlock_wallpaper_fail), ShadowToast.getTextOfLatestToast());

        File picture = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Wallpaper3dPreviewActivity refused = open(picture.getPath());
        answerPermission(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
    }
}
