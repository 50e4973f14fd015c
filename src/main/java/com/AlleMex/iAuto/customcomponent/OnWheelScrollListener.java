package com.AlleMex.iAuto.customcomponent;

/**
 * Wheel scrolled listener interface.
 * <p>
 * Its methods are called whenever the wheel begins scrolling and
 * when it finishes
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method called before scrolling
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method called after scrolling
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
