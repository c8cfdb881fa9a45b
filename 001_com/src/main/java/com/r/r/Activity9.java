/*
 * Builds three batch helper objects in onCreate and pushes thirty indexed values through each
 * one's setters, while every other callback only calls its super method. The loops run once, on
 * the main thread, strictly in order: the first helper gets all thirty passes before the second
 * starts, then the third. The helper fields stay null until onCreate runs.
 */
package com.r.r;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.batch.helper.BatchHelperOne;
import com.batch.helper.BatchHelperTwo;
import com.batch.helper.BatchHelperThree;

public class Activity9 extends Activity {
    private BatchHelperOne mHelperOne;
    private BatchHelperTwo mHelperTwo;
    private BatchHelperThree mHelperThree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelperOne = new BatchHelperOne();
        mHelperTwo = new BatchHelperTwo();
        mHelperThree = new BatchHelperThree();

        // i runs from 0 to 29, and every string argument is the fixed literal with the index
        // appended, so i = 3 appends "3".
        for (int i = 0; i < 30; i++) {
            mHelperOne.setIndex(i);
            mHelperOne.setTitle("斗破苍穹" + i);
            mHelperOne.setName("斗破苍穹" + i);
            mHelperOne.setLabel("斗破苍穹" + i);
            mHelperOne.setText("斗破苍穹" + i);
        }
        for (int i = 0; i < 30; i++) {
            mHelperTwo.setIndex(i);
            mHelperTwo.setTitle("斗破苍穹" + i);
            mHelperTwo.setLabel("斗破苍穹" + i);
            mHelperTwo.setName("斗破苍穹" + i);
            mHelperTwo.setText("斗破苍穹" + i);
        }
        for (int i = 0; i < 30; i++) {
            // The tag carries no literal prefix: i = 7 gives "7s".
            mHelperThree.setTag(i + "s");
            mHelperThree.setText("斗破苍穹" + i);
            mHelperThree.setName("斗破苍穹" + i);
            mHelperThree.setText("斗破苍穹" + i);
            mHelperThree.setLabel("斗破苍穹" + i);
            mHelperThree.setDescription("斗破苍穹" + i);
            mHelperThree.setTitle("斗破苍穹" + i);
        }

    }

    /**
     * Lifecycle overrides must call super, or the framework throws SuperNotCalledException.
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
