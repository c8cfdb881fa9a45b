/*
 * Carries one flag, fixed in the constructor, saying whether action mode is on or off.
 */
package lwsv.app.f.domain;

public class ActionModeEvent
{
    
    private boolean isInActionMode;
    
    public ActionModeEvent(boolean isInActionMode)
    {
        super();
        this.isInActionMode = isInActionMode;
    }
    
    public boolean isInActionMode()
    {
        return isInActionMode;
    }
    
}
