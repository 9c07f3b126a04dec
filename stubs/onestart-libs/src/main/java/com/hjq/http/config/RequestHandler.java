// Stand-in for EasyHttp: the reply handler used when none is set; Gson parsing and an in-memory cache of good replies.
package com.hjq.http.config;

import com.google.gson.Gson;
import com.hjq.http.exception.HttpException;
import com.hjq.http.exception.ResponseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

public class RequestHandler implements IRequestHandler {

    private final Gson mGson;
    private final Map<String, Object[]> mCache = new ConcurrentHashMap<>();

    public RequestHandler() {
        this(new Gson());
    }

    public RequestHandler(Gson gson) {
        mGson = gson;
    }

    @Override
    public Object requestSuccess(IRequestApi api, Response response, String body, Type type) throws Exception {
        if (!response.isSuccessful()) {
            throw new ResponseException("HTTP " + response.code() + " " + response.message(), response.code());
        }
        return parse(body, type);
    }

    /** Parses a reply body into type (String and Response-free types alike); an empty reply is a failure. */
    protected Object parse(String body, Type type) throws Exception {
        if (type == String.class) {
            return body;
        }
        Object result;
        try {
            result = mGson.fromJson(body, type);
        } catch (RuntimeException e) {
            throw new HttpException("bad reply: " + e.getMessage(), e);
        }
        if (result == null) {
            throw new HttpException("empty reply");
        }
        return result;
    }

    @Override
    public Exception requestFail(IRequestApi api, Exception e) {
        return e;
    }

    @Override
    public Object readCache(IRequestApi api, String key, Type type, long cacheTime) {
        Object[] entry = mCache.get(key);
        if (entry == null) {
            return null;
        }
        if (cacheTime > 0 && System.currentTimeMillis() - (Long) entry[0] > cacheTime) {
            return null;
        }
        try {
            return parse((String) entry[1], type);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean writeCache(IRequestApi api, String key, String body) {
        mCache.put(key, new Object[]{System.currentTimeMillis(), body});
        return true;
    }
}
