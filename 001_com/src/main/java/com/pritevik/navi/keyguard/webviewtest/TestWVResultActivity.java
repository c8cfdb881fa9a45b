/*
 * Shows the failure descriptions that `TestWVActivity` passes under the "webviewtestresult" extra,
 * one entry per list row. Each row uses the item layout's text view.
 */
package com.pritevik.navi.keyguard.webviewtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.smart.system.keyguard.R;

import java.util.ArrayList;

public class TestWVResultActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewtestresult);
		Intent intent = getIntent();
		ArrayList<String> failedUrls = intent.getStringArrayListExtra("webviewtestresult");
		ListView lv = (ListView) findViewById(R.id.listview_carouseltestresult);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.activity_webviewtestresult_item, R.id.webviewresult_item, failedUrls);
		lv.setAdapter(adapter);
	}
}
