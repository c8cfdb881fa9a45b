package com.quatalio.android.LookWorldShortVideo.infostream.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 容器限制大小
 */
public class LimitSizeFrameLayout extends FrameLayout {
	/**
	 * 默认值
	 */
	public static final float DEF_VALUE = -1;
	/**
	 * 最大值
	 */
	private float mMaxHeight = DEF_VALUE, mMaxWidth = DEF_VALUE;
	
	/**
	 * 实例化控件
	 * @param context 上下文
	 */
	public LimitSizeFrameLayout(@NonNull Context context) {
		super(context);
	}
	
	/**
	 * 实例化控件
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public LimitSizeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 实例化控件
	 * @param context 上下文
	 * @param attrs 属性
	 * @param defStyleAttr 属性样式
	 */
	public LimitSizeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * 实例化控件
	 * @param context 上下文
	 * @param attrs 属性
	 * @param defStyleAttr 属性样式
	 * @param defStyleRes 属性资源
	 */
	public LimitSizeFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * 获取高度
	 * @param measuredHeight 测量高度
	 * @return 最终高度
	 */
	private int getHeight(int measuredHeight) {
		int minHeight = getMinimumHeight();
		// -1 means no maximum was set, so only the minimum width/height from getMinimumHeight
		// applies.
		if(mMaxHeight == DEF_VALUE) {
			if(minHeight >= measuredHeight) return minHeight;
			return measuredHeight;
		}
		// The maximum wins over the minimum: with max 300 and min 400, a size of 500 gives 300,
		// not 400. With max 300 and min 100, a size of 50 gives 100.
		if(measuredHeight >= mMaxHeight) {
			return (int)mMaxHeight;
		} else {
			if(minHeight >= measuredHeight) return minHeight;
		}
		return measuredHeight;
	}
	
	/**
	 * 获取宽度
	 * @param measuredWidth 测量宽度
	 * @return 最终宽度
	 */
	private int getWidth(int measuredWidth) {
		// Same rule as getHeight. For example, max 200 and size 250 gives 200. Without a max, size
		// 30 and min 60 gives 60.
		int minWidth = getMinimumWidth();
		if(mMaxWidth == DEF_VALUE) {
			if(minWidth >= measuredWidth) return minWidth;
			return measuredWidth;
		}
		if(measuredWidth >= mMaxWidth) {
			return (int)mMaxWidth;
		} else {
			if(minWidth >= measuredWidth) return minWidth;
		}
		return measuredWidth;
	}
	
	/**
	 * 测量控件大小
	 * @param widthMeasureSpec 宽度规格
	 * @param heightMeasureSpec 高度规格
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//测量高度模式
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		//测量高度大小
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		//测量宽度模式
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		//测量宽度大小
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		
		//获取大小
		widthSize = getWidth(widthSize);
		// Only the size changes and the mode is kept, so an EXACTLY spec is forced to the clamped
		// size and an AT_MOST spec is capped by it.
		heightSize = getHeight(heightSize);
		
		//创建测量高度规格
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		//创建测量宽度规格
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, widthMode);
		
		//重新进行测量
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 设置最大高度
	 * @param height 高度
	 */
	public void setMaxHeight(int height) {
		// Passing -1 removes the limit. Layout is only requested when the value changes.
		if(height != mMaxHeight) {
			mMaxHeight = height;
			requestLayout();
		}
	}
	
	/**
	 * 设置最大宽度
	 * @param width 宽度
	 */
	public void setMaxWidth(int width) {
		// Passing -1 removes the limit. Layout is only requested when the value changes.
		if(width != mMaxWidth) {
			mMaxWidth = width;
			requestLayout();
		}
	}
}
