/*
 * Stand-in for Android-PickerView's IPickerViewData (not served here): an item that gives its own text.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
