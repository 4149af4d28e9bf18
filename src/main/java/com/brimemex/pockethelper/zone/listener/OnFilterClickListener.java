/*
 * Callback for a chosen filter: its type, position and value.
 */
package com.brimemex.pockethelper.zone.listener;

public interface OnFilterClickListener {
	public void onFilterClick(String filter_key_type, int filter_key_position, String filter_value);
}
