/* Part of the Fast Android Networking stand-in (see AndroidNetworking). */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.gsonparserfactory.GsonParserFactory;
import com.androidnetworking.interfaces.OkHttpResponseAndParsedRequestListener;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request: 2xx replies reach onResponse with the parsed body, other replies and failures
 * reach onError; both on the main thread.
 */
public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Request request;
    private final GsonParserFactory parser;

    ANRequest(Request request, GsonParserFactory parser) {
        this.request = request;
        this.parser = parser;
    }

    public <T> void getAsOkHttpResponseAndParsed(TypeToken<T> typeToken,
                                                 OkHttpResponseAndParsedRequestListener<T> listener) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> listener.onError(new ANError(null, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        T parsed = parser.fromJson(body, typeToken.getType());
                        mainThread.post(() -> listener.onResponse(response, parsed));
                    } else {
                        mainThread.post(() -> listener.onError(new ANError(body, null)));
                    }
                } catch (IOException | RuntimeException e) {
                    mainThread.post(() -> listener.onError(new ANError(null, e)));
                }
            }
        });
    }

    public static class PostRequestBuilder {

        private final String url;
        private final GsonParserFactory parser;
        private String body = "";
        private Object tag;

        public PostRequestBuilder(String url, GsonParserFactory parser) {
            this.url = url;
            this.parser = parser;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder addApplicationJsonBody(Object object) {
            body = parser.toJson(object);
            return this;
        }

        /**
         * The priority is ignored in this stub, unlike Fast Android Networking, which uses it to
         * order queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            Request request = new Request.Builder().url(url).tag(tag)
                    .post(RequestBody.create(JSON, body)).build();
            return new ANRequest(request, parser);
        }
    }
}
