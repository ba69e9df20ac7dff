/*
 * Posts one form field, body, holding the given string to a URL on a background thread and hands
 * the reply bytes to an IHttpCallBack. onStart runs before the request and onLoad reports progress
 * from the worker thread while reading. Then onPostExecute calls onSuccess with the bytes, or
 * onFailure when none were read; cancelling calls onCancel instead. Any non-200 status, missing
 * length or exception ends as onFailure.
 */
package com.quarinor.mobilecbb.sport.net;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/**
 * @ClassName: HttpAyncTask 
 * @Description: http异步处理类
 */
public class HttpAyncTask extends AsyncTask<Object, Object, byte[]> {

	
	/**
	 * May be null; every use checks it, and onCancelled clears it so no later callback fires.
	 */
	private IHttpCallBack requestCallBack;
	private String data;
	private String url;

	public HttpAyncTask(String uri, String data,IHttpCallBack urlcallBack) {
		this.requestCallBack = urlcallBack;
		this.url=uri;
		this.data=data;
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (requestCallBack != null)
			requestCallBack.onStart();
	}

	@Override
	protected byte[] doInBackground(Object... params) {
		InputStream in = null;
		// This local shadows the data field; the request body uses this.data.
		byte[] data = null;
		HttpClient hc = null;
		try {
			// 封装请求参数
			List<NameValuePair> params_body = new ArrayList<NameValuePair>();
			params_body.add(new BasicNameValuePair("body", this.data));// 这个map就是请求参数了
			// 生成httpClient对象并设置参数
			hc = new DefaultHttpClient();
			// Both the connect and the read timeouts are 15 seconds.
			hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			// 用httppost方式请求数据
			HttpPost request = new HttpPost(url);
			// 设置请求的编码集，只需要把请求参数写在里面就可以了。
			request.setEntity(new UrlEncodedFormEntity(params_body, HTTP.UTF_8));
			HttpResponse response = hc.execute(request);// 请求执行
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();// 得到返回的服务器响应
				// The length is -1 when the reply gives none, as with chunked bodies, so such a
				// reply or an empty one returns null even with status 200. The finally block still
				// runs first.
				int total=(int) entity.getContentLength();// 获取内容的长度
				if(total <= 0){
					return data;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(total, 8192));
				int current = 0;//已拷贝的数据长度
                in = new BufferedInputStream(entity.getContent());
                byte[] temp = new byte[1024];
                int l=0;
                // Reads no more than total bytes: for total 2500 the reads are 1024, 1024 and 452,
                // with onLoad(1024, 2500), (2048, 2500) and (2500, 2500). A stream that ends early
                // yields a shorter array.
                while (current < total
                        && (l=in.read(temp, 0, Math.min(temp.length, total - current))) != -1) {
                    out.write(temp, 0, l);
                    current+=l;
                    if (this.requestCallBack != null) {
                        this.requestCallBack.onLoad(current, total);
                    }
                }
                data = out.toByteArray();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			// Any failure here leaves data null, so onPostExecute reports onFailure.
			e.printStackTrace();
		} finally {
			// Runs on every path. A close failure is reported through onFailure on the worker
			// thread. The client's connections are released with it.
			closeQuietly(in);
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		}

		return data;
	}

	private void closeQuietly(InputStream bis) {
		if (bis != null) {
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
				// The bytes already read are still returned, so onSuccess can follow this call.
				if (requestCallBack != null)
					requestCallBack.onFailure(e.getMessage());
			}
		}
	}
    @Override
    protected void onPostExecute(byte[] data) {
        // Runs on the UI thread; after cancel, AsyncTask skips it and calls onCancelled instead.
        if(requestCallBack!=null&&data==null){
            
            requestCallBack.onFailure("HttpUtils cause error ,please check");            
        }else if(requestCallBack!=null){
        	requestCallBack.onSuccess(data);        	
        }
        super.onPostExecute(data);
    }
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (requestCallBack != null) {
			requestCallBack.onCancel();
			requestCallBack = null;
		}
	}

	/**
	 * 手动关闭线程
	 */
	public void cancelTask() {
		// Interrupts the worker thread if it is running.
		cancel(true);
	}

}
