/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * just the members the app calls. Requests go out through OkHttp, replies are parsed by the set
 * GsonParserFactory and handed to the listener on the main thread.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.gsonparserfactory.GsonParserFactory;

public class AndroidNetworking {

    private static GsonParserFactory parserFactory = new GsonParserFactory(new com.google.gson.Gson());

    public static void setParserFactory(GsonParserFactory factory) {
        parserFactory = factory;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url, parserFactory);
    }
}
