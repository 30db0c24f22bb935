/*
 * Keeps one ServiceAPI for the current base address and turns failed requests into user messages.
 * BASE_URL is read once, when the class is first used. getServiceAPI compares BASE_URL with the
 * address its cached service was built for, under the class lock. checkFailureType maps a thrown
 * failure to a toast, and errorMessage reads the server's text from an error body.
 */
package com.elvinor.tawgeehadmin.connections;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvinor.tawgeehadmin.R;
import com.elvinor.tawgeehadmin.Tawjeeh;
import com.elvinor.tawgeehadmin.model.DefaultResponse;
import com.elvinor.tawgeehadmin.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the REST API. BASE_URL starts from the cached "Url" and is replaced by
 * the server's baseUrl at login; the ServiceAPI is built again when it changes.
 */
public class RetrofitClientInstance {

    public static String BASE_URL =
            Utils.getCachedString(Tawjeeh.getApp(), "Url", "https://service.example/coreapi") + "/";

    /**
     * serviceAPI is the last built service, and serviceUrl is the BASE_URL it was built with;
     * together they decide when to rebuild.
     */
    private static ServiceAPI serviceAPI;
    private static String serviceUrl;

    public static synchronized ServiceAPI getServiceAPI() {
        // Example: login assigns a new BASE_URL, this comparison fails, and a new client is built.
        // Callers still holding the old ServiceAPI keep sending to the old address.
        if (serviceAPI == null || !BASE_URL.equals(serviceUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(MyServiceInterceptor_Factory.create().get())
                    .build();
            Handler mainThread = new Handler(Looper.getMainLooper());
            // Lenient Gson accepts JSON that strict parsing rejects. Posting to the main looper
            // lets callbacks touch views directly.
            serviceAPI = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                    // Replies are handed to the callbacks on the main thread, as on a device.
                    .callbackExecutor(mainThread::post)
                    .build()
                    .create(ServiceAPI.class);
            // Recorded only after build succeeds. If baseUrl throws for a malformed address, the
            // old pair stays and the next call tries again.
            serviceUrl = BASE_URL;
        }
        return serviceAPI;
    }

    /**
     * Tells the user, by a toast, why a request failed.
     */
    public static void checkFailureType(Throwable t, Context context) {
        Utils.logE("Request failed: " + t);
        int message;
        // The order matters: SocketTimeoutException, UnknownHostException and ConnectException are
        // all IOExceptions, so they must be tested before the general IOException branch.
        // JsonParseException is not an IOException. Any other throwable falls to the
        // unexpected-reply text.
        if (t instanceof SocketTimeoutException) message = R.string.connectionTimeout;
        else if (t instanceof UnknownHostException || t instanceof ConnectException) message = R.string.noConnection;
        else if (t instanceof JsonParseException) message = R.string.unexpectedReply;
        else if (t instanceof IOException) message = R.string.connectionProblemTryAgain;
        else message = R.string.unexpectedReply;
        // Type 3 marks the toast as an error.
        Utils.showShortToast(context, context.getString(message), 3);
    }

    /**
     * The server's message in an error reply, whose body is a DefaultResponse; a body that is
     * missing, is no DefaultResponse or holds no message gives the unexpected-reply text.
     */
    public static String errorMessage(String errorBody, Context context) {
        try {
            // Gson returns null for a null or empty body. Malformed JSON, or JSON that is not an
            // object, throws a JsonParseException subclass, which is caught.
            DefaultResponse error = new Gson().fromJson(errorBody, DefaultResponse.class);
            if (error != null && error.getMessage() != null) return error.getMessage();
        } catch (JsonParseException ignored) {
        }
        return context.getString(R.string.unexpectedReply);
    }
}
