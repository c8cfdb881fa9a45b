/*
 * The touch is down but below the light threshold. A pressure at or above lightThreshold moves to
 * LIGHT (with the default, 0.50 qualifies), and EVENT_UP returns to IDLE.
 */
package com.pritevik.navi.keyguard.pressure;

class IgnoredPressureState extends PressureState {

	protected IgnoredPressureState(Listener listener) {
		super(listener);
	}

	@Override
	public void onPressureChanged(float pressure) {
		if (pressure >= lightThreshold) {
			PressureState newState = PressureState.getState(STATE_LIGHT);
			listener.onStateChanged(newState);
		}
	}

	@Override
	public void onEvent(int event) {
		if (event == EVENT_UP) {
			PressureState newState = PressureState.getState(STATE_IDLE);
			listener.onStateChanged(newState);
		}
	}

	@Override
	public int getLevel() {
		return STATE_IGNORED;
	}

}
