package com.pritevik.navi.keyguard.pressure;

/**
 * <p>maintain the pressure state, such as <strong>LIGHT</strong>, <strong>HEAVY</strong>;
 * <p>provide only the thinnest entry to device-dependent data, such as light/heavy threshold;
 * <p>to be simpler, as a flyweight, states are reusable.
 */
public abstract class PressureState {

	public static final int STATE_IDLE = 0;
	public static final int STATE_IGNORED = 1;
	public static final int STATE_LIGHT = 2;
	public static final int STATE_HEAVY = 3;

	public static final int EVENT_DOWN = 0;
	public static final int EVENT_UP = 1;
	
	/**
	 * Defaults equal the fallback settings 500 and 800 scaled by 0.001, and are used until
	 * thresholds are loaded.
	 */
	static float lightThreshold = 0.50f;
    static float heavyThreshold = 0.80f;
	/**
	 * Indexed by STATE_* level, so the levels must stay 0 to 3. Filled by initStates(); before
	 * that getState() returns null.
	 */
	private static PressureState[] states = new PressureState[4];
	
	protected Listener listener;
	
	/**
	 * Replaces all four shared instances; every state reports to the same listener.
	 */
	public static void initStates(Listener listener) {
		states[STATE_IDLE] = new IdlePressureState(listener);
		states[STATE_IGNORED] = new IgnoredPressureState(listener);
		states[STATE_LIGHT] = new LightPressureState(listener);
		states[STATE_HEAVY] = new HeavyPressureState(listener);
	}
	
	protected PressureState(Listener listener) {
		this.listener = listener;
	}
	
	public static void setLightThreshold(float lightThreshold) {
        PressureState.lightThreshold = lightThreshold;
    }

    public static void setHeavyThreshold(float heavyThreshold) {
        PressureState.heavyThreshold = heavyThreshold;
    }

    public static float getLightThreshold() {
        return lightThreshold;
    }

    public static float getHeavyThreshold() {
        return heavyThreshold;
    }

    /**
     * @param pressure 0.0f ~ 1.0f
     */
	public abstract void onPressureChanged(float pressure);
	
	/**
	 * 
	 * @param event EVENT_DOWN, EVENT_UP
	 */
	public abstract void onEvent(int event);
	
	public abstract int getLevel();
	
	/**
	 * level must be 0 to 3, otherwise the array lookup throws ArrayIndexOutOfBoundsException.
	 */
	public static PressureState getState(int level) {
		return states[level];
	}
	
	/**
	 * @param level STATE_IDLE, STATE_IGNORED, STATE_LIGHT, STATE_HEAVY
	 * @return "Unkown", if input an illegal state value
	 */
	public static String describeState(int level) {
		String description = "Unkown";
		if (level == STATE_IDLE) {
			description = "IDLE";
		} else if (level == STATE_IGNORED) {
			description = "IGNORED";
		} else if (level == STATE_LIGHT) {
			description = "LIGHT";
		} else if (level == STATE_HEAVY) {
			description = "HEAVY";
		}
		return description;
	}
	
	/**
	 * Message from State, not from State-Manager.
	 * State issues transition based on feedback, such as, small pressure-value would cause {@link PressureState} transform to IGNORED.
	 */
	public interface Listener {
		
		/**
		 * only when new-state-object doesn't equals old-state-object
		 * @param newState never null
		 */
		void onStateChanged(PressureState newState);
		
	}
}
