/*
 * Activity that, on creation, builds a new BookRecorder, BookCollector and BookRegistry and feeds
 * each 30 rounds of strings made from a fixed prefix plus the round number. In every round the
 * index or key is set first, and then the add, collect or register calls follow. The other
 * lifecycle callbacks only pass through to Activity.
 */
package com.b.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.a1.a.BookRecorder;
import com.a1.a.BookCollector;
import com.a1.a.BookRegistry;

public class Activity7 extends Activity {
    /**
     * All three helpers are created anew in each onCreate, so nothing filled in earlier is carried
     * over.
     */
    private BookRecorder recorder;
    private BookCollector collector;
    private BookRegistry registry;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recorder = new BookRecorder();
        collector = new BookCollector();
        registry = new BookRegistry();

        // Runs i from 0 to 29; setIndex(i) comes before the four add calls, which all get the same
        // string, e.g. the one ending in 3 when i=3.
        for(int i=0;i<30;i++)
        {
            recorder.setIndex(i);
            recorder.addName("斗破苍穹"+i);
            recorder.addTitle("斗破苍穹"+i);
            recorder.addLabel("斗破苍穹"+i);
            recorder.addEntry("斗破苍穹"+i);
        }

        for(int i=0;i<30;i++)
        {
            collector.setIndex(i);
            collector.collectName("斗破苍穹"+i);
            collector.collectTitle("斗破苍穹"+i);
            collector.collectLabel("斗破苍穹"+i);
            collector.collectEntry("斗破苍穹"+i);
        }

        for(int i=0;i<30;i++)
        {
            // Each key is the round number followed by "s", so the rounds use "0s" through "29s".
            registry.setKey(i+"s");
            registry.registerName("斗破苍穹"+i);
            registry.registerTitle("斗破苍穹"+i);
            registry.registerName("斗破苍穹"+i);
            registry.registerLabel("斗破苍穹"+i);
            registry.registerEntry("斗破苍穹"+i);
            registry.registerText("斗破苍穹"+i);
        }

    }

    /**
     * From here on, each override adds nothing beyond its superclass call.
     */
    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
