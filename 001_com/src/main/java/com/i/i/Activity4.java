/*
 * Creates three batch containers when the activity is created and fills each one with thirty
 * generated entries. The containers are held only in fields and are not read again here. The
 * lifecycle overrides only forward to the superclass.
 */
package com.i.i;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.a1.batch.NameCollector;
import com.a1.batch.NameQueue;
import com.a1.batch.NameStore;

public class Activity4 extends Activity {
    private NameCollector nameCollector;
    private NameQueue nameQueue;
    private NameStore nameStore;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameCollector = new NameCollector();
        nameQueue = new NameQueue();
        nameStore = new NameStore();

        // Each pass i from 0 to 29 adds the number i and four strings with i appended to the
        // collector, so the last pass adds 29.
        for (int i = 0; i < 30; i++) {
            nameCollector.addNumber(i);
            nameCollector.addName("斗破苍穹"+i);
            nameCollector.addTitle("斗破苍穹"+i);
            nameCollector.addKey("斗破苍穹"+i);
            nameCollector.addText("斗破苍穹"+i);
        }
        // Fills the queue the same way, but it calls addLabel where the collector loop calls
        // addTitle.
        for (int i = 0; i < 30; i++) {
            nameQueue.addNumber(i);
            nameQueue.addName("斗破苍穹"+i);
            nameQueue.addKey("斗破苍穹"+i);
            nameQueue.addLabel("斗破苍穹"+i);
            nameQueue.addText("斗破苍穹"+i);
        }
        // The key is i followed by "s", so it runs from "0s" to "29s"; addText is called twice in
        // each pass with the same string.
        for (int i = 0; i < 30; i++) {
            nameStore.addKey(i+"s");
            nameStore.addText("斗破苍穹"+i);
            nameStore.addLabel("斗破苍穹"+i);
            nameStore.addText("斗破苍穹"+i);
            nameStore.addTitle("斗破苍穹"+i);
            nameStore.addValue("斗破苍穹"+i);
            nameStore.addName("斗破苍穹"+i);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
