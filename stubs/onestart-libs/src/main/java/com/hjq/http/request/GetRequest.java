// Stand-in for EasyHttp: a GET request; the api object's fields go into the query.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class GetRequest extends HttpRequest<GetRequest> {

    public GetRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected Request.Builder createRequest(String url, Map<String, Object> params) {
        return new Request.Builder().url(withQuery(url, params)).get();
    }

    @Override
    protected String getCacheKey(String url, Map<String, Object> params) {
        return "GET " + withQuery(url, params);
    }

    private static HttpUrl withQuery(String url, Map<String, Object> params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build();
    }
}
