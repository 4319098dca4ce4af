/*
 * One picker entry whose displayed text is just the name set on it; until setName runs,
 * getPickerViewText returns null.
 */
package com.welvitro.myutils;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 配送日期选择器的条目
 */
public class JsonBeanDeliveryDate implements IPickerViewData {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
