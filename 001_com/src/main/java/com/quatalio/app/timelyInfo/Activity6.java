/*
 * Android activity that creates one object of each of three helper classes in onCreate and calls
 * setters on each one over thirty rounds, with i from 0 to 29. The three loops run back to back in
 * the order helperOne, helperTwo, helperThree. All other lifecycle overrides only delegate to the
 * superclass, so the three fields make up the activity's entire state.
 */
package com.quatalio.app.timelyInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.batch.helper.BatchHelperOne;
import com.batch.helper.BatchHelperTwo;
import com.batch.helper.BatchHelperThree;

public class Activity6 extends Activity {

    /**
     * All three fields are null until onCreate assigns them, so reading one before that gives
     * null.
     */
    private BatchHelperOne helperOne;
    private BatchHelperTwo helperTwo;
    private BatchHelperThree helperThree;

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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helperOne = new BatchHelperOne();
        helperTwo = new BatchHelperTwo();
        helperThree = new BatchHelperThree();

        // In each round the setters get i and the fixed prefix plus i; round 0 sends the prefix
        // plus "0", and round 29 sends the prefix plus "29".
        for (int i = 0;i< 30; i++){
            helperOne.setIndex(i);
            helperOne.setTitle("斗破苍穹" + i);
            helperOne.setName("斗破苍穹" + i);
            helperOne.setText("斗破苍穹" + i);
            helperOne.setValue("斗破苍穹" + i);
        }
        for (int i = 0;i< 30; i++){
            helperTwo.setIndex(i);
            helperTwo.setTitle("斗破苍穹" + i);
            helperTwo.setText("斗破苍穹" + i);
            helperTwo.setLabel("斗破苍穹" + i);
            helperTwo.setValue("斗破苍穹" + i);
        }
        for (int i = 0;i< 30; i++){
            // Text for this object is i with "s" appended, which covers "0s" through "29s" across
            // the thirty rounds.
            helperThree.setText(i + "s");
            helperThree.setValue("斗破苍穹" + i);
            helperThree.setLabel("斗破苍穹" + i);
            helperThree.setValue("斗破苍穹" + i);
            helperThree.setName("斗破苍穹" + i);
            helperThree.setDescription("斗破苍穹" + i);
            helperThree.setTitle("斗破苍穹" + i);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
