package com.obtatec.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.obtatec.filemanager.utils.EmojiFilter;
import com.obtatec.filemanager.utils.TextInputDialogCreater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.obtatec.filemanager.FileManagerScreen.names;
import static com.obtatec.filemanager.FileManagerScreen.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under browsing, sorting, naming and picking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmigoFileManagerApp.class, sdk = 35)
public class FileRulesTest {

    private final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rules");

    /** Also lets the app's start-up thread (its storage scan posts to the main thread) end within the test. */
    @After
    public void showHiddenOff() throws InterruptedException {
        Settings.instance().setShowDotAndHiddenFiles(false);
        FileManagerScreen.settle();
    }

    private static FileInfo info(String name, boolean isDir, long size) {
        FileInfo f = new FileInfo();
        f.fileName = name;
        f.filePath = "/x/" + name;
        f.isDir = isDir;
        f.fileSize = size;
        return f;
    }

    @Test
    public void foldersComeFirstUnlessFilesFirstAndHugeSizesKeepTheirOrder() {
        List<FileInfo> list = new ArrayList<FileInfo>(Arrays.asList(
                info("big", false, 5L << 32), info("folder", true, 0), info("small", false, 1)));
        FileSortHelper sort = new FileSortHelper();
        sort.setSortMethog(FileSortHelper.SortMethod.size);
        Collections.sort(list, sort.getComparator());
        assertEquals(Arrays.asList("folder", "small", "big"), names(list));
        sort.setFileFirst(true);
        Collections.sort(list, sort.getComparator());
        assertEquals(Arrays.asList("small", "big", "folder"), names(list));
    }

    @Test
    public void aFoldersCountLeavesOutHiddenFilesUntilTheyAreShown() throws Exception {
        write(new File(dir, "a.txt"), "a");
        write(new File(dir, ".secret"), "s");
        assertEquals(1, FileInfo.newInstance(dir.getPath()).count);
        assertNull(Util.GetFileInfo(new File(dir, ".secret"), null, false));
        Settings.instance().setShowDotAndHiddenFiles(true);
        assertEquals(2, FileInfo.newInstance(dir.getPath()).count);
        assertTrue(Util.shouldShowFile(new File(dir, ".secret").getPath()));
    }

    @Test
    public void aPickForATypeKeepsFoldersAndFilesOfThatType() throws Exception {
        File photo = write(new File(dir, "p.JPG"), "j");
        File song = write(new File(dir, "s.mp3"), "m");
        new File(dir, "sub").mkdirs();
        assertNotNull(Util.GetGnFileInfo(photo, null, false, "image/*"));
        assertNull(Util.GetGnFileInfo(song, null, false, "image/*"));
        assertNotNull(Util.GetGnFileInfo(new File(dir, "sub"), null, false, "image/*"));
        assertNotNull(Util.GetGnFileInfo(song, null, false, "audio/mpeg"));
        assertEquals("*/*", MimeUtils.getMimeType("/a.b/noext"));
        assertEquals("image/jpeg", MimeUtils.getMimeType("/a/P.JPG"));
    }

    @Test
    public void aNameWithAForbiddenCharacterOrAnEmojiCannotBeTyped() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TextInputDialogCreater creater = new TextInputDialogCreater(activity, "name", "doc.txt",
                new TextInputDialogCreater.OnFinishListener() {
                    public boolean onFinish(String newName) {
                        return true;
                    }

                    public boolean onNegativeButtonClick() {
                        return true;
                    }
                });
        AlertDialog dialog = (AlertDialog) creater.getDialog();
        dialog.show();
        creater.setTextChangedCallbackForInputDlg();
        EditText text = (EditText) dialog.findViewById(R.id.text);
        text.setText("a:b");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(activity.getString(R.string.invalid_char_prompt), ShadowToast.getTextOfLatestToast());
        text.setText("ab");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        CharSequence kept = new EmojiFilter().filter("a\uD83D\uDE00b", 0, 4, new SpannableStringBuilder(), 0, 0);
        assertEquals("ab", kept.toString());
        assertNull("plain text passes unchanged", new EmojiFilter().filter("ab", 0, 2, new SpannableStringBuilder(), 0, 0));
    }
}
