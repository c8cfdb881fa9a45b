/*
 * Detects whether the system property ro.ssui.vernumber differs from the value saved by the
 * previous check, and remembers a positive answer for the rest of the process. isRomVersionChanged
 * calls checkRomVersion, which reads the saved value through AppMultiProcessPreferenceBase,
 * compares it and then always saves the current value. When nothing was saved yet, the answer
 * comes from romChangedDefault, so setRomChangedDefault must be called before the first check to
 * have any effect.
 */
package com.pritevik.navi.keyguard.romversion;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.pritevik.storylocker.data.AppMultiProcessPreferenceBase;

public class RomVersionChecker
{
    /**
     * Latches: once true it is returned without another check, so later calls never re-read or
     * re-save the version.
     */
    private volatile boolean romChanged = false;
    
    private volatile boolean romChangedDefault = false;
    
    private static RomVersionChecker instance = new RomVersionChecker();
    
    protected RomVersionChecker()
    {
    }
    
    public static RomVersionChecker getInstance()
    {
        return instance;
    }
    
    public void setRomChangedDefault(boolean changedDefault)
    {
        romChangedDefault = changedDefault;
    }
    
    public static final int ROMCHANGALBE_IS_DEFAULT = -1;
    
    public static final int ROMCHANGABLE_IS_YES = 1;
    
    public static final int ROMCHANGABLE_IS_FALSE = 0;
    
    public boolean isRomVersionChanged(Context context)
    {
        if (romChanged)
        {
            return romChanged;
        }
        
        int check = checkRomVersion(context);
        // Example: nothing saved and the default is false, so romChanged stays false; the version
        // saved below makes the next call return 0, so the answer stays false.
        if (check == ROMCHANGALBE_IS_DEFAULT)
        {
            romChanged = romChangedDefault;
        }
        else if (check == ROMCHANGABLE_IS_YES)
        {
            romChanged = true;
        }
        
        return romChanged;
    }
    
    private int checkRomVersion(Context context)
    {   
        int registered = ROMCHANGABLE_IS_FALSE;
        String currentRomVersion = getCurrentRomVersion();
        String preRomVersion = loadRomVersion(context);
        Log.d("OtaUtils", String.format("isRomVersionChanged preRomVersion：%s, currentRomVersion:%s", preRomVersion, currentRomVersion));
        
        if (TextUtils.isEmpty(preRomVersion))
        {
            registered = ROMCHANGALBE_IS_DEFAULT;
        }
        else if(!preRomVersion.equals(currentRomVersion))
        {
            registered = ROMCHANGABLE_IS_YES;
        }
        
        // Saving on every path means a change is reported only once per version: saved A and
        // current B gives 1 now, then 0 in a later process.
        saveRomVersion(context, currentRomVersion);
        return registered;
    }
    
    protected void saveRomVersion(Context context, String romVersion)
    {
        AppMultiProcessPreferenceBase.setRomVersion(context, romVersion);
    }
    
    protected String loadRomVersion(Context context)
    {
        return AppMultiProcessPreferenceBase.getRomVersion(context);
    }
    
    protected String getCurrentRomVersion()
    {
        return SystemProperties.get("ro.ssui.vernumber");
    }

    public boolean getRomChangedDefault()
    {
        return romChangedDefault;
    }
}
