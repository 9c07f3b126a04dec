// Stand-in for EasyHttp: sees each request's parameters and headers, then its OkHttp request, before it is sent.
package com.hjq.http.config;

import java.util.Map;

import okhttp3.Request;

public interface IRequestInterceptor {

    /** Parameters are those taken from the api object's fields (not a JSON body given with json()). */
    default void interceptArguments(IRequestApi api, Map<String, Object> params, Map<String, String> headers) {
    }

    default Request interceptRequest(IRequestApi api, Request request) {
        return request;
    }
}
