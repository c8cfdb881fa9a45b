/*
 * Reports an analytics event each time the device is connected to power. The single instance keeps
 * the context from its first getInstance call and creates its receiver at construction. Nothing is
 * reported until start registers that receiver for the power-connected broadcast. Each matching
 * broadcast then sends one event with an empty parameter list.
 */
package com.pritevik.navi.keyguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pritevik.storylocker.analysis.HKAgent;

import java.util.ArrayList;

/**
 * 统计锁屏充电行为
 */
public class PowerConnectedTracker {
	private Context appContext;
	private PowerConnectedReceiver powerReceiver;
	private static PowerConnectedTracker instance;
	
	private PowerConnectedTracker(Context context){
		appContext = context;
		powerReceiver = new PowerConnectedReceiver();
	}
	
	private void reportPowerConnected(){
		ArrayList list = new ArrayList();
		// The event carries no parameters, only the fixed event id.
		HKAgent.onCommonEvent(appContext, 2260001, list);
	}
	
	private void registerPowerReceiver(){
		if( powerReceiver != null ){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
			appContext.registerReceiver(powerReceiver, intentFilter);
		}
	}
	
	public static PowerConnectedTracker getInstance(Context context){
		if( instance == null ){
			instance = new PowerConnectedTracker(context);
		}
		return instance;
	}
	
	public void start(){
		registerPowerReceiver();
	}
	
	private class PowerConnectedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Null-safe comparison, so only the power-connected action triggers a report.
			if( action != null && action.equals("android.intent.action.ACTION_POWER_CONNECTED") ){
				//上报充电连接事件
				reportPowerConnected();
			}
		}
		
	}
}
