/*
 * Test activity that shows the keyguard's HK view full screen. It builds a new
 * KeyguardViewHostManager from the application context and sets its getHKView result as content
 * view. Before that, it makes the status bar translucent if the flag can be read by reflection.
 */
package com.pritevik.navi.keyguard;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class TestHKActivity extends Activity {
	
	public static int getTranslucentStatusFlag()
	{
		try
		{
			Class<?> LayoutParams = Class.forName("android.view.WindowManager$LayoutParams");
			Object layoutParamsObj = LayoutParams.newInstance();

			return Integer.parseInt(LayoutParams.getField("FLAG_TRANSLUCENT_STATUS").get(layoutParamsObj).toString());
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// -1 marks a failed lookup, and onCreate adds the flag only when it is positive.
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int flag = getTranslucentStatusFlag();
		if( flag > 0 ){
			getWindow().addFlags(flag);
		}
        
        KeyguardViewHostManager manage = new KeyguardViewHostManager(getApplicationContext());
        View hkView = manage.getHKView();
        setContentView(hkView);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}
	
}
