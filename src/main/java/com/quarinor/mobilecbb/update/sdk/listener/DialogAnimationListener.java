/*
 * Callback with no arguments that signals a dialog animation has ended.
 */
package com.quarinor.mobilecbb.update.sdk.listener;

public interface DialogAnimationListener {
	public void onAnimationEnd();
}
