/*
 * Callbacks LoginActivity invokes when a login attempt succeeds or fails.
 */
package com.brimemex.base.user;

public interface OnLoginListener {
	public void onSucLogin();
	public void onFailLogin();
	public void onCancelLogin();
}
