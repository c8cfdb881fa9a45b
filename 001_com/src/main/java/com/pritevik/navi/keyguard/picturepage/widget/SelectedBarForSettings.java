/*
 * Shows a horizontal row of equal-width settings items under a base line, with a highlighted
 * segment that animates from the old selection to the new one. setSelectedItems inflates one item
 * per SettingsOption; a tap runs SettingsClickListener, which updates selectedPosition, notifies
 * the listener and calls animateIndicator. The animator moves the segment's x endpoints over 400
 * ms. dispatchDraw draws the base line and the segment before the children, taking line colours
 * from ChameleonColorManager when it reports that colours should change. Options carry only an
 * index and a label.
 */
package com.pritevik.navi.keyguard.picturepage.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritevik.storylocker.util.SystemUtils;
import com.smart.system.changecolors.ChameleonColorManager;
import com.smart.system.keyguard.R;

import java.util.List;

public class SelectedBarForSettings extends LinearLayout {
	private int indicatorTop;
	private Paint paint;
	private float indicatorStartX;
	private float indicatorStartY;
	private float indicatorEndX;
	private float indicatorEndY;
	private int selectedPosition = -1;
	/**
	 * Static and overwritten in dispatchDraw, so a theme colour picked up by one instance applies
	 * to every instance afterward.
	 */
	private static int unselectedLineColor = 0x1A000000;
	private static int selectedLineColor = 0xFFFF9000;

	public static class SettingsOption {
		public int index;
		public String text;
	}

	public interface OnSettingsSelectedListener {
		void onSelected(SettingsOption option);
	}

	private SelectedItemForSettings[] items;
	private List<SettingsOption> options;
	private OnSettingsSelectedListener selectedListener;

	public SelectedBarForSettings(Context context) {
		this(context, null);
	}

	public SelectedBarForSettings(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectedBarForSettings(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		setOrientation(HORIZONTAL);
		indicatorTop = getResources().getDimensionPixelSize(
				R.dimen.drawable_top_size);
		// Only an initial value, because dispatchDraw sets the paint colour before each of its two
		// lines.
		paint.setColor(ChameleonColorManager.getAccentColor_G1());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.0f);
	}

	private int itemCount = 0;

	public void setOnSelectedChangeListener(OnSettingsSelectedListener listener) {
		selectedListener = listener;
	}

	private void clearItems() {
		removeAllViewsInLayout();
		itemCount = 0;
		selectedPosition = -1;
	}

	class SettingsClickListener implements OnClickListener {

		private SettingsOption option;

		public SettingsClickListener(SettingsOption option) {
			this.option = option;
		}

		@Override
		public void onClick(View v) {
			// Tapping the selected item again fires nothing.
			if (option.index == selectedPosition) {
				return;
			}
			int oldIndex = selectedPosition;
			selectedPosition = option.index;
			if (selectedListener != null) {
				selectedListener.onSelected(option);
			}
			animateIndicator(oldIndex, selectedPosition, true);
		}

	}

	/**
	 * Clears existing children and selection, then adds items in list order with view id and array
	 * slot equal to their position. The click path compares option.index with selectedPosition, so
	 * each option's index must equal its list position.
	 */
	public void setSelectedItems(List<SettingsOption> options) {
		clearItems();
		this.options = options;
		itemCount = options.size();
		items = new SelectedItemForSettings[options.size()];
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < options.size(); i++) {
			SettingsOption option = options.get(i);
			int index = option.index;
			SelectedItemForSettings item = (SelectedItemForSettings) inflater.inflate(
					R.layout.lwsv_selected_item_for_settings, null);
			String text = option.text;
			// Equal weights give equal slot widths, which animateIndicator uses to compute centres
			// from a single item's width.
			LinearLayout.LayoutParams params = new LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			params.gravity = Gravity.CENTER_VERTICAL;
			item.setText(text);
			item.setId(i);
			items[i] = item;
			addView(item, params);
			item.setOnClickListener(new SettingsClickListener(option));
		}
	}

	/**
	 * Updates the selected state of the new and old items. With animation true it also computes
	 * slot centres (mirrored for right-to-left) and animates the segment: the end reaches the new
	 * centre at fraction 0.5, then the start follows. Example: width 100, padding 20, index 1 to 3
	 * gives centres 170 to 370.
	 */
	private void animateIndicator(final int oldIndex, final int index,
			boolean animation) {
		int hei = getHeight();
		SelectedItemForSettings item = items[index];
		SelectedItemForSettings oldItem = null;
		if (oldIndex != -1) {
			oldItem = items[oldIndex];
		}
		item.setSelected(true, animation);
		if (oldItem != null) {
			oldItem.setSelected(false, animation);
		}
		if (animation) {
			int width = items[index].getWidth();
			int height = items[index].getHeight();
			// Matches lineY in dispatchDraw when the selected item is as tall as the first child,
			// keeping the segment on top of the base line.
			indicatorStartY = indicatorEndY = hei / 2.0f - height / 2.0f + indicatorTop / 2.0f;
			float oldCenter;
			float newCenter;
			int newIndex = 0;
			int newOldIndex = 0;
			if (SystemUtils.isRtl()) {
				newOldIndex = items.length - 1 - oldIndex;
				newIndex = items.length - 1 - index;
			} else {
				newOldIndex = oldIndex;
				newIndex = index;
			}
			oldCenter = (newOldIndex + 1) * width - width / 2.0f
					+ getPaddingStart();
			newCenter = (newIndex + 1) * width - width / 2.0f
					+ getPaddingStart();
			final float oldCenter2 = oldCenter;
			final float distance = newCenter - oldCenter;
			ValueAnimator animator = new ValueAnimator();
			animator.setFloatValues(-1.0f, 0.0f, 1.0f);
			animator.setDuration(400);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = animation.getAnimatedFraction();
					if (value <= 0.5) {
						indicatorStartX = oldCenter2;
						indicatorEndX = oldCenter2 + distance * value / 0.5f;
					} else {
						indicatorStartX = oldCenter2 + distance
								* (value - 0.5f) / 0.5f;
						indicatorEndX = newCenter;
					}
					invalidate();
				}
			});
			animator.start();
		}
	}


	@SuppressLint("NewApi")
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (getChildCount() > 0) {
			float spaceWidth = (getWidth() - getPaddingStart() - getPaddingRight()) / (float) itemCount
					/ 2.0f;
			float lineStartX = spaceWidth + getPaddingStart();
			float lineEndX = getWidth() - getPaddingRight() - spaceWidth;
			float space = (getHeight() - getChildAt(0).getHeight())
					/ 2.0f;
			float lineY = space + indicatorTop / 2.0f;
			int grayColor = ChameleonColorManager.getContentColorSecondaryOnBackgroud_C2();
			int selectedColor = ChameleonColorManager.getAccentColor_G1();
			// Theme colours are applied only when the colour manager asks for a change, and a
			// returned 0 leaves the previous colour in place.
			if(ChameleonColorManager.isNeedChangeColor()){
			    if(grayColor != 0){
			    	unselectedLineColor = grayColor;
			    }
			    if(selectedColor != 0){
			    	selectedLineColor = selectedColor;
			    }
			}
			// 默认状态下先绘制默认线条
			paint.setColor(unselectedLineColor);
			canvas.drawLine(lineStartX, lineY, lineEndX, lineY, paint);
			// 绘制选择效果线条
			paint.setColor(selectedLineColor);
			canvas.drawLine(indicatorStartX, indicatorStartY, indicatorEndX,
					indicatorEndY, paint);
		}

		super.dispatchDraw(canvas);
	}

	public int getSelectedPostion() {
		return selectedPosition;
	}

	public void setSelectedPostion(int position) {
		// Returns early for an unchanged valid position or for an index outside the current
		// children, so it must follow setSelectedItems. It neither animates nor calls the
		// listener.
		if (selectedPosition == position && selectedPosition != -1) {
			return;
		}
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		int old = selectedPosition;
		selectedPosition = position;
		animateIndicator(old, selectedPosition, false);
	}

	public List<SettingsOption> getListOption() {
		return options;
	}
}
