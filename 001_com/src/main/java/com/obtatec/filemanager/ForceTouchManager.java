/*
 * A process-wide singleton holding force-touch state: the action passed from the launcher, whether
 * the app was started from a force-touch launcher, and whether a path is being chosen.
 */
package com.obtatec.filemanager;

public class ForceTouchManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ForceTouchManager sInstance = new ForceTouchManager();
    
    private String mActionFromLauncher;
    private boolean isInChoosePathState;
    private boolean isStartFromForceTouchLauncher;
    
    private ForceTouchManager() {
    } 
    
    public static ForceTouchManager getInstance() {
        return sInstance;
    }
    
    /**
     * Resets the launcher flag and action but leaves the choose-path state as it is.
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
