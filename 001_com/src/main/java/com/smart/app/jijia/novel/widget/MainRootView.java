package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the main screen. It tells a listener how far a finger has moved vertically since it
 * went down, and when it is lifted, without taking the touches from its children.
 */
public class MainRootView extends RelativeLayout {

    public interface TouchMoveListener {
        void onTouchUp();

        void onMove(int moveY);
    }

    private TouchMoveListener touchMoveListener;
    private float downY;

    public MainRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchMoveListener(TouchMoveListener listener) {
        this.touchMoveListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchMoveListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMoveListener.onMove((int) (ev.getY() - downY));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchMoveListener.onTouchUp();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
