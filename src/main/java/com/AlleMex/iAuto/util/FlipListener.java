/*
 * Turns horizontal flings into left or right callbacks, judging only from the x positions where
 * the gesture started and ended.
 */
package com.AlleMex.iAuto.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlipListener extends GestureDetector.SimpleOnGestureListener {
	onFlingListener mListener;

	public interface onFlingListener {
		public void flingLeft();

		public void flingRight();
	}

	public FlipListener(onFlingListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		super.onDown(e);
		// Consuming the down event lets GestureDetector go on to report the fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 根据移动判断效果,然后调用之前定义的方法。
		if (e1.getX() > e2.getX()) {
			mListener.flingRight();
		} else if (e1.getX() < e2.getX()) {
			mListener.flingLeft();
		} else {
			return false;
		}
		return true;
	}
}
