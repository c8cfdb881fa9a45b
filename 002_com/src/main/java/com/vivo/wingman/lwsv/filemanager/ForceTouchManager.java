/*
 * A process-wide singleton that holds force-touch launch state: whether the app was started from a
 * force-touch launcher action, that action string, and whether a path-choosing mode is active. The
 * force-touch menu and preview callbacks read that last flag to hold back their output.
 */
package com.vivo.wingman.lwsv.filemanager;

public class ForceTouchManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ForceTouchManager sInstance = new ForceTouchManager();

    private String mActionFromLauncher;
    private boolean isStartFromForceTouchLauncher;
    private boolean isInChoosePathState;

    private ForceTouchManager(){
    }

    public static ForceTouchManager getInstance() {
        return sInstance;
    }

    public boolean isStartFromForceTouchLauncher() {
        return isStartFromForceTouchLauncher;
    }

    public void setStartFromForceTouchLauncher(boolean isStartFromForceTouchLauncher) {
        this.isStartFromForceTouchLauncher = isStartFromForceTouchLauncher;
    }

    public String getmActionFromLauncher() {
        return mActionFromLauncher;
    }

    public void setmActionFromLauncher(String mActionFromLauncher) {
        this.mActionFromLauncher = mActionFromLauncher;
    }

    /**
     * Resets only the two launcher fields and leaves isInChoosePathState unchanged.
     */
    public void clearData() {
        setStartFromForceTouchLauncher(false);
        setmActionFromLauncher(null);
    }

    public boolean isInChoosePathState() {
        return isInChoosePathState;
    }

    public void setInChoosePathState(boolean isInChoosePathState) {
        this.isInChoosePathState = isInChoosePathState;
    }
}
