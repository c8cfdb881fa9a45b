/*
 * Holds process-wide force-touch state in one eagerly created instance: whether the file list is
 * in choose-path state, and whether, and with which action, the app was started from the launcher.
 */
package com.quatalio.app.android.timelyInfo.filemanager;

public class ForceTouchManager {

    private static ForceTouchManager sInstance = new ForceTouchManager();

    /**
     * While this is true, the force-touch callback builds no menu.
     */
    private boolean isInChoosePathState = false;

    private String mActionFromLauncher;

    private boolean isStartFromForceTouchLauncher = false;

    private ForceTouchManager() {
    }

    public static ForceTouchManager getInstance() {
        return sInstance;
    }

    /**
     * Resets only the launcher fields; the choose-path flag keeps its value.
     */
    public void clearData() {
        setStartFromForceTouchLauncher(false);
        setmActionFromLauncher(null);
    }

    public String getmActionFromLauncher() {
        return mActionFromLauncher;
    }

    public boolean isInChoosePathState() {
        return isInChoosePathState;
    }

    public boolean isStartFromForceTouchLauncher() {
        return isStartFromForceTouchLauncher;
    }

    public void setInChoosePathState(boolean isInChoosePathState) {
        this.isInChoosePathState = isInChoosePathState;
    }

    public void setStartFromForceTouchLauncher(boolean isStartFromForceTouchLauncher) {
        this.isStartFromForceTouchLauncher = isStartFromForceTouchLauncher;
    }

    public void setmActionFromLauncher(String mActionFromLauncher) {
        this.mActionFromLauncher = mActionFromLauncher;
    }
}
