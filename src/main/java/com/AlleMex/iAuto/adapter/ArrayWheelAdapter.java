/*
 * Feeds a WheelView from an array: the item count is the array length and each item's text is the
 * element's toString().
 */
package com.AlleMex.iAuto.adapter;

import com.AlleMex.iAuto.customcomponent.WheelAdapter;

/**
 * WheelAdapter over an array; each item is shown by its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	/**
	 * Width in characters; WheelView multiplies it by the width of "0" when it measures itself.
	 */
	private int maxLength;

	public ArrayWheelAdapter(T[] items, int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		// An index out of range gives null, and WheelView skips null text when drawing.
		return null;
	}

	@Override
	public int getMaximumLength() {
		return maxLength;
	}
}
