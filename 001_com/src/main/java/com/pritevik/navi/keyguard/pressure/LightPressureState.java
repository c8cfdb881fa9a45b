/*
 * A light press that falls back to IGNORED below lightThreshold, rises to HEAVY at or above
 * heavyThreshold, and returns to IDLE on EVENT_UP.
 */
package com.pritevik.navi.keyguard.pressure;

class LightPressureState extends PressureState {
	protected LightPressureState(Listener listener) {
		super(listener);
	}

	@Override
	public void onPressureChanged(float pressure) {
		// With the defaults 0.50 and 0.80, a pressure of 0.3 goes to IGNORED, 0.8 goes to HEAVY,
		// and 0.6 stays LIGHT without a callback.
		if (pressure < lightThreshold) {
			PressureState newState = PressureState.getState(STATE_IGNORED);
			listener.onStateChanged(newState);
		} else if (pressure >= heavyThreshold) {
			PressureState newState = PressureState.getState(STATE_HEAVY);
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
		return STATE_LIGHT;
	}
}
