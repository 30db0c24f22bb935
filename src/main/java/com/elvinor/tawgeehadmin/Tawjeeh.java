/*
 * Stores the running Application in a static field during onCreate, so getApp returns null if it
 * is called before the app is created.
 */
package com.elvinor.tawgeehadmin;

import android.app.Application;

/**
 * The application; getApp gives its context to code that has no activity at hand.
 */
public class Tawjeeh extends Application {

    private static Tawjeeh app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Tawjeeh getApp() {
        return app;
    }
}
