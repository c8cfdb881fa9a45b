package com.obtatec.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.obtatec.filemanager.model.DefaultRingToneSetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a two-SIM phone, setting a ringtone asks which SIM it is for and sets it for that one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class RingToneSelectSlotTest {

    @Test
    public void asksForTheSimAndSetsTheRingtoneOfTheFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        // A phone with two SIM slots
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        File song = write(new File(root, "Music/song.mp3"), "mp3");
        TestMediaStore.scan(song, FileColumns.MEDIA_TYPE_AUDIO);
        Activity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        DefaultRingToneSetHelper helper = new DefaultRingToneSetHelper();
        Uri uri = helper.getRingtoneUri(music, song.getPath());

        helper.setRingToneBeginning(music, DefaultRingToneSetHelper.RING_TYPE_VOICECALL, uri);
        Intent asked = shadowOf(music).getNextStartedActivity();
        assertEquals(RingToneSelectSlotActivity.class.getName(), asked.getComponent().getClassName());

        Activity slots = Robolectric.buildActivity(RingToneSelectSlotActivity.class, asked).setup().get();
        ListView list = (ListView) slots.findViewById(R.id.slot_list);
        assertEquals(2, ShownScreen.adapter(list).getCount());
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals(context.getString(R.string.bell_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        assertTrue(slots.isFinishing());
    }
}
