// Stand-in for EasyHttp: a POST request; a JSON body given with json(), else the api object's fields as a form.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class PostRequest extends HttpRequest<PostRequest> {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private String mJson;

    public PostRequest(LifecycleOwner owner) {
        super(owner);
    }

    public PostRequest json(String json) {
        mJson = json;
        return this;
    }

    /**
     * A File field becomes its String.valueOf text in this stub's form body. EasyHttp sends such
     * fields as a multipart upload.
     */
    @Override
    protected Request.Builder createRequest(String url, Map<String, Object> params) {
        RequestBody body;
        if (mJson != null) {
            body = RequestBody.create(mJson, JSON);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
            body = form.build();
        }
        return new Request.Builder().url(url).post(body);
    }

    @Override
    protected String getCacheKey(String url, Map<String, Object> params) {
        return "POST " + url + " " + (mJson != null ? mJson : params.toString());
    }
}
