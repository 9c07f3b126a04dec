// Stand-in for EasyHttp: a request api object whose good replies are cached.
package com.hjq.http.config;

import com.hjq.http.model.CacheMode;

public interface IRequestCache {
    CacheMode getCacheMode();

    /** How long a cached reply stays usable, in milliseconds; 0 or less keeps it without limit. */
    long getCacheTime();
}
