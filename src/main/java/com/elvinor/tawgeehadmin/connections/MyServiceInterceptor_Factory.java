/*
 * Dagger factory for MyServiceInterceptor: create returns one shared factory, and get,
 * provideInstance and newMyServiceInterceptor each build a new interceptor with the no-argument
 * constructor.
 */
package com.elvinor.tawgeehadmin.connections;

import dagger.internal.Factory;

public final class MyServiceInterceptor_Factory implements Factory<MyServiceInterceptor> {
    private static final MyServiceInterceptor_Factory INSTANCE = new MyServiceInterceptor_Factory();

    @Override // javax.inject.Provider
    public MyServiceInterceptor get() {
        return provideInstance();
    }

    public static MyServiceInterceptor provideInstance() {
        return new MyServiceInterceptor();
    }

    public static MyServiceInterceptor_Factory create() {
        return INSTANCE;
    }

    public static MyServiceInterceptor newMyServiceInterceptor() {
        return new MyServiceInterceptor();
    }
}
