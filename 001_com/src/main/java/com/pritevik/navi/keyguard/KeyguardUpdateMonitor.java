/*
 * Fans keyguard lifecycle events out to registered listeners. Each notify method posts a message
 * to an internal Handler, and handleMessage routes it to the matching handle method. That method
 * walks the callback list and calls the same event on every listener that is still reachable.
 * Listeners are held through weak references, so a collected listener drops out of dispatch
 * without being unregistered. Notify calls return at once, and listeners run later on the Looper
 * thread that was current when the single instance was built.
 */
package com.pritevik.navi.keyguard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KeyguardUpdateMonitor {
	private static final String TAG = "AmigoKeyguardUpdateMonitor";
	/**
	 * Cleared weak references stay in this list and are skipped at dispatch; only
	 * unregisterCallback removes entries.
	 */
	private final ArrayList<WeakReference<KeyguardStateListener>> callbacks = Lists
			.newArrayList();
	private static KeyguardUpdateMonitor instance;
	
	private KeyguardUpdateMonitor(){
		
	}
	
	public static KeyguardUpdateMonitor getInstance(){
		if( instance == null ){
			instance = new KeyguardUpdateMonitor();
		}
		return instance;
	}
	
	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so the first
	 * getInstance call must come from a thread that has one, and every handle method runs there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCREEN_TURNED_ON:
				handleScreenTurnedOn();
				break;
			case MSG_SCREEN_TURNED_OFF:
				handleScreenTurnedOff();
				break;
			case MSG_SHOW:
				// MSG_SHOW carries the caller's Bundle in msg.obj, and listeners receive that same
				// object, possibly null.
				Bundle options = (Bundle) msg.obj;
				handleShow(options);
				break;
			case MSG_HIDE:
				handleHide();
				break;
			case MSG_SCROLL_BEGIN:
				handleScrollBegin();
				break;
			case MSG_SCROLL_END:
				handleScrollEnd();
				break;
			case MSG_KEYGUARD_SHOWN:
				handleKeyguardShown();
				break;
			}
		}
	};
	
	private static final int MSG_SCREEN_TURNED_ON = 1;
	private static final int MSG_SCREEN_TURNED_OFF = 2;
	private static final int MSG_SHOW = 3;
	private static final int MSG_HIDE = 4;
	private static final int MSG_SCROLL_BEGIN = 5;
	private static final int MSG_SCROLL_END = 6;
	private static final int MSG_KEYGUARD_SHOWN = 7;
	
	private void handleScreenTurnedOn() {
		Log.d(TAG, "handleScreenTurnedOn");
		// Indexed loop over the live list; a cleared reference yields null and that slot is
		// skipped rather than pruned.
		for (int i = 0; i < callbacks.size(); i++) {
			KeyguardStateListener cb = callbacks.get(i).get();
			if (cb != null) {
				cb.onScreenTurnedOn();
			}
		}
	}
	
	private void handleScreenTurnedOff() {
		Log.d(TAG, "handleScreenTurnedOff");
		for (int i = 0; i < callbacks.size(); i++) {
			KeyguardStateListener cb = callbacks.get(i).get();
			if (cb != null) {
				cb.onScreenTurnedOff();
			}
		}
	}
	
	protected void handleShow(Bundle options) {
		Log.d(TAG, "handleShow");
		for (int i = 0; i < callbacks.size(); i++) {
			KeyguardStateListener cb = callbacks.get(i).get();
			if (cb != null) {
				cb.onShow(options);
			}
		}
	}
	
	private void handleHide() {
		Log.d(TAG, "handleHide");
		for (int i = 0; i < callbacks.size(); i++) {
			KeyguardStateListener cb = callbacks.get(i).get();
			if (cb != null) {
				cb.onHide();
			}
		}
	}
	
	private void handleScrollBegin(){
		Log.d(TAG, "handleScrollBegin");
		for (int i = 0; i < callbacks.size(); i++) {
			KeyguardStateListener cb = callbacks.get(i).get();
			if (cb != null) {
				cb.onScrollBegin();
			}
		}
	}
	
	private void handleScrollEnd(){
		Log.d(TAG, "handleScrollEnd");
		for (int i = 0; i < callbacks.size(); i++) {
			KeyguardStateListener cb = callbacks.get(i).get();
			if (cb != null) {
				cb.onScrollEnd();
			}
		}
	}
	
	private void handleKeyguardShown() {
		Log.d(TAG, "handleKeyguardShown");
		for (int i = 0; i < callbacks.size(); i++) {
			KeyguardStateListener cb = callbacks.get(i).get();
			if (cb != null) {
				cb.onKeyguardShown();
			}
		}
	}
	
	/**
	 * Each notify method only queues a message; listeners hear about events in the order they were
	 * posted, once the Handler's looper gets to them.
	 */
	public void notifyKeyguardShown() {
		handler.sendMessage(handler.obtainMessage(MSG_KEYGUARD_SHOWN));
	}
	
	public void notifyHide() {
		handler.sendMessage(handler.obtainMessage(MSG_HIDE));
	}
	
	public void notifyShow(Bundle options) {
		// The options Bundle reaches listeners later on the Handler thread, so the caller should
		// not change it after this call.
		handler.sendMessage(handler.obtainMessage(MSG_SHOW, options));
	}
	
	public void notifyScreenTurnedOn() {
		handler.sendMessage(handler.obtainMessage(MSG_SCREEN_TURNED_ON));
	}
	
	public void notifyScreenTurnedOff() {
		handler.sendMessage(handler.obtainMessage(MSG_SCREEN_TURNED_OFF));
	}
	
	public void notifyScrollBegin() {
		handler.sendMessage(handler.obtainMessage(MSG_SCROLL_BEGIN));
	}
	
	public void notifyScrollEnd() {
		handler.sendMessage(handler.obtainMessage(MSG_SCROLL_END));
	}
	
	public void registerCallback(KeyguardStateListener callback) {
		Log.v(TAG, "*** register callback for " + callback);
		// Prevent adding duplicate callbacks
		for (int i = 0; i < callbacks.size(); i++) {
			// Compares each referent by identity, so registering the same object twice logs an
			// error with a stack trace and returns, while a distinct but equal object is still
			// added.
			if (callbacks.get(i).get() == callback) {
				Log.e(TAG, "Object tried to add another callback",
						new Exception("Called by"));
				return;
			}
		}
		callbacks.add(new WeakReference<KeyguardStateListener>(callback));
	}
	
	/**
	 * Allows an implementation to unregister an existing callback.
	 */
	public void unregisterCallback(KeyguardStateListener callback) {
		Log.v(TAG, "*** unregister callback for " + callback);
		// Iterates backwards so that removing index i does not shift entries still to be checked;
		// every entry pointing at the callback is removed.
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			if (callbacks.get(i).get() == callback) {
				callbacks.remove(i);
			}
		}
	}
}
