// Stand-in for EasyHttp's configuration: the OkHttp client, the server, the reply handler and common headers.
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.RequestHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public final class EasyConfig {

    private static volatile EasyConfig sConfig;

    public static EasyConfig getInstance() {
        if (sConfig == null) {
            throw new IllegalStateException("EasyConfig.with(client)...into() has not been called");
        }
        return sConfig;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    private final OkHttpClient mClient;
    private String mServer;
    private IRequestHandler mHandler = new RequestHandler();
    private final Map<String, String> mHeaders = new ConcurrentHashMap<>();

    private EasyConfig(OkHttpClient client) {
        mClient = client;
    }

    public EasyConfig setServer(String server) {
        mServer = server;
        return this;
    }

    public EasyConfig setHandler(IRequestHandler handler) {
        mHandler = handler;
        return this;
    }

    public EasyConfig addHeader(String key, String value) {
        if (key != null && value != null) {
            mHeaders.put(key, value);
        }
        return this;
    }

    public EasyConfig removeHeader(String key) {
        if (key != null) {
            mHeaders.remove(key);
        }
        return this;
    }

    /** Makes this the configuration every request uses. */
    public void into() {
        // EasyHttp's into() also refuses a missing client or handler. This stub checks only the
        // server, and a handler is always present unless setHandler(null) was called.
        if (mServer == null) {
            throw new IllegalArgumentException("no server set");
        }
        sConfig = this;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public String getServer() {
        return mServer;
    }

    public IRequestHandler getHandler() {
        return mHandler;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
