package com.pritevik.navi.keyguard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevik.navi.keyguard.settings.ChooseWallpaperAreaActivity;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.smart.system.keyguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The wallpaper-area setting: the stored area shows as current, and a pick stores the new one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyguardApplication.class, sdk = 35)
public class ChooseWallpaperAreaTest {

    @Test
    public void pickingAnAreaStoresItsMccAndShowsItsName() {
        Application app = RuntimeEnvironment.getApplication();
        AppMultiProcessPreferenceBase.setAreaMcc(app, "454");

        ChooseWallpaperAreaActivity activity =
                Robolectric.buildActivity(ChooseWallpaperAreaActivity.class).setup().get();
        TextView current = activity.findViewById(R.id.current_selected_area_content_view);
        assertEquals("Hong Kong", current.getText().toString());

        ListView list = activity.findViewById(R.id.wallpaper_area_listview);
        list.performItemClick(null, 0, 0);
        assertEquals("China", current.getText().toString());
        assertEquals("460", AppMultiProcessPreferenceBase.getAreaMcc(app));
    }
}
