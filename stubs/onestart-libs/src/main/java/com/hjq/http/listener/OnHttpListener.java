// Stand-in for EasyHttp: request callbacks, all on the main thread (onStart, then onSucceed or onFail, then onEnd).
package com.hjq.http.listener;

import okhttp3.Call;

public interface OnHttpListener<T> {

    default void onStart(Call call) {
    }

    void onSucceed(T result);

    default void onFail(Exception e) {
    }

    default void onEnd(Call call) {
    }
}
