/*
 * Callback that receives the position of a clicked item.
 */
package com.welvitro.devexpress.convenientbanner.listener;

public interface OnItemClickListener {
	void onItemClick(int position);
}
