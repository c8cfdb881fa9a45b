/*
 * Watches each touch event passing through this layout and reports vertical swipe direction to a
 * listener, without consuming any event. Each move is measured from the last ACTION_DOWN. Once the
 * vertical distance passes 50 px and is larger than the horizontal distance, the direction is
 * reported. lastDirection stops the same direction from being reported twice in a row within one
 * gesture.
 */
package com.smart.app.jijia.novel.recommend.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.app.jijia.novel.DebugLogUtil;

/**
 * 获取滑动方向
 * 并作出响应
 */
public class RecommendParentView extends FrameLayout {

    /**
     * Position of the last ACTION_DOWN. Every move is measured from here, not from the previous
     * move.
     */
    float downX, downY;
    int lastDirection = -1;//上一次滑动方向,-1初始,1上,2下
    private TouchMoveListener touchMoveListener;
    public RecommendParentView(@NonNull Context context) {
        super(context);
    }

    public RecommendParentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendParentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Reset for each gesture, so the first direction in every new gesture is always
                // reported.
                lastDirection = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                // 通过距离差判断方向
                float offsetX = moveX - downX;
                float offsetY = moveY - downY;

                int orientation;
                //x轴大,左右
                if(Math.abs(offsetX)>Math.abs(offsetY)){
                }else {
                    //y轴大,上下
                    if(lastDirection !=1&&offsetY<0&&Math.abs(offsetY)>50){
                        orientation = 1;
                        DebugLogUtil.debug("MyCoordinatorLayout","dispatchTouchEvent..UP");
                        if(touchMoveListener!=null){
                            touchMoveListener.onSlideDirection(orientation);
                        }
                        lastDirection = 1;
                    }else if(lastDirection !=2&&offsetY>0&&Math.abs(offsetY)>50){
                        orientation = 2;
                        lastDirection = 2;
                        if(touchMoveListener!=null){
                            touchMoveListener.onSlideDirection(orientation);
                        }
                        DebugLogUtil.debug("MyCoordinatorLayout","dispatchTouchEvent..DOWN");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Always hands the event to super, so children still receive every touch and this view
        // only observes.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setTouchMoveListener(TouchMoveListener listener){
        this.touchMoveListener = listener;
    }


    /**
     * Receives 1 for an upward swipe and 2 for a downward swipe.
     */
    public interface TouchMoveListener{
        void onSlideDirection(int direction);
    }
}
