/*
 * Creates three batch helper objects when the activity is created and fills each with 30 entries
 * built from a loop counter; every other lifecycle callback only calls through to the superclass.
 */
package com.g.g;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.batch.helper.BatchHelperOne;
import com.batch.helper.BatchHelperThree;
import com.batch.helper.BatchHelperTwo;

public class Activity3 extends Activity {
    /**
     * All three fields are assigned new objects in each onCreate call, so no entries from an
     * earlier instance are carried over.
     */
    private BatchHelperOne firstTester;
    private BatchHelperTwo secondTester;
    private BatchHelperThree thirdTester;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstTester = new BatchHelperOne();
        secondTester = new BatchHelperTwo();
        thirdTester = new BatchHelperThree();

        // Runs for i = 0 to 29, and every string value is the same fixed prefix with i appended,
        // so i = 7 gives the prefix followed by "7".
        for(int i = 0; i < 30;i++){
            firstTester.putIndex(i);
            firstTester.putName("\u6597\u7834\u82cd\u7a79"+i);
            firstTester.putTitle("\u6597\u7834\u82cd\u7a79"+i);
            firstTester.putTag("\u6597\u7834\u82cd\u7a79"+i);
            firstTester.putLabel("\u6597\u7834\u82cd\u7a79"+i);
        }

        for(int i = 0; i < 30;i++){
            secondTester.putIndex(i);
            secondTester.putName("\u6597\u7834\u82cd\u7a79"+i);
            secondTester.putTitle("\u6597\u7834\u82cd\u7a79"+i);
            secondTester.putTag("\u6597\u7834\u82cd\u7a79"+i);
            secondTester.putLabel("\u6597\u7834\u82cd\u7a79"+i);
        }

        // The third helper is keyed by strings instead of int indexes, so i = 3 gives the key
        // "3s"; putName is called twice per pass with the same value.
        for(int i = 0; i < 30;i++){
            thirdTester.putKey(i+"s");
            thirdTester.putName("\u6597\u7834\u82cd\u7a79"+i);
            thirdTester.putTitle("\u6597\u7834\u82cd\u7a79"+i);
            thirdTester.putName("\u6597\u7834\u82cd\u7a79"+i);
            thirdTester.putTag("\u6597\u7834\u82cd\u7a79"+i);
            thirdTester.putLabel("\u6597\u7834\u82cd\u7a79"+i);
            thirdTester.putNote("\u6597\u7834\u82cd\u7a79"+i);
        }
    }

    /**
     * These overrides add nothing beyond the super call, which Activity requires (onNewIntent
     * aside) or it throws SuperNotCalledException.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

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
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
