/*
 * Callback for dialog clicks, passing a single int argument named which.
 */
package com.quarinor.mobilecbb.update.sdk.listener;

public interface DialogClickListener {
	public void onClick(int which);
}
