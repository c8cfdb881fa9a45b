/*
 * Lets the user pick a wallpaper area from a list shown over the lock screen, and saves the
 * matching value through AppMultiProcessPreferenceBase. onCreate loads two string arrays: display
 * names for the list and stored values read by the same index. It labels the current choice by
 * matching the saved value. onItemClick saves the value at the tapped position and updates the
 * label.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.smart.system.keyguard.R;

public class ChooseWallpaperAreaActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private TextView currentAreaView;
	private Button updateButton;
	private ListView areaListView;
	
	/**
	 * areaNames and areaValues are read by the same index, so both resource arrays must have the
	 * same length and order for a list position to pick the right value.
	 */
	private String[] areaNames;
	private String[] areaValues;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this screen appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.lwsv_choose_wallpaper_area_layout);
        currentAreaView = (TextView) findViewById(R.id.current_selected_area_content_view);
        updateButton  = (Button) findViewById(R.id.btn_update_wallpaper); 
        updateButton.setOnClickListener(this);
        areaListView = (ListView) findViewById(R.id.wallpaper_area_listview);

        areaNames = getResources().getStringArray(R.array.area_array_name);
        areaValues = getResources().getStringArray(R.array.area_array_value);

        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.lwsv_wallpaper_area_item,areaNames);
        areaListView.setAdapter(adapter);
        areaListView.setOnItemClickListener(this);

        // Every entry is compared and the label is set on each match, so with duplicate values the
        // last matching name wins. If nothing matches, the label keeps its layout text.
        String areaValue = AppMultiProcessPreferenceBase.getAreaMcc(this);
        for(int i = 0; i < areaValues.length; i++){
        	if(areaValue.equals(areaValues[i])){
        		currentAreaView.setText(areaNames[i]);
        	}
        }
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position comes from the adapter built on areaNames, so it also indexes areaValues when
		// the arrays match.
		currentAreaView.setText(areaNames[position]);
		AppMultiProcessPreferenceBase.setAreaMcc(this, areaValues[position]);
    }

	@Override
	public void onClick(View v) {
	}
}
