/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient (gone from Android 35's framework):
 * the members the app calls, handing on to Apache httpclient 4.5.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

import java.io.IOException;

public final class AndroidHttpClient {
    private final DefaultHttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        // Unlike the platform class, which sets its own timeouts and turns redirects off, this
        // keeps DefaultHttpClient's defaults.
        delegate = new DefaultHttpClient();
        if (userAgent != null && userAgent.length() > 0) {
            delegate.getParams().setParameter("http.useragent", userAgent);
        }
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return delegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
