package com.quarinor.mobilecbb.sport.net;

/**
 * @ClassName: DwnCb 
 * @Description: download image,video,apk callback
 */
public abstract class DwnCb {
	public abstract void onSuccess() ;
	public abstract void onFailed()  ;
	public abstract void onStart() ;
	/**
	 * total_size is the Content-Length; curr_size counts bytes written so far.
	 */
	public abstract void onDownloading(long curr_size, long total_size);
}
