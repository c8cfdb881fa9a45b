/*
 * Renders a horizontal row of equal-width option items over a thin base line, with a coloured
 * segment that slides from the previously selected item to the new one. setOptionsFromText turns a
 * comma-separated list of integers into options, inserting and sorting the current value when it
 * is not in the list. setSelectedItems inflates one item per option, and setSelectedPostion marks
 * the initial choice. A tap goes through OptionClickListener, which updates selectedPosition,
 * notifies the listener and calls animateIndicator. The animator moves the segment's endpoints,
 * and dispatchDraw paints both lines before the children draw on top.
 */
package com.pritevik.navi.keyguard.picturepage.widget;

import android.animation.ValueAnimator;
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
import com.smart.system.keyguard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectedBar extends LinearLayout {
	/**
	 * Pixel size from resources. Half of it is added to the vertical position of both the base
	 * line and the indicator, so the two share one y whenever item heights match the first
	 * child's.
	 */
	private int indicatorTop;
	private Paint paint;
	/**
	 * Endpoints of the selected segment drawn in dispatchDraw; the x values are written only by
	 * the animator in animateIndicator, the y values by animateIndicator itself.
	 */
	private float indicatorStartX;
	private float indicatorStartY;
	private float indicatorEndX;
	private float indicatorEndY;
	/**
	 * Array index of the checked item, or -1 when none is checked; clearItems resets it to -1.
	 */
	private int selectedPosition = -1;
	/**
	 * Static, so this value is shared by every SelectedBar instance.
	 */
	private static int unselectedLineColor = 0x50FFFFFF;
	private static int selectedLineColor = 0xFFFF9000;

	public static class SelectedOption {
		public int index;
		public String text;
		public int value;

		public SelectedOption(int index, int value, String str) {
			this.index = index;
			this.value = value;
			text = str;
		}
	}

	public interface OnSelectedListener {
		void onSelected(SelectedOption option);
	}

	private SelectedItem[] items;
	private List<SelectedOption> options;
	private OnSelectedListener selectedListener;

	public SelectedBar(Context context) {
		this(context, null);
	}

	public SelectedBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectedBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		setOrientation(HORIZONTAL);
		indicatorTop = getResources().getDimensionPixelSize(
				R.dimen.drawable_top_size);
		paint.setColor(0xffff9000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.0f);
	}

	/**
	 * Equals options.size() after setSelectedItems; dispatchDraw divides the usable width by it to
	 * find the slot width.
	 */
	private int itemCount = 0;

	public void setOnSelectedChangeListener(OnSelectedListener listener) {
		selectedListener = listener;
	}

	private void clearItems() {
		removeAllViewsInLayout();
		itemCount = 0;
		selectedPosition = -1;
	}

	class OptionClickListener implements OnClickListener {

		private SelectedOption option;

		public OptionClickListener(SelectedOption option) {
			this.option = option;
		}

		@Override
		public void onClick(View v) {
			// Tapping the item that is already selected does nothing, so neither the listener nor
			// the animation fires again.
			if (option.index == selectedPosition) {
				return;
			}
			int oldIndex = selectedPosition;
			selectedPosition = option.index;
			if (selectedListener != null) {
				// The listener runs before the animation starts and already sees the new
				// selectedPosition.
				selectedListener.onSelected(option);
			}
			animateIndicator(oldIndex, selectedPosition, true);
		}

	}

	/**
	 * Rebuilds the row from scratch. Each option becomes an inflated item whose view id and array
	 * slot equal its list position, while clicks compare option.index with selectedPosition, so
	 * each option's index must equal its position in the list.
	 */
	public void setSelectedItems(List<SelectedOption> options) {
		clearItems();
		this.options = options;
		itemCount = options.size();
		items = new SelectedItem[options.size()];
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < options.size(); i++) {
			SelectedOption option = options.get(i);
			int index = option.index;
			SelectedItem item = (SelectedItem) inflater.inflate(
					R.layout.lwsv_selected_item, null);
			String text = option.text;
			// Zero width with weight 1 gives every item an equal share of the row, which the
			// centre formula in animateIndicator depends on.
			LinearLayout.LayoutParams params = new LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			params.gravity = Gravity.CENTER_VERTICAL;
			item.setText(text);
			item.setId(i);
			items[i] = item;
			addView(item, params);
			item.setOnClickListener(new OptionClickListener(option));
		}
	}

	/**
	 * Checks the new item and unchecks the old one, passing the animation flag through to both.
	 * Only when animation is true does it compute pixel centres and run a 400 ms animator that
	 * moves the segment; otherwise the indicator fields keep their values.
	 */
	private void animateIndicator(final int oldIndex, final int index,
			boolean animation) {
		int hei = getHeight();
		SelectedItem item = items[index];
		SelectedItem oldItem = null;
		if (oldIndex != -1) {
			oldItem = items[oldIndex];
		}
		item.setChecked(true, animation);
		if (oldItem != null) {
			oldItem.setChecked(false, animation);
		}
		if (animation) {
			int width = items[index].getWidth();
			int height = items[index].getHeight();
			// Centres the item's height in the bar and adds half of indicatorTop. Example: bar
			// 120, item 100, indicatorTop 20 gives 60 − 50 + 10 = 20.
			indicatorStartY = indicatorEndY = hei / 2.0f - height / 2.0f + indicatorTop / 2.0f;
			float oldCenter;
			float newCenter;
			int newIndex = 0;
			int newOldIndex = 0;
			// Mirrors indices for right-to-left layouts. With 4 items, index 0 becomes 3, so the
			// segment moves toward the visual left.
			if (SystemUtils.isRtl()) {
				newOldIndex = items.length - 1 - oldIndex;
				newIndex = items.length - 1 - index;
			} else {
				newOldIndex = oldIndex;
				newIndex = index;
			}
			// Centre of a slot measured from the start padding. Example: width 100, padding 20,
			// index 2 gives 3·100 − 50 + 20 = 270.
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
					// The fraction runs from 0 to 1. In the first half the end stretches toward
					// the new centre; in the second half the start follows. Example: old 70,
					// distance 200, fraction 0.25 gives 70→170; fraction 0.75 gives 170→270.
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


	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (getChildCount() > 0) {
			// Half of one slot, so the base line runs from the first slot's centre to the last
			// slot's centre. Example: width 420, padding 10 each side, 4 items gives 50, so the
			// line spans x 60 to 360.
			float spaceWidth = (getWidth() - getPaddingStart() - getPaddingEnd()) / (float) itemCount
					/ 2.0f;
			float lineStartX = spaceWidth + getPaddingStart();
			float lineEndX = getWidth() - getPaddingEnd() - spaceWidth;
			float space = (getHeight() - getChildAt(0).getHeight())
					/ 2.0f;
			float lineY = space + indicatorTop / 2.0f;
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

	/**
	 * Ignores a repeated valid position and any index outside the current children, so it only
	 * works after setSelectedItems. It calls animateIndicator without animation and does not
	 * notify the listener.
	 */
	public void setSelectedPostion(int position) {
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

	public List<SelectedOption> getListOption() {
		return options;
	}

	/**
	 * Parses opts as integers. Tokens equal to "-1" get the default label; all others are
	 * formatted with selectbar_text_format. If value is found, its last matching position is
	 * selected; otherwise the last entry is selected, unless value is nonzero, in which case it is
	 * inserted in sorted order and selected.
	 */
	public void setOptionsFromText(String opts, int value, boolean normal) {
		String[] split = opts.split(",");
		List<SelectedOption> options = new ArrayList<>();
		boolean selectFlag = false;
		int selectPosition = split.length - 1;
		String rateFormat = getResources().getString(
				R.string.selectbar_text_format);
		for (int i = 0; i < split.length; i++) {
			// Integer.parseInt throws NumberFormatException for any token that is not a plain
			// integer, including empty tokens such as those from "5,,10".
			int idx = Integer.parseInt(split[i]);
			if (idx == value) {
				selectFlag = true;
				selectPosition = i;
			}
			String text = null;
			if (split[i].equals("-1")) {
				text = getResources().getString(R.string.selectbar_text_default);
			} else {
				text = String.format(rateFormat, split[i]);
			}
			SelectedOption op = new SelectedOption(i, idx, text);
			options.add(op);
		}
		// Example: opts "5,10,15" with value 12 adds option 12, sorts to 5,10,12,15 and selects
		// position 2. With value 0 nothing is inserted and 15 stays selected.
		if (!selectFlag) {
			if (value != 0) {
				String format = String.valueOf(value);
				SelectedOption op = new SelectedOption(0, value,
						String.format(rateFormat, format));
				options.add(op);
				Collections.sort(options, new Comparator<SelectedOption>() {

					@Override
					public int compare(SelectedOption lhs,
							SelectedOption rhs) {
						// Orders options ascending by value; equal values compare as 0.
						float v = lhs.value - rhs.value;
						if (v > 0.0f) {
							return 1;
						} else if (v < 0.0f) {
							return -1;
						} 
						return 0;
					}
				});
				// Renumbers every index after sorting so that index matches list position, which
				// the click listener relies on. It also finds the inserted value's new position.
				for (int i = 0; i < options.size(); i++) {
					SelectedOption sop = options.get(i);
					sop.index = i;
					if (sop.value == value) {
						selectPosition = i;
					}
				}
			}
		}
		setSelectedItems(options);
		setSelectedPostion(selectPosition);
	}
}
