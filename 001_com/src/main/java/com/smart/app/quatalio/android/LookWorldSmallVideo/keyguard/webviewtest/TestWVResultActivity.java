/*
 * Lists the error reports that TestWVActivity passes under the webviewtestresult extra, one row
 * per report.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.webviewtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.smart.system.keyguard.R$id;
import com.smart.system.keyguard.R$layout;

import java.util.ArrayList;

public class TestWVResultActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R$layout.lwsv_activity_webviewtestresult);
		Intent getdata = getIntent();
		ArrayList<String> resultlist = getdata.getStringArrayListExtra("webviewtestresult");
		ListView listView = findViewById(R$id.listview_carouseltestresult);
		// Binds each string to the TextView with id webviewresult_item inside each inflated item
		// row.
		ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R$layout.lwsv_activity_webviewtestresult_item, R$id.webviewresult_item, resultlist);
		listView.setAdapter(arrayAdapter);
	}
}
