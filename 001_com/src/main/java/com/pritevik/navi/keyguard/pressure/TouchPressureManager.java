/*
 * Turns touch events into pressure stages. A singleton owns the current PressureState and acts as
 * its Listener. onTouchEvent feeds down and up events, then each event's pressure, to the current
 * state, which reports its successor through onStateChanged, and each change is forwarded to the
 * StageListener. Tracking runs only when two flags read asynchronously through AsyncIoUtils are
 * both on, and the light and heavy thresholds are loaded the same way. Replies reach the handler
 * keyed by msg.what. interruptTracking and resumeTracking pause input and force the IDLE state.
 */
package com.pritevik.navi.keyguard.pressure;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.pritevik.storylocker.debug.DebugLogUtil;

public class TouchPressureManager implements PressureState.Listener {

    private static final String TAG = "TouchPressure";

    private static final String FORCE_TOUCH_TRIGGER_INTENSITY = "force_touch_trigger_intensity";
    private static final String FORCE_TOUCH_MIN_INTENSITY = "force_touch_min_intensity";
    private static final String FORCE_TOUCH_MAX_INTENSITY = "force_touch_max_intensity";
    private static final String FORCE_TOUCH_SCREEN_SWITCH = "force_touch_screen_switch";
    private static final int DEFAULT_FEATURE_SWITCH_VALUE = 0;
    /**
     * Node ids passed to asyncReadNodeValue. 56 decides forceTouchEnabled, and 55 is only read on
     * the caller's behalf in queryFeatureSwitch.
     */
    private static final int AMIGO_NODE_PRESSURE_UNLOCK_SWITCH = 55;
    private static final int AMIGO_NODE_FORCETOUCH_ENABLE = 56;
    /**
     * Defaults for the trigger, min and max intensities, in thousandths: 500 and 800 become the
     * 0.50 and 0.80 thresholds in handleGlobalStageValues.
     */
    private static final int[] fallbackPressureValues = {150, 500, 800};

    private static TouchPressureManager instance;
    private PressureState currentState;
    /**
     * True from ACTION_DOWN until ACTION_UP or CANCEL. It gates pressure dispatch and the result
     * of onTouchEvent.
     */
    private boolean pressureActive;

    //set by interruptTracking(), cleared by resumeTracking();
    //touch-events are ignored while it is set
    private boolean trackerInterrupted;

    private StageListener stageListener;
    private PressureListener pressureListener;


    /**
     * screen switch of force touch, read from force_touch_screen_switch
     */
    private static boolean featureSwitchOn;
    /**
     * Both flags must be true for onTouchEvent to track. They start false, so touches are ignored
     * until the async reads have completed.
     */
    private static boolean forceTouchEnabled;

    //handle Message-Result
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries the threshold settings, 2 the force-touch node value and 3 the
            // screen-switch setting. Each code matches the obtainMessage call that started its
            // read.
            switch (msg.what) {
                case 1:
                    handleGlobalStageValues(msg);
                    break;
                case 2:
                    handleForceTouchState(msg);
                    break;
                case 3:
                    handleFeatureSwitchState(msg);
                    break;
                default:
                    break;
            }
        }
    };

    private TouchPressureManager() {
        // Every state instance is created with this manager as its listener, so all transitions
        // land in onStateChanged.
        PressureState.initStates(this);
        currentState = PressureState.getState(PressureState.STATE_IDLE);
    }

    public static TouchPressureManager getInstance() {
        if (instance == null) {
            instance = new TouchPressureManager();
        }
        return instance;
    }

    private void beginPressure() {
        pressureActive = true;
        // IDLE answers DOWN by switching to IGNORED, and the other states ignore DOWN.
        currentState.onEvent(PressureState.EVENT_DOWN);
    }

    private void endPressure(boolean cancel) {
        pressureActive = false;
        // Every state except IDLE answers EVENT_UP by switching to IDLE.
        currentState.onEvent(PressureState.EVENT_UP);
    }

    private void resetPressureState() {
        //force the idle state unless already idle
        if (currentState.getLevel() == PressureState.STATE_IDLE) return;
        DebugLogUtil.d(TAG, "resetPressureState");
        // Goes through onStateChanged, so the StageListener hears the IDLE stage just as it would
        // for a state-driven change.
        onStateChanged(PressureState.getState(PressureState.STATE_IDLE));
    }

    public void loadPressureThresholds() {
        DebugLogUtil.d(TAG, "readSystemPressureValues async-ly");
        // The result arrives as what 1 in handleGlobalStageValues. If the read fails, the Integer
        // defaults come back instead, giving the same 0.50 and 0.80 thresholds.
        AsyncIoUtils.asyncReadValues(new String[]{
                FORCE_TOUCH_TRIGGER_INTENSITY, // only logged, not used as a threshold
                FORCE_TOUCH_MIN_INTENSITY, //light-threshold
                FORCE_TOUCH_MAX_INTENSITY //heavy-threshold
        }, new Integer[] {
                fallbackPressureValues[0],
                fallbackPressureValues[1],
                fallbackPressureValues[2]
        }, handler.obtainMessage(1));
    }

    /**
     * reads the force-touch node state async-ly
     */
    public void loadForceTouchEnabled() {
        // The reply comes as what 2. A value of 1 enables force touch and chains the screen-switch
        // read.
        AsyncIoUtils.asyncReadNodeValue(AMIGO_NODE_FORCETOUCH_ENABLE, handler.obtainMessage(2));
    }

    public void resumeTracking() {
        // Resets to IDLE before clearing the flag, so the next accepted touch starts from IDLE.
        resetPressureState();
        trackerInterrupted = false;
    }

    private static void setFeatureSwitchOn(boolean readVal) {
    	TouchPressureManager.featureSwitchOn = readVal;
    }

    private static void setForceTouchEnabled(boolean readVal) {
    	TouchPressureManager.forceTouchEnabled = readVal;
    }

    /////////////////////////////////
    // OVERRIDE STATE-CONTROL LISTENER
    /////////////////////////////////

    @Override
    public void onStateChanged(PressureState newState) {
        DebugLogUtil.d(TAG, "onPressureStateChanged() " + newState.getClass().getSimpleName());
        // The state is swapped and the StageListener notified on every call; only
        // resetPressureState skips a change to IDLE when already idle.
        currentState = newState;
        notifyStage(currentState.getLevel());
    }

    /////////////////////////////////
    // PUBLIC INTERFACE
    /////////////////////////////////

    public void interruptTracking() {
        // A repeated call does nothing until resumeTracking clears the flag.
        if (trackerInterrupted) return;
        trackerInterrupted = true;
        resetPressureState();
    }

    /**
     * @return true: pressing and the state is Heavy/Light;
     * false: Otherwise, also when the switchers are off or tracking is interrupted
     */
    public boolean onTouchEvent(MotionEvent ev) {
        int act = ev.getActionMasked();
        // Used only to limit logging: MOVE events are frequent, so the refusal messages are logged
        // for other actions only.
        boolean unintentional = act != MotionEvent.ACTION_MOVE;

        if ((!forceTouchEnabled) || (!featureSwitchOn)) {
        	if(unintentional) {
                DebugLogUtil.d(TAG, "Don't receive touch event, feature switcher is off!");
        	}
            return false;
        }

        //receive touch event, return false, just ignored
        if (trackerInterrupted) {
            if (unintentional) {
                DebugLogUtil.d(TAG, "Don't receive touch event, 'cause Tracker is interrupted!");
            }
            return false;
        }

        boolean wannaNoisy = false;

        float pressure = ev.getPressure();
        int dummyStage;

        int actionMasked = ev.getActionMasked();
        // DOWN sends EVENT_DOWN, UP and CANCEL send EVENT_UP, and MOVE sends none. The state
        // changes before this event's pressure is applied.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            beginPressure();
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            //no state event on move
        } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            endPressure(actionMasked == MotionEvent.ACTION_CANCEL);
        }

        // Applied after the event. A DOWN at 0.6 with the defaults therefore goes from IDLE to
        // IGNORED to LIGHT within one call, while after UP the state is IDLE, which ignores
        // pressure.
        currentState.onPressureChanged(pressure);

        if (pressureActive) {
            dispatchPressure(pressure, ev);
        }

        // Returns true only while pressed and in LIGHT or HEAVY. UP and CANCEL clear
        // pressureActive first, so they always return false.
        if (pressureActive) {
            dummyStage = currentState.getLevel();
            wannaNoisy = dummyStage == PressureState.STATE_HEAVY || dummyStage == PressureState.STATE_LIGHT;
        }
        return wannaNoisy;
    }

    //-----------------

    private void notifyStage(int stage) {
        // The listener is optional; with none set, stage changes are only logged.
        if (stageListener != null) stageListener.onStage(stage);
    }

    public void setStageListener(StageListener stageListener) {
        this.stageListener = stageListener;
    }

    private void dispatchPressure(float pressure, MotionEvent motionEvent) {
        if (pressureListener != null) pressureListener.onPressure(pressure, motionEvent);
    }

    public void setPressureListener(PressureListener pressureListener) {
        this.pressureListener = pressureListener;
    }

    private void handleGlobalStageValues(Message msg) {
        // A non-zero arg2 means AsyncIoUtils substituted the defaults, which are still applied
        // below.
        if (msg.arg2 != 0) {
            DebugLogUtil.e(TAG, "handleReadGlobalPressureStageValues error " + msg.arg2);
        }
        if (msg.obj instanceof Integer[]) {
            Integer[] pressureValues = (Integer[]) msg.obj;
            // The settings are in thousandths, so 500 becomes 0.50 and 800 becomes 0.80. Index 0
            // is only logged.
            float pressureLight = pressureValues[1].intValue() * 0.001f;
            float pressureHeavy = pressureValues[2].intValue() * 0.001f;
            DebugLogUtil.d(TAG, String.format("readSystemPressureValues async-ly result: %.2f, %.2f, %.2f",
                    pressureValues[0].intValue() * 0.001f,
                    pressureLight,
                    pressureHeavy));
            PressureState.setLightThreshold(pressureLight);
            PressureState.setHeavyThreshold(pressureHeavy);
        }
    }

    private void handleForceTouchState(Message msg) {
        if (msg.obj instanceof Integer) {
        	// Only a reply of exactly 1 enables force touch. Any other integer disables it and
        	// clears featureSwitchOn without reading the screen switch.
        	int result = ((Integer) msg.obj).intValue();
            setForceTouchEnabled(result == 1);
            if (forceTouchEnabled) {
                // The screen switch is read only after the node reports force touch on, and its
                // reply arrives as what 3.
                AsyncIoUtils.asyncReadValues(new String[]{FORCE_TOUCH_SCREEN_SWITCH},
                        new Integer[] {DEFAULT_FEATURE_SWITCH_VALUE}, handler.obtainMessage(3));
            } else {
            	featureSwitchOn = false;
            }
        } else {
            DebugLogUtil.e(TAG, "handleReadForceTouchEnabledState() Illegal result");
        }
    }

    private void handleFeatureSwitchState(Message msg) {
        if (msg.arg2 != 0) {
            DebugLogUtil.e(TAG, "handleReadKeyguardPressureSwitherState error " + msg.arg2);
        }
        if (msg.obj instanceof Integer[]) {
            Integer[] settings = ((Integer[]) msg.obj);
            // Any non-zero setting turns the feature on. A failed read yields the default 0, which
            // turns it off.
            setFeatureSwitchOn(settings[0] != 0);
        } else {
        	DebugLogUtil.e(TAG, "handleReadFeatureSwitcherState() Illegal result");
        }
    }

    /** Receives the level of each new pressure state
     * @see #onStateChanged(PressureState) */
    public interface StageListener {
        void onStage(int stage);
    }

    /** Receives the pressure of touch events while pressing
     * @see #onTouchEvent(MotionEvent) */
    public interface PressureListener {
        void onPressure(float pressure, MotionEvent ev);
    }



    /**
     * Reflects the current state only, not pressureActive or the switch flags.
     */
    public boolean isPressed() {
        int pressureStage = currentState.getLevel();
        return pressureStage == PressureState.STATE_LIGHT || pressureStage == PressureState.STATE_HEAVY;
    }

    public boolean isLight() {
        return currentState.getLevel() == PressureState.STATE_LIGHT;
    }

    public static void queryFeatureSwitch(Message msg) {
        // Passes the caller's own Message, so the Integer reply in msg.obj goes to the caller's
        // Handler and not to this manager.
        AsyncIoUtils.asyncReadNodeValue(AMIGO_NODE_PRESSURE_UNLOCK_SWITCH, msg);
    }
}
