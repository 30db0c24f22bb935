/*
 * Adds a bearer-token Authorization header to each outgoing OkHttp request that has no "Name"
 * header, then passes the request down the chain.
 */
package com.elvinor.tawgeehadmin.connections;

import com.elvinor.tawgeehadmin.utils.Utils;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Singleton
public class MyServiceInterceptor implements Interceptor {

    @Inject
    public MyServiceInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // The token is read from the cache on every call, so a newly cached "UserToken" applies
        // from the next request on.
        String token = "Bearer " + Utils.getCachedString("UserToken", "");

        Request original = chain.request();

        // The builder starts from the original request, so its URL, body and existing headers are
        // kept.
        Request.Builder builder = original.newBuilder();

        // Requests marked with this header are sent without the bearer token
        if (original.header("Name") == null)
            builder.addHeader("Authorization", token);

        Request request = builder.build();

        return chain.proceed(request);
    }
}
