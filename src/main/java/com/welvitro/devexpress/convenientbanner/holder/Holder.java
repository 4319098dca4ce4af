/*
 * Builds an item view from a context, then fills it with data for a position.
 */
package com.welvitro.devexpress.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * UI数据显示接口
 */

public interface Holder<T> {
	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
