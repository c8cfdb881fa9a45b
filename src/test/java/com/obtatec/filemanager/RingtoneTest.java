package com.obtatec.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;
import android.widget.ListView;

import com.obtatec.filemanager.model.DefaultRingToneSetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.obtatec.filemanager.FileManagerScreen.longPressAndChoose;
import static com.obtatec.filemanager.FileManagerScreen.settle;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class RingtoneTest {

    @Test
    public void setsAnAudioFileAsTheRingtone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        File song = write(new File(root, "Music/song.mp3"), "mp3");
        Uri scanned = TestMediaStore.scan(song, FileColumns.MEDIA_TYPE_AUDIO);
        DefaultRingToneSetHelper helper = new DefaultRingToneSetHelper();

        Uri uri = helper.getRingtoneUri(context, song.getPath());
        assertEquals(scanned.getLastPathSegment(), uri.getLastPathSegment());
        assertNull("a file not in the media store has no ringtone uri",
                helper.getRingtoneUri(context, new File(root, "Music/other.mp3").getPath()));

        helper.setRingToneBeginning(context, DefaultRingToneSetHelper.RING_TYPE_VOICECALL, uri);
        settle();
        assertEquals(context.getString(R.string.bell_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void setsTheRingtoneOnAPhoneWhoseAudioProfileAppHasNoProfileService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        Uri song = TestMediaStore.scan(write(new File(root, "Music/song.mp3"), "mp3"), FileColumns.MEDIA_TYPE_AUDIO);
        PackageInfo profiles = new PackageInfo();
        profiles.packageName = "gn.com.android.audioprofile";
        shadowOf(context.getPackageManager()).installPackage(profiles);

        Activity music = ShownScreen.show(MusicActivity.class, new Intent(context, MusicActivity.class));
        longPressAndChoose((ListView) music.findViewById(R.id.list_music), 0, R.id.action_set_incoming_call_bell);
        assertEquals(context.getString(R.string.bell_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(song.getLastPathSegment(), RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE).getLastPathSegment());
    }
}
