/*
 * Activity whose creation builds three new helper objects and drives each through 30 loop
 * iterations, finishing one helper before starting the next. Every text argument is the same fixed
 * prefix followed by the loop index, so iteration 7 passes the prefix plus "7". The other
 * lifecycle callbacks only forward to the superclass.
 */
package com.e.e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.a1.a.BatchHelperOne;
import com.a1.a.BatchHelperTwo;
import com.a1.a.BatchHelperThree;

public class Stub3Activity extends Activity {
    private BatchHelperOne processorA;
    private BatchHelperTwo processorB;
    private BatchHelperThree processorC;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // New helpers are created on every onCreate, so a recreated activity starts from fresh
        // instances.
        processorA=new BatchHelperOne();
        processorB=new BatchHelperTwo();
        processorC=new BatchHelperThree();

        // For i = 0 to 29, each iteration sets the index first, then makes four text calls that
        // all use that same index.
        for(int i=0;i<30;i++){
            processorA.setIndex(i);
            processorA.addText("斗破苍穹"+
                    i);
            processorA.bindText("斗破苍穹"+
                    i);
            processorA.dispatchText("斗破苍穹"+
                    i);
            processorA.emitText("斗破苍穹"+
                    i);
        }

        for(int i=0;i<30;i++){
            processorB.setIndex(i);
            processorB.addText("斗破苍穹"+
                    i);
            processorB.dispatchText("斗破苍穹"+
                    i);
            processorB.collectText("斗破苍穹"+
                    i);
            processorB.emitText("斗破苍穹"+
                    i);
        }

        // The third helper gets a label instead of an index, built as i + "s", so i = 3 gives
        // "3s". emitText runs twice per iteration, before and after collectText, for 7 calls in
        // all.
        for(int i=0;i<30;i++){
            processorC.setLabel(i+"s");
            processorC.emitText("斗破苍穹"+
                    i);
            processorC.collectText("斗破苍穹"+
                    i);
            processorC.emitText("斗破苍穹"+
                    i);
            processorC.bindText("斗破苍穹"+
                    i);
            processorC.flushText("斗破苍穹"+
                    i);
            processorC.addText("斗破苍穹"+
                    i);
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
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
