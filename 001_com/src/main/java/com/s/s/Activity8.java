/*
 * Creates three batch helper objects in onCreate and drives thirty indexed values through each
 * one's setters, while every other callback only calls its super method. The three loops run once,
 * on the main thread, one after another: the first helper gets all thirty passes before the second
 * begins, then the third. The helper fields are null until onCreate runs.
 */
package com.s.s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.batch.helper.BatchHelperOne;
import com.batch.helper.BatchHelperTwo;
import com.batch.helper.BatchHelperThree;

public class Activity8 extends Activity {
    private BatchHelperOne mHelperOne;
    private BatchHelperTwo mHelperTwo;
    private BatchHelperThree mHelperThree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelperOne = new BatchHelperOne();
        mHelperTwo = new BatchHelperTwo();
        mHelperThree = new BatchHelperThree();

        // i goes from 0 to 29, and each string argument is the fixed literal followed by the
        // index, so i = 12 appends "12".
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
            // The tag has no literal prefix: i = 0 gives "0s".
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
