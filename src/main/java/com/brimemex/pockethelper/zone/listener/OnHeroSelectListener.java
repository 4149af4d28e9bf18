/*
 * Callback reporting the position of a selected hero.
 */
package com.brimemex.pockethelper.zone.listener;

public interface OnHeroSelectListener {
    public void OnHeroSelect(int position);
}
