/*
 * Callback that delivers an update check status code together with its UpdateInfo.
 */
package com.quarinor.mobilecbb.update.sdk.listener;

import com.quarinor.mobilecbb.update.sdk.UpdateInfo;

public interface UpdateListener {
	public void onUpdateResult(int updateStatus, UpdateInfo updateInfo);
}
