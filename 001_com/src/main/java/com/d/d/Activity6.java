/*
 * Creates three batch helper objects in onCreate and fills each one over thirty rounds of add
 * calls, using strings made by appending the loop index to a fixed prefix. The helpers stay in
 * fields for the activity's lifetime, but nothing else in the class reads them. Every other
 * lifecycle callback only forwards to the Activity superclass, so the activity sets no layout and
 * does nothing of its own with intents.
 */
package com.d.d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.a1.a.BatchHelperOne;
import com.a1.a.BatchHelperTwo;
import com.a1.a.BatchHelperThree;

public class Activity6 extends Activity {
    private BatchHelperOne batchHelperOne;
    private BatchHelperTwo batchHelperTwo;
    private BatchHelperThree batchHelperThree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The superclass call must come first, because Android throws if an Activity's onCreate
        // does not call super.onCreate.
        super.onCreate(savedInstanceState);

        batchHelperOne = new BatchHelperOne();
        batchHelperTwo = new BatchHelperTwo();
        batchHelperThree = new BatchHelperThree();

        // The index runs from 0 to 29, so helper one gets 30 calls to each of its five add
        // methods, with string suffixes 0 through 29.
        for (int i = 0; i < 30 ; i++){
            batchHelperOne.addNumber(i);
            batchHelperOne.addEntry("斗破苍穹" + i);
            batchHelperOne.addItem("斗破苍穹" + i);
            batchHelperOne.addLabel("斗破苍穹" + i);
            batchHelperOne.addValue("斗破苍穹" + i);
        }

        for (int i = 0; i < 30 ; i++){
            batchHelperTwo.addNumber(i);
            batchHelperTwo.addEntry("斗破苍穹" + i);
            batchHelperTwo.addLabel("斗破苍穹" + i);
            batchHelperTwo.addRecord("斗破苍穹" + i);
            batchHelperTwo.addValue("斗破苍穹" + i);
        }

        for (int i = 0; i < 30 ; i++){
            // Labels here are the index followed by "s" (for example, i = 12 gives "12s") instead
            // of the prefixed strings used elsewhere.
            batchHelperThree.addLabel(i+"s");
            // addValue runs twice per round with the same string (here and two lines below), so
            // this helper gets 60 value calls against 30 for each other method.
            batchHelperThree.addValue("斗破苍穹" + i);
            batchHelperThree.addRecord("斗破苍穹" + i);
            batchHelperThree.addValue("斗破苍穹" + i);
            batchHelperThree.addItem("斗破苍穹" + i);
            batchHelperThree.addNote("斗破苍穹" + i);
            batchHelperThree.addEntry("斗破苍穹" + i);
        }
    }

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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
