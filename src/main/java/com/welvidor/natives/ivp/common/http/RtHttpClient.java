/*
 * Offers two ways to drive network calls. The static singleton in instance is configured through
 * chained calls: create, setShowWaitDialog, setObservable, then execute. execute subscribes a
 * ResponseCallback to the stored Observable after handing it the saved Context and the wait-dialog
 * flag. Every chained call returns that same shared instance, so all callers share its observable
 * and flag. RequestBuilder is separate: it collects options, and build assembles a fresh OkHttp
 * client and Retrofit instance and returns an ApiService2 implementation.
 */
package com.welvidor.natives.ivp.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.welvidor.natives.ivp.common.util.Logger2;

import app.interceptor.CommonParamsInterceptor;
import app.interceptor.HeaderInterceptor;
import app.interceptor.LoggingInterceptor;
import app.interceptor.MockResponseInterceptor;
import app.interceptor.SessionInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

import callback.ResponseCallback;

import params.ApiRequestFactory;

import request.ApiService2;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RtHttpClient {
    public static final String TAG = "RtHttp";

    public static RtHttpClient instance = new RtHttpClient();

    private Observable observable;
    /**
     * Static and weakly held, so the singleton does not keep the Context alive; execute may
     * therefore hand the callback null once the Context has been collected.
     */
    private static WeakReference<Context> contextRef;
    private boolean showWaitDialog;

    public static RtHttpClient create(Context context) {
        contextRef = new WeakReference<>(context);
        // Reset on every create so a dialog setting from an earlier chain does not carry over to
        // the next request.
        instance.showWaitDialog = false;
        return instance;
    }

    public RtHttpClient setShowWaitDialog(boolean flag) {
        this.showWaitDialog = flag;
        return instance;
    }

    public RtHttpClient setObservable(Observable observable) {
        if (observable == null) {
            Logger2.debug(TAG, "setObservable RtHttp observalbe null");
            throw new NullPointerException("RtHttp null");
        }
        this.observable = observable;
        return instance;
    }

    public RtHttpClient addErrorCode(int code) {
        // Adds to a static list in ApiRequestFactory that every caller shares; nothing here clears
        // it.
        ApiRequestFactory.integerList.add(code);
        return instance;
    }

    public RtHttpClient execute(ResponseCallback callback) {
        // create must run first, because it is what sets contextRef.
        callback.setmCtx(contextRef.get());
        callback.setShowWaitDialog(this.showWaitDialog);

        if (observable == null) {
            Logger2.debug(TAG, "RtHttp observalbe null");
        }
        // Subscribing is what starts the request. The observable field is not cleared afterwards,
        // so a second execute without a new setObservable subscribes to the same Observable again.
        observable.subscribe(callback);
        return instance;
    }

    public static class RequestBuilder {
        private HashMap<String, String> params;
        private boolean retryEnabled;
        private String url;
        private boolean logEnabled;

        private Converter.Factory converterFactory;
        private Retrofit.Builder retrofitBuilder;
        private boolean interceptorEnabled;
        private OkHttpClient.Builder clientBuilder;

        public RequestBuilder setConverterFactory(Converter.Factory converterFactory) {
            this.converterFactory = converterFactory;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder enableInterceptor() {
            interceptorEnabled = true;
            return this;
        }

        public RequestBuilder enableLog() {
            logEnabled = true;
            return this;
        }

        public RequestBuilder setParams(HashMap params) {
            this.params = params;
            return this;
        }

        public RequestBuilder enableRetry() {
            retryEnabled = true;
            return this;
        }

        public ApiService2 build() {
            retrofitBuilder = new Retrofit.Builder();
            // Each build starts from new builders, so clients from earlier builds share no
            // interceptors or settings with this one.
            clientBuilder = new OkHttpClient().newBuilder();

            if (!TextUtils.isEmpty(url)) {
                retrofitBuilder.baseUrl(url);
            } else {
                // A null or empty url falls back to whatever base URL ApiRequestFactory reports at
                // build time.
                retrofitBuilder.baseUrl(ApiRequestFactory.currentBaseUrl());
            }

            // OkHttp runs application interceptors in the order they were added: session, then
            // common params, then headers, then logging and mock when logging is on.
            if (logEnabled) {
                clientBuilder.addInterceptor(new SessionInterceptor());
            }

            if (interceptorEnabled) {
                clientBuilder.addInterceptor(new CommonParamsInterceptor());
            }

            if (params != null) {
                clientBuilder.addInterceptor(new HeaderInterceptor(params));
            }

            if (Logger2.isLoggingEnabled()) {
                clientBuilder.addInterceptor(new LoggingInterceptor());
                clientBuilder.addInterceptor(new MockResponseInterceptor());
            }

            // Without a custom factory, Gson converts request and response bodies.
            if (converterFactory != null) {
                retrofitBuilder.addConverterFactory(converterFactory);
            } else {
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            }

            // The RxJava call adapter lets ApiService2 methods return rx Observables.
            retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(clientBuilder.build());

            return retrofitBuilder.build().create(ApiService2.class);
        }
    }

}
