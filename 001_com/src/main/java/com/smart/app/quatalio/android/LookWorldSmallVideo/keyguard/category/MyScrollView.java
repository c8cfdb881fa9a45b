/*
 * Forwards each scroll change of this ScrollView to a single ScrollListener, passing only the new
 * and old vertical offsets and dropping the horizontal ones.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.category;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {  
	  
    private ScrollListener scrollListener;  
  
    public MyScrollView(Context context) {  
        super(context);  
    }  
  
    public MyScrollView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
      
    /**
     * Replaces the current listener; passing null detaches it.
     */
    public void setScrollListener(ScrollListener scrollListener) {  
        this.scrollListener = null;  
        this.scrollListener = scrollListener;  
    }  
  
    /**
     * Super runs first so the view's own scroll handling happens before the listener sees t and
     * oldt.
     */
    @Override  
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {  
        super.onScrollChanged(l, t, oldl, oldt);  
        if (scrollListener != null) {  
            scrollListener.onScrolled(t, oldt);  
        }  
    }  
  
    /**
     * Null is ignored here, so this method can't detach a listener; setScrollListener(null) does
     * that.
     */
    public void setOnScrollChangedListener(ScrollListener listener) {  
        if (listener != null) {  
            this.scrollListener = listener;  
        }  
    }  
  
    public interface ScrollListener {  
        void onScrolled(int t, int oldt);  
    }  
  
}
