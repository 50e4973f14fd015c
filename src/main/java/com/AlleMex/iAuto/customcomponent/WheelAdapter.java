package com.AlleMex.iAuto.customcomponent;

/**
 * Wheel View adapter interface.
 * <p>The {@code WheelAdapter} interface is intended for wheel views where item values in range 
 * {@code 0 - itemCount} should be represented as strings.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a string for an item
     * @param index the item index
     * @return the printable string identified by the index argument
     */
    String getItem(int index);


    /**
     * Gets maximum length of the adapter item.
     * @return the maximum length of wheel items
     */
    int getMaximumLength();

}
