package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pritevik.navi.keyguard.ui.KeyguardSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The lock screen's search page: a typed query goes to the web search, back first clears the
 * query, and the keyguard's "finish_show_activity" broadcast closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35)
public class KeyguardSearchTest {

    @Test
    public void queryGoesToWebSearchAndTheFinishBroadcastClosesThePage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, KeyguardSearchActivity.class).putExtra("pos_id", "7");
        KeyguardSearchActivity activity =
                Robolectric.buildActivity(KeyguardSearchActivity.class, intent).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        EditText box = (EditText) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        box.setText("autumn leaves");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("autumn leaves", search.getStringExtra(SearchManager.QUERY));

        activity.onBackPressed();
        assertEquals("", box.getText().toString());
        assertFalse(activity.isFinishing());

        app.sendBroadcast(new Intent("finish_show_activity"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
