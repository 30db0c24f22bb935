/* Part of the Fast Android Networking stand-in (see AndroidNetworking). */
package com.androidnetworking.gsonparserfactory;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns request objects into JSON and reply bodies into objects with the given Gson.
 */
public class GsonParserFactory {

    private final Gson gson;

    /**
     * Only a Gson constructor here; the library also has a no-argument one.
     */
    public GsonParserFactory(Gson gson) {
        this.gson = gson;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
