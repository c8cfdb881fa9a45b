/*
 * A pressing state that ignores pressure changes, so a heavy press stays heavy until EVENT_UP
 * hands the shared IDLE state to the listener.
 */
package com.pritevik.navi.keyguard.pressure;

class HeavyPressureState extends PressureState {

    protected HeavyPressureState(Listener listener) {
        super(listener);
    }

    @Override
    public void onPressureChanged(float pressure) {
        //no need to notify any state change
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
        return STATE_HEAVY;
    }
}
