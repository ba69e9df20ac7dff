/*
 * Download callbacks for start, integer progress, end with file path and delta flag, and failure
 * code.
 */
package com.quarinor.mobilecbb.update.sdk.listener;

public interface DownloadListener {
	public void onStart();
	public void onProcess(int process);
	public void onEnd(String filePath, boolean isDelta);
	public void onFailed(int error);
}
