package com.obtatec.filemanager;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import amigoui.widget.AmigoMultiChoiceBaseAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file manager's main screen on a mounted primary volume, as the tests drive it. */
public final class FileManagerScreen {
    public final File root;
    public final ActivityController<FileExplorerActivity> controller;
    public final FileExplorerActivity activity;

    private FileManagerScreen(File root, ActivityController<FileExplorerActivity> controller) {
        this.root = root;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Mounts storage and opens FileExplorerActivity. */
    public static FileManagerScreen open() throws Exception {
        TestMediaStore.install();
        File root = TestStorage.mountPrimary();
        FileManagerScreen screen = new FileManagerScreen(root,
                Robolectric.buildActivity(FileExplorerActivity.class).setup());
        settle();
        return screen;
    }

    /**
     * Runs what the main thread has queued, moving the clock (3 s at least), until the app's
     * background work (AsyncTasks, pools, threads) has ended and nothing is left for the main
     * thread, for at most 15 s: a slow machine takes longer, not another path.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0, quiet = 0; i < 15 || (quiet < 3 && System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
            quiet = !workerBusy() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Whether a background thread of the app (an AsyncTask, a pool's or a plain thread) is at work. */
    private static boolean workerBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            Thread.State state = thread.getState();
            if ((name.startsWith("AsyncTask #") || name.startsWith("pool-") || name.startsWith("Thread-"))
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    /** The storage tab's folder page showing dir. */
    public FileViewActivity browse(File dir) throws Exception {
        activity.getAmigoActionBar().setSelectedNavigationItem(1);
        settle();
        FileViewActivity page = (FileViewActivity) activity.getFragment(1);
        page.setPath(dir.getPath());
        settle();
        return page;
    }

    /** The options menu as the action bar holds it once the screen has built and prepared it anew. */
    public Menu menu() throws InterruptedException {
        activity.invalidateOptionsMenu();
        settle();
        return shadowOf(activity).getOptionsMenu();
    }

    /** Taps the options menu's item id, which must be shown and enabled. */
    public void tap(int id) throws InterruptedException {
        Menu menu = menu();
        MenuItem item = menu.findItem(id);
        if (item == null || !item.isVisible() || !item.isEnabled()) {
            throw new AssertionError("the menu offers no item " + id + ": " + item);
        }
        menu.performIdentifierAction(id, 0);
        settle();
    }

    /** Chooses row which of the list in the latest dialog. */
    public static void choose(int which) throws InterruptedException {
        ListView list = findList(latestDialog().getWindow().getDecorView());
        list.performItemClick(null, which, which);
        settle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> names(List<FileInfo> files) {
        List<String> names = new ArrayList<String>();
        for (FileInfo f : files) {
            names.add(f.fileName);
        }
        return names;
    }

    public static int position(FileViewActivity page, String name) {
        return names(page.getAllFiles()).indexOf(name);
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Long-presses the row at position of list, which starts the multi-choice adapter's action
     * mode, and clicks the item itemId of the mode's menu.
     */
    public static void longPressAndChoose(AdapterView<?> list, int position, int itemId) throws Exception {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        settle();
        AmigoMultiChoiceBaseAdapter adapter = (AmigoMultiChoiceBaseAdapter) (list.getAdapter() instanceof WrapperListAdapter
                ? ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
        assertTrue("menu item not enabled", adapter.getActionMode().getMenu().performIdentifierAction(itemId, 0));
        settle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
