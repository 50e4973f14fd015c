/*
 * Tests WheelView on four minute labels. It feeds the wheel synthetic down, move and up touch
 * events and also sets items directly, recording every change as old>new through a changing
 * listener. This checks wrap-around on a cyclic wheel and clamping on a plain one.
 */
package com.AlleMex.iAuto.customcomponent;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.AlleMex.iAuto.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty list.
	 */
	private final List<String> mChanges = new ArrayList<String>();

	private WheelView wheel(boolean cyclic) {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "00", "15", "30", "45" }, 2));
		wheel.setCyclic(cyclic);
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				mChanges.add(oldValue + ">" + newValue);
			}
		});
		return wheel;
	}

	/** Drags the wheel by so many item heights (positive: downwards, to earlier items). */
	private static void drag(WheelView wheel, float items) {
		// The item height is twice the text size (20sp).
		float step = items * 2 * wheel.getResources().getDisplayMetrics().scaledDensity * 20;
		long t = SystemClock.uptimeMillis();
		// At scaledDensity 1 one item is 2 × 20 = 40 px, so drag(wheel, 1) moves the finger from y
		// 300 to 340; x and the down time stay the same across all three events.
		wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 + step, 0));
		wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300 + step, 0));
	}

	@Test
	public void cyclicWheelWrapsBothWaysAndTellsListeners() {
		WheelView wheel = wheel(true);
		// One item down from 0 wraps to the last item, 3; then two items up from 3 wraps to 1.
		drag(wheel, 1);
		assertEquals(3, wheel.getCurrentItem());
		drag(wheel, -2);
		assertEquals(1, wheel.getCurrentItem());
		// -1 wraps to 3, and setting 3 again adds no change entry, as the list below shows.
		wheel.setCurrentItem(-1);
		assertEquals(3, wheel.getCurrentItem());
		wheel.setCurrentItem(3);
		assertEquals("[0>3, 3>1, 1>3]", mChanges.toString());
	}

	@Test
	public void plainWheelStopsAtItsEnds() {
		WheelView wheel = wheel(false);
		// Dragging down from item 0 of a plain wheel gets nowhere and records nothing.
		drag(wheel, 1);
		// 4 is past the end, so the item stays 0.
		wheel.setCurrentItem(4);
		assertEquals(0, wheel.getCurrentItem());
		// Five items up stops at the last item, 3, which gives the only change, 0>3.
		drag(wheel, -5);
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("[0>3]", mChanges.toString());
	}
}
