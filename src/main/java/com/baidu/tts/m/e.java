package com.baidu.tts.m;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class e {
    private static e a;
    // client id and client secret
    private String e;
    private String f;
    private Context b;
    // cached access token and its expiry on the System.nanoTime() clock
    private String c;
    private long d;

    public static synchronized e a(Context context) {
        if (a == null) {
            a = new e(context);
        }
        return a;
    }

    private e(Context context) {
        b = context.getApplicationContext();
    }

    public final void a(String apiKey, String secretKey) {
        if (!TextUtils.equals(apiKey, this.e) || !TextUtils.equals(secretKey, this.f)) {
            b();
        }
        this.e = apiKey;
        this.f = secretKey;
    }

    public String a() {
        if (TextUtils.isEmpty(e) || TextUtils.isEmpty(f))
            return null;
        synchronized (this) {
            if (TextUtils.isEmpty(c) || System.nanoTime() >= d) {
                b(e, f);
            }
        }
        return c;
    }

    public void b() {
        c = null;
        d = 0L;
    }

    private void b(String apiKey, String secretKey) {
        // An expired token is dropped, so a failed refresh returns no token.
        b();
        HttpClient httpClient = c();
        String tokenUrl = c(apiKey, secretKey);
        HttpPost httpPost = new HttpPost(tokenUrl);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            String loginResult = EntityUtils.toString(response.getEntity());
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                a(loginResult);
                return;
            }
        }
        catch (ClientProtocolException ex) {
        }
        catch (IOException ex) {
        }

    }

    private void a(String json) {
        try {
            JSONObject resultObject = new JSONObject(json);
            if (resultObject.has("access_token")) {
                c = resultObject.getString("access_token");
            }
            if (resultObject.has("expires_in")) {
                int expireTime = resultObject.getInt("expires_in");
                long timeOffset = System.nanoTime();

                // 设置过期时间,保守设置
                if (expireTime > 24 * 3600)
                    expireTime = 24 * 3600;
                d = timeOffset + expireTime * 1000000000L;
            }
        }
        catch (JSONException ex) {
        }
    }

    private String c(String apiKey, String secretKey) {
        List<NameValuePair> parameters = new LinkedList<NameValuePair>();
        parameters.add(new BasicNameValuePair("grant_type", "client_credentials"));
        parameters.add(new BasicNameValuePair("client_id", apiKey));
        parameters.add(new BasicNameValuePair("client_secret", secretKey));

        String url = "https://openapi.baidu.com/oauth/2.0/token?"
                + URLEncodedUtils.format(parameters, "utf-8");
        return url;
    }

    private HttpClient c() {
        HttpClient httpclient;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new a(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();

            ConnectManager cm = new ConnectManager(b);
            String proxyHost = cm.getProxy();
            String proxyPort = cm.getProxyPort();
            if (!TextUtils.isEmpty(proxyHost)) {
                HttpHost proxy = new HttpHost(proxyHost, Integer.valueOf(proxyPort).intValue());
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            httpclient = new DefaultHttpClient(ccm, params);
        }
        catch (Exception ex) {
            httpclient = new DefaultHttpClient();
        }
        return httpclient;
    }

    private class a extends SSLSocketFactory {
        SSLContext a = SSLContext.getInstance("TLS");

        public a(KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
            // The system's trusted certificates.
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            if (trustManagers.length == 0) {
                trustManagers = new TrustManager[] {
                    new TrustManager()
                    {}
                };
            }
            a.init(null, trustManagers, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            return a.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return a.getSocketFactory().createSocket();
        }
    }
}
