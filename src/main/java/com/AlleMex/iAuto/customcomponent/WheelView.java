/*
 * Draws up to seven rows around the selected item and turns vertical drags into item changes.
 * Touch moves add up in mOffset. Each time the offset passes half an item height, the current item
 * steps and the offset is reduced by whole item heights, so the drawn text follows the finger.
 * setCurrentItem is the one place that changes the selection and notifies the listeners, whether
 * the change comes from code or from a drag.
 */
package com.AlleMex.iAuto.customcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of text items: the current item in the middle with its neighbours above and below;
 * dragging moves it one item per item height.
 */
public class WheelView extends View {

	/**
	 * Five rows set the measured height. Drawing covers one extra row on each side, so rows
	 * sliding in during a drag are already painted.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mItemHeight;
	// 拖动中未满一项的偏移
	private float mOffset = 0;
	private float mLastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		// The row height is twice the 20sp text size; onMeasure and all of the drag maths depend
		// on it.
		mItemHeight = (int) (mPaint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Out-of-range indexes wrap when cyclic and are ignored otherwise; listeners hear only a real
	 * change.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			// Wraps into 0..count-1, negatives included: with 10 items, -3 gives (-3 + 10) % 10 =
			// 7 and 12 gives 2.
			index = (index % count + count) % count;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener l : mChangingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		if (mAdapter != null) {
			width += (int) (mAdapter.getMaximumLength() * mPaint.measureText("0"));
		}
		int height = getPaddingTop() + getPaddingBottom() + VISIBLE_ITEMS * mItemHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		// 当前项的选中框
		mPaint.setColor(0x40808080);
		canvas.drawRect(0, centerY - mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		// The ascent is negative, so subtracting half of descent plus ascent lowers the baseline
		// by half the text height and centres each row in its slot; mOffset shifts every row along
		// with the finger.
		float baseline = centerY + mOffset - (mPaint.descent() + mPaint.ascent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text != null) {
				mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text, getWidth() / 2, baseline + i * mItemHeight, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// 向下拖显示前一项，向上拖显示后一项
			int count = mAdapter.getItemsCount();
			// The offset is rounded to whole rows: with 80px rows, a 130px drag downward gives
			// round(1.625) = 2, so the wheel moves back two items.
			int target = mCurrentItem - Math.round(mOffset / mItemHeight);
			if (!mCyclic) {
				target = Math.max(0, Math.min(count - 1, target));
			}
			// Removes the rows just taken from the offset: the 130px drag above leaves 130 - 160 =
			// -30px, which keeps the text under the finger.
			mOffset -= (mCurrentItem - target) * mItemHeight;
			// At the first or last item, a non-cyclic wheel drops any drag past the end, so the
			// text cannot slide away from the selection box.
			if (!mCyclic && ((target == 0 && mOffset > 0) || (target == count - 1 && mOffset < 0))) {
				mOffset = 0;
			}
			setCurrentItem(target);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing clears the partial offset; the item chosen during the drag stays selected.
			mOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
