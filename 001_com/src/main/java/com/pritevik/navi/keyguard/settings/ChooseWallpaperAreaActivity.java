/*
 * Lock-screen settings screen that lists wallpaper areas, shows the saved one, saves the code of a
 * tapped area, and asks RomCrossActivityManager to refresh pictures when the button is pressed.
 * Names and codes come from two string arrays read as parallel lists, so the same index must mean
 * the same area in both.
 */
package com.pritevik.navi.keyguard.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevik.navi.keyguard.contrast.RomCrossActivityManager;
import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;
import com.smart.system.keyguard.R;

public class ChooseWallpaperAreaActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{   
    private ListView areaListView;
    
    private Button updateButton;
    
    private TextView currentAreaView;
    
    private String[] areaNames;
    
    private String[] areaValues;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets the screen appear over the keyguard without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
        setContentView(R.layout.choose_wallpaper_area_layout);
        
        currentAreaView = (TextView) findViewById(R.id.current_selected_area_content_view);
        
        updateButton  = (Button) findViewById(R.id.btn_update_wallpaper);
        updateButton.setOnClickListener(this);
        
        areaListView = (ListView) findViewById(R.id.wallpaper_area_listview);
        areaNames = getResources().getStringArray(R.array.area_array_name);
        areaValues = getResources().getStringArray(R.array.area_array_value);
        areaListView.setAdapter(new ArrayAdapter<String>(this,R.layout.wallpaper_area_item ,areaNames));
        areaListView.setOnItemClickListener(this);
        String defaultArea = AppMultiProcessPreferenceBase.getAreaMcc(this);
        // Linear search for the saved code; if none matches, the label keeps its layout text, and
        // with duplicate codes the last match wins because the loop does not stop.
        for (int i = 0; i < areaValues.length; i++)
        {
            if(defaultArea.equals(areaValues[i]))
            {
                currentAreaView.setText(areaNames[i]);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        ((RomCrossActivityManager) RomCrossActivityManager.getInstance()).notifyUpdatePicArea(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        currentAreaView.setText(areaNames[position]);
        // Tapping only saves the area; pictures are not refreshed until the update button is
        // tapped.
        AppMultiProcessPreferenceBase.setAreaMcc(this, areaValues[position]);
    }
}
