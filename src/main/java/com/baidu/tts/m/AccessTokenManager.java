/*
 * Fetches an OAuth client-credentials access token from the Baidu openapi token endpoint for an
 * API key and secret key, and caches it until a computed deadline. getInstance hands out one
 * shared instance, and setKeys must supply non-empty keys before getAccessToken returns anything.
 * When the cached token is empty or past its deadline, getAccessToken refreshes it under the
 * instance lock: requestAccessToken builds a client with createHttpClient, posts to the URL from
 * getTokenUrl, and passes a 200 body to parseAccessToken. Network, status and JSON failures are
 * swallowed and leave the token null.
 */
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

public class AccessTokenManager {
    /**
     * Created lazily by getInstance and never replaced, so the context of the first caller is the
     * one kept.
     */
    private static AccessTokenManager instance;
    // client id and client secret
    private String apiKey;
    private String secretKey;
    private Context context;
    // cached access token and its expiry on the System.nanoTime() clock
    private String accessToken;
    /**
     * Zero after clearAccessToken. It is compared with >= against System.nanoTime() in
     * getAccessToken.
     */
    private long expiresAt;

    /**
     * Synchronized so two threads racing on first use cannot each build an instance. Once it
     * exists, the context argument is ignored.
     */
    public static synchronized AccessTokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccessTokenManager(context);
        }
        return instance;
    }

    private AccessTokenManager(Context context) {
        // Keeps the application context rather than the caller's, because the singleton outlives
        // any one Activity.
        this.context = context.getApplicationContext();
    }

    public final void setKeys(String apiKey, String secretKey) {
        // TextUtils.equals treats two nulls as equal. Passing the same pair again keeps the cached
        // token, while changing either key drops a token issued for the old pair.
        if (!TextUtils.equals(apiKey, this.apiKey) || !TextUtils.equals(secretKey, this.secretKey)) {
            clearAccessToken();
        }
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public String getAccessToken() {
        // With either key null or empty, returns null without touching the cache or the network.
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey))
            return null;
        // Concurrent callers serialize here, so only one refresh runs at a time, and a second
        // caller finds the token the first one fetched.
        synchronized (this) {
            if (TextUtils.isEmpty(accessToken) || System.nanoTime() >= expiresAt) {
                requestAccessToken(apiKey, secretKey);
            }
        }
        // Null when the refresh failed at any step.
        return accessToken;
    }

    /**
     * Clearing the token alone forces a refresh, because getAccessToken refreshes on an empty
     * token whatever the deadline.
     */
    public void clearAccessToken() {
        accessToken = null;
        expiresAt = 0L;
    }

    /**
     * The keys travel in the query string of a POST with no body. Any status other than 200 leaves
     * the cleared state in place, as does a protocol or I/O exception.
     */
    private void requestAccessToken(String apiKey, String secretKey) {
        // An expired token is dropped, so a failed refresh returns no token.
        clearAccessToken();
        HttpClient httpClient = createHttpClient();
        String tokenUrl = getTokenUrl(apiKey, secretKey);
        HttpPost httpPost = new HttpPost(tokenUrl);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            // The body is read before the status is checked, so the entity is consumed on every
            // response.
            String loginResult = EntityUtils.toString(response.getEntity());
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                parseAccessToken(loginResult);
                return;
            }
        }
        catch (ClientProtocolException ex) {
        }
        catch (IOException ex) {
        }

    }

    /**
     * Each key is read only if present. A reply without expires_in leaves expiresAt at 0, and a
     * JSON error leaves whatever fields were already set.
     */
    private void parseAccessToken(String json) {
        try {
            JSONObject resultObject = new JSONObject(json);
            if (resultObject.has("access_token")) {
                accessToken = resultObject.getString("access_token");
            }
            if (resultObject.has("expires_in")) {
                int expireTime = resultObject.getInt("expires_in");
                // The deadline counts from parse time, not from when the request was sent.
                long timeOffset = System.nanoTime();

                // 设置过期时间,保守设置
                if (expireTime > 24 * 3600)
                    expireTime = 24 * 3600;
                // The long literal keeps the product in long range. For example, expires_in
                // 2592000 is capped to 86400, giving now + 86400 × 1000000000 = now + 8.64e13 ns,
                // which would overflow an int.
                expiresAt = timeOffset + expireTime * 1000000000L;
            }
        }
        catch (JSONException ex) {
        }
    }

    /**
     * Produces the endpoint followed by grant_type=client_credentials&client_id=…&client_secret=…,
     * with each value URL-encoded as UTF-8.
     */
    private String getTokenUrl(String apiKey, String secretKey) {
        List<NameValuePair> parameters = new LinkedList<NameValuePair>();
        parameters.add(new BasicNameValuePair("grant_type", "client_credentials"));
        parameters.add(new BasicNameValuePair("client_id", apiKey));
        parameters.add(new BasicNameValuePair("client_secret", secretKey));

        String url = "https://openapi.baidu.com/oauth/2.0/token?"
                + URLEncodedUtils.format(parameters, "utf-8");
        return url;
    }

    /**
     * Each call builds a new client and connection manager. HTTPS sockets come from
     * SystemSSLSocketFactory with strict hostname checks, the system proxy is used if one is set,
     * and connect and read timeouts are 30 s. Any exception falls back to a plain
     * DefaultHttpClient without these settings.
     */
    private HttpClient createHttpClient() {
        HttpClient httpclient;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty keystore, which the SSLSocketFactory
            // constructor needs before it will accept it.
            trustStore.load(null, null);

            SSLSocketFactory sf = new SystemSSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();

            ConnectManager cm = new ConnectManager(context);
            String proxyHost = cm.getProxy();
            String proxyPort = cm.getProxyPort();
            if (!TextUtils.isEmpty(proxyHost)) {
                // A non-numeric proxy port throws NumberFormatException here, which the catch
                // below turns into the default client.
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

    /**
     * Overrides both socket factories so that TLS sockets come from its own context, initialised
     * with the platform's default trust managers rather than the empty keystore given to super.
     */
    private class SystemSSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SystemSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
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
            sslContext.init(null, trustManagers, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, such as a tunnel through a proxy.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket, which the connection manager connects later.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
