/*
 * The resting state between touches. Pressure is ignored, and only EVENT_DOWN acts, handing the
 * shared IGNORED state to the listener.
 */
package com.pritevik.navi.keyguard.pressure;

class IdlePressureState extends PressureState {

	protected IdlePressureState(Listener listener) {
		super(listener);
	}

	@Override
	public void onPressureChanged(float pressure) {
	}

	@Override
	public void onEvent(int event) {
		if (event == EVENT_DOWN) {
			PressureState newState = PressureState.getState(STATE_IGNORED);
			listener.onStateChanged(newState);
		}
	}

	@Override
	public int getLevel() {
		return STATE_IDLE;
	}

}
