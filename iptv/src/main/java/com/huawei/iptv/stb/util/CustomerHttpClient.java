/*
 * Lazily builds one Apache HttpClient over a thread-safe pooled connection manager and returns
 * that same instance to every caller, so all threads share pooled connections. Only plain http on
 * port 80 is registered, and all requests use HTTP/1.1 with a UTF-8 content charset.
 */
package com.huawei.iptv.stb.util;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * One HTTP client shared by all requests, over a thread-safe connection pool.
 */
@SuppressWarnings("deprecation")
public final class CustomerHttpClient {

    /**
     * Milliseconds to wait for a free pooled connection before the request fails.
     */
    private static final int CONNECTION_POOL_TIMEOUT = 1000;

    /**
     * Milliseconds allowed for establishing the TCP connection.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Milliseconds a socket read may block waiting for data.
     */
    private static final int SO_TIMEOUT = 10000;

    private static CustomerHttpClient instance;

    private final HttpClient httpClient;

    private CustomerHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        ConnManagerParams.setTimeout(params, CONNECTION_POOL_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

        SchemeRegistry schReg = new SchemeRegistry();
        // Only http is registered, so a request to an https URL finds no scheme and fails.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // A thread-safe manager lets concurrent requests share this single client, which the
        // default single-connection manager would not.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        httpClient = new DefaultHttpClient(conMgr, params);
    }

    /**
     * Synchronized so that two first callers racing here cannot each build a client and its pool.
     */
    public static synchronized CustomerHttpClient getInstance() {
        if (instance == null) {
            instance = new CustomerHttpClient();
        }
        return instance;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }
}
