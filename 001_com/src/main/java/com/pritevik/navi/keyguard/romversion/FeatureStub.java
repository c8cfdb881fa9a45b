/*
 * Lazily created singleton whose checks always answer false and whose reset does nothing; the
 * Context given to getInstance is ignored, so every caller gets the same inert object.
 */
package com.pritevik.navi.keyguard.romversion;

import android.content.Context;

public class FeatureStub
{
    private static FeatureStub instance;
    
    private FeatureStub(Context context)
    {
        
    }
    
    public static FeatureStub getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FeatureStub(context);
        }
        return instance;
    }

    public boolean isEnabled()
    {
        return false;
    }
    
    public boolean isActive()
    {
        return false;
    }
    
    public void reset()
    {
    }
}
