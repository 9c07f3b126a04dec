// Stand-in for EasyHttp: builds a request from an api object, sends it through OkHttp and reports to the listener on the main thread.
package com.hjq.http.request;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.reflect.TypeToken;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyUtils;
import com.hjq.http.annotation.HttpHeader;
import com.hjq.http.annotation.HttpRename;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestCache;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.CacheMode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class HttpRequest<T extends HttpRequest<?>> {

    private final LifecycleOwner mLifecycleOwner;
    private IRequestApi mRequestApi;

    protected HttpRequest(LifecycleOwner owner) {
        mLifecycleOwner = owner;
    }

    public T api(IRequestApi api) {
        mRequestApi = api;
        return (T) this;
    }

    /** The OkHttp request for this url, with the api object's field parameters. */
    protected abstract Request.Builder createRequest(String url, Map<String, Object> params);

    /** What tells two requests of the same api apart in the reply cache. */
    protected abstract String getCacheKey(String url, Map<String, Object> params);

    /** Sends the request; the reply is parsed into the listener's type argument. */
    public void request(OnHttpListener<?> listener) {
        EasyConfig config = EasyConfig.getInstance();
        IRequestApi api = mRequestApi;
        Map<String, Object> params = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>(config.getHeaders());
        readFields(api, params, headers);
        String url = joinUrl(config.getServer(), api.getApi());
        Request.Builder builder = createRequest(url, params);
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            headerBuilder.add(header.getKey(), header.getValue());
        }
        Request request = builder.headers(headerBuilder.build()).build();
        Call call = config.getClient().newCall(request);
        String cacheKey = isCacheAfterFailure(api) ? getCacheKey(url, params) : null;
        new Dispatch(config.getHandler(), api, call, (OnHttpListener<Object>) listener,
                resolveType(listener.getClass()), cacheKey).start();
    }

    private static boolean isCacheAfterFailure(IRequestApi api) {
        return api instanceof IRequestCache
                && ((IRequestCache) api).getCacheMode() == CacheMode.USE_CACHE_AFTER_FAILURE;
    }

    private static String joinUrl(String server, String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (server.endsWith("/") && path.startsWith("/")) {
            return server + path.substring(1);
        }
        if (!server.endsWith("/") && !path.startsWith("/") && !path.isEmpty()) {
            return server + "/" + path;
        }
        return server + path;
    }

    /** Fields of the api object (and its superclasses): @HttpHeader ones are headers, the rest parameters; nulls are left out. */
    private static void readFields(Object api, Map<String, Object> params, Map<String, String> headers) {
        // This stub never checks EasyHttp's @HttpIgnore, so every non-null instance field goes
        // into the request. EasyHttp leaves out fields marked with it.
        for (Class<?> c = api.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(api);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null) {
                    continue;
                }
                HttpRename rename = field.getAnnotation(HttpRename.class);
                String name = rename != null ? rename.value() : field.getName();
                if (field.isAnnotationPresent(HttpHeader.class)) {
                    headers.put(name, String.valueOf(value));
                } else if (!params.containsKey(name)) {
                    params.put(name, value);
                }
            }
        }
    }

    /** The type argument the listener's class gives OnHttpListener (Object when it gives none). */
    static Type resolveType(Class<?> listenerClass) {
        Type type = findListenerType(listenerClass, new HashMap<>());
        return type == null || type instanceof TypeVariable ? Object.class : type;
    }

    private static Type findListenerType(Type type, Map<TypeVariable<?>, Type> bindings) {
        Class<?> raw;
        Map<TypeVariable<?>, Type> own = new HashMap<>();
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            raw = (Class<?>) parameterized.getRawType();
            Type[] args = parameterized.getActualTypeArguments();
            TypeVariable<?>[] vars = raw.getTypeParameters();
            for (int i = 0; i < vars.length && i < args.length; i++) {
                own.put(vars[i], substitute(args[i], bindings));
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else {
            return null;
        }
        if (raw == OnHttpListener.class) {
            return own.get(OnHttpListener.class.getTypeParameters()[0]);
        }
        Type superclass = raw.getGenericSuperclass();
        if (superclass != null) {
            Type found = findListenerType(superclass, own);
            if (found != null) {
                return found;
            }
        }
        for (Type superInterface : raw.getGenericInterfaces()) {
            Type found = findListenerType(superInterface, own);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Type substitute(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable && bindings.containsKey(type)) {
            return bindings.get(type);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Type[] args = parameterized.getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++) {
                args[i] = substitute(args[i], bindings);
                if (args[i] instanceof TypeVariable) {
                    args[i] = Object.class;
                }
            }
            return TypeToken.getParameterized(parameterized.getRawType(), args).getType();
        }
        return type;
    }

    /** One request on its way: callbacks go to the main thread and stop once the owner is destroyed. */
    private final class Dispatch implements Callback, LifecycleEventObserver {

        private final IRequestHandler mHandler;
        private final IRequestApi mApi;
        private final Call mCall;
        private final OnHttpListener<Object> mListener;
        private final Type mType;
        private final String mCacheKey;

        Dispatch(IRequestHandler handler, IRequestApi api, Call call, OnHttpListener<Object> listener,
                 Type type, String cacheKey) {
            mHandler = handler;
            mApi = api;
            mCall = call;
            mListener = listener;
            mType = type;
            mCacheKey = cacheKey;
        }

        void start() {
            EasyUtils.runOnMain(() -> {
                if (!isAlive()) {
                    return;
                }
                if (mLifecycleOwner != null) {
                    mLifecycleOwner.getLifecycle().addObserver(this);
                }
                mListener.onStart(mCall);
                mCall.enqueue(this);
            });
        }

        private boolean isAlive() {
            return mLifecycleOwner == null
                    || mLifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                mCall.cancel();
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            Object result;
            try (Response reply = response) {
                String body = reply.body() != null ? reply.body().string() : "";
                result = mHandler.requestSuccess(mApi, reply, body, mType);
                if (mCacheKey != null) {
                    mHandler.writeCache(mApi, mCacheKey, body);
                }
            } catch (Exception e) {
                fail(e);
                return;
            }
            finish(() -> mListener.onSucceed(result));
        }

        /**
         * This stub reports a failed call at once. EasyHttp can first retry it when its config
         * sets a retry count.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            fail(e);
        }

        private void fail(Exception e) {
            if (mCall.isCanceled()) {
                // Cancelled with its owner: nobody is listening any more.
                EasyUtils.runOnMain(() -> stop());
                return;
            }
            Exception failure = mHandler.requestFail(mApi, e);
            Object cached = mCacheKey == null ? null
                    : mHandler.readCache(mApi, mCacheKey, mType, ((IRequestCache) mApi).getCacheTime());
            if (cached != null) {
                finish(() -> mListener.onSucceed(cached));
            } else {
                finish(() -> mListener.onFail(failure));
            }
        }

        private void finish(Runnable outcome) {
            EasyUtils.runOnMain(() -> {
                stop();
                if (!isAlive()) {
                    return;
                }
                outcome.run();
                mListener.onEnd(mCall);
            });
        }

        private void stop() {
            if (mLifecycleOwner != null) {
                mLifecycleOwner.getLifecycle().removeObserver(this);
            }
        }
    }
}
