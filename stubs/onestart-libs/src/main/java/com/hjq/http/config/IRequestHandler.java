// Stand-in for EasyHttp: turns replies into the callback's type, failures into exceptions, and keeps the reply cache.
package com.hjq.http.config;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {

    /**
     * Turns a reply into the type the callback asks for; throwing reports a failure instead.
     * The body has already been read into {@code body}.
     */
    Object requestSuccess(IRequestApi api, Response response, String body, Type type) throws Exception;

    /** Turns a failure (network error, bad reply, thrown by requestSuccess) into what onFail gets. */
    Exception requestFail(IRequestApi api, Exception e);

    /** The cached reply under key, parsed into type, or null when there is none (or it is older than cacheTime). */
    default Object readCache(IRequestApi api, String key, Type type, long cacheTime) {
        return null;
    }

    /** Keeps a good reply's body under key. */
    default boolean writeCache(IRequestApi api, String key, String body) {
        return false;
    }
}
