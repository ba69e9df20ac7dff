/*
 * Downloads a URL on a background thread into header.jpg under a per-user folder of the cache
 * image path, reporting through DwnCb from the worker thread. After a 200 or 206 status it
 * replaces any old file and preallocates the reported length. It then calls onDownloading(0,
 * size), onStart, onDownloading per chunk and onSuccess; protocol or I/O errors call onFailed. Any
 * other status returns with no callback at all.
 */
package com.quarinor.mobilecbb.sport.net;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.quarinor.mobilecbb.sport.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**

 * @ClassName: HttpDwnHandler 
 * @Description: http download file
 */
public class HttpDwnHandler extends AsyncTask<Void, Object, Void> {
    public static final String TAG = "Sport:HttpDwnHandler";
	private String mDownloadUrl;
	private String mUserId;
	private DwnCb callback;
	  // 头像下载路径
    public static final String UPDATE_PATH = FileUtils.getSDPath() + "/QuariNorSport/cache/image/";
	/**
	 * dwnCb must not be null; every callback is invoked without a check.
	 */
	public HttpDwnHandler(String url , String userId, DwnCb dwnCb) {
		callback = dwnCb;
		this.mDownloadUrl = url;
		this.mUserId = userId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		AndroidHttpClient httpClient = null;
		String headerImagePath = null;
		try {
			httpClient = AndroidHttpClient.newInstance("");
			HttpParams http_params = httpClient.getParams();
			// 设置连接超时,单位ms
			http_params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			HttpGet httpGet = new HttpGet(mDownloadUrl);
			
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			if ((statusCode != HttpStatus.SC_OK) && (statusCode != HttpStatus.SC_PARTIAL_CONTENT))
				return null;
			
			// -1 when the reply gives no length (chunked).
			long content_size = httpResponse.getEntity().getContentLength();
			
			File file = new File(UPDATE_PATH + mUserId +"/");
            if (!file.exists()) {
                file.mkdirs(); // 创建文件夹
            }
			headerImagePath =UPDATE_PATH + mUserId +"/"+ "header.jpg";
			file = new File(headerImagePath);
			
			// A new empty file matters when the length is unknown: then no setLength runs, and no
			// tail of an older, larger image is left.
			if (file.exists()) { // 用户已经下载了该文件，则删除，重新下载
				file.delete();// 删除已有文件
			}
			
			file.createNewFile(); // 创建新文件
			
			// 预分配文件所占的磁盘空间,用于判断磁盘空间是否已满; randomAccessNewFile初始化时,指针指向文件开头
			RandomAccessFile randomAccessNewFile = new RandomAccessFile(file, "rwd");
			// 使用长整形操作能获得大于4GB的文件大小
			try {
				if (content_size > 0) {
					randomAccessNewFile.setLength(content_size);
				}
			} finally {
				randomAccessNewFile.close();
			}
			// content_size may be -1 here and in later progress calls, so receivers must allow an
			// unknown total.
			callback.onDownloading(0, content_size);	
			// 先预分配文件大小；然后，再从文件开头写入下载的数据
			RandomAccessFile outputStream = new RandomAccessFile(headerImagePath, "rwd"); 
			InputStream inputStream = httpResponse.getEntity().getContent();
			
			final int buffer_size = 1024 * 4;
			byte[] buffer = new byte[buffer_size];
			int length = -1;
			long curr_pos = 0;
			// onStart comes after the first onDownloading(0, size).
			callback.onStart();
			try {
				while ((length = inputStream.read(buffer)) != -1 ) {
					curr_pos += length; // 下载过的数据
					outputStream.write(buffer, 0, length);

					callback.onDownloading(curr_pos, content_size);
				}

				// onSuccess runs before outputStream is closed in the finally block.
				callback.onSuccess();
			} finally {
				outputStream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			callback.onFailed();
			Log.d(TAG,e.toString());
		} catch (IOException e) {
            Log.d("gchk",e.toString());
            e.printStackTrace();
            callback.onFailed();
        } finally {
			Log.d(TAG, "finally");
			// Closes the client on every path, including the early return for a bad status.
			if(httpClient != null){
				httpClient.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Empty, as is onCancelled below, so cancelling the task produces no callback.
	 */
	@Override
	protected void onPostExecute(Void result) {
		
	}
	
	@Override
	protected void onCancelled(){

	}


}
