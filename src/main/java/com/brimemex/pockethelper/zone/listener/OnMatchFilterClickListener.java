/*
 * Callback reporting a single chosen match filter value.
 */
package com.brimemex.pockethelper.zone.listener;

public interface OnMatchFilterClickListener {
    public void onMatchFilterClick(String filter_value);
}
