// Stand-in for EasyHttp: how a request uses the reply cache.
package com.hjq.http.model;

public enum CacheMode {
    /** No cache. */
    DEFAULT,
    /** Every good reply is kept; when the request fails, the last good reply answers instead. */
    USE_CACHE_AFTER_FAILURE
}
