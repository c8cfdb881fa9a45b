/*
 * Animates an integer from a start value to start plus deltaY with a ValueAnimator and hands each
 * frame's value to the MoveYListener through setMoveY. Only one animator is held at a time:
 * starting a new move cancels a running interruptible one, while a running non-interruptible move
 * makes new requests return without effect. A non-interruptible move uses NonCancelableAnimator,
 * whose empty cancel makes cancelMove do nothing to it.
 */
package com.pritevik.navi.keyguard;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class MoveAnimator {
	private ValueAnimator animator;
	private Interpolator interpolator;
	private MoveYListener target;
	
	public MoveAnimator(MoveYListener target, Interpolator interpolator){
		this.interpolator = interpolator;
		this.target = target;
	}
	
	/**
	 * 当调用startMove时未指定不可取消，或者指定了可取消，此方法仍返回true
	 */
	public boolean isInterruptible(){
		// Before any move the animator is null, so this returns true; afterwards it reflects the
		// last started animator, even once that has finished.
		return !(animator instanceof NonCancelableAnimator);
	}
	
	/**
	 * 动画是否正在执行
	 */
	public boolean isRunning(){
		return animator != null && animator.isRunning();
	}
	
    public void startMove(int startValue,int deltaY,int duration,boolean interruptible) {
		startMove(startValue, deltaY, duration, null, interruptible);
	}
    
	public void startMove(int startValue,int deltaY,int duration) {
		startMove(startValue, deltaY, duration, null, true);
	}
	
	/**
	 * 可选是否可中断（cancel）动画
	 * @param listener 动画开始和结束时的回调，可为null
	 * @param interruptible	是否可中断
	 */
    private void startMove(int startValue,int deltaY,int duration,final MoveListener listener,boolean interruptible) {
    	// The new request is dropped, not queued.
    	if(isRunning() && ! isInterruptible()) return;
    	if(isRunning() && isInterruptible()){
    		cancelMove();
    	}
    	
    	// For example, startMove(100, -40, 250) moves the value from 100 to 60 over 250 ms.
    	animator = interruptible ? new ValueAnimator() : new NonCancelableAnimator();
    	animator.setIntValues(startValue, startValue+deltaY);
    	animator.setDuration(duration);
    	animator.addUpdateListener(updateListener);
    	animator.setInterpolator(interpolator);
    	if(listener != null){
    		animator.addListener(new Animator.AnimatorListener() {
    			@Override
    			public void onAnimationStart(Animator animation) {
    				listener.onMoveStart();
    			}
    			@Override
    			public void onAnimationRepeat(Animator animation) {
    			}
    			@Override
    			public void onAnimationEnd(Animator animation) {
        			listener.onMoveEnd();
    			}
    			@Override
    			public void onAnimationCancel(Animator animation) {
    			}
    		});	
    	}
    	animator.start();
    }
    
    public void cancelMove(){
    	if(animator != null){
    		animator.cancel();
    	}
    }
    
    private static class NonCancelableAnimator extends ValueAnimator{
		@Override
		public void cancel() {
		}
    }
    
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The cast holds because setIntValues makes every animated value an Integer.
			int y = (Integer) animation.getAnimatedValue();
			target.setMoveY(y);
		}
	};
	
	public static interface MoveListener{
		public void onMoveEnd();
		public void onMoveStart();
	}
}
