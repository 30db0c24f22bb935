/*
 * Keeps a SignalR connection to the "chatHub" hub at a cached server URL and relays two server
 * events to the app. Startup runs on a background thread, blocks until connected, and then
 * registers handlers. A "playPause" event becomes a broadcast with action BROADCAST_ACTION. A
 * "counterCheck" event is posted to the main thread, where the count is cached and a
 * TotalActiveListener goes onto the EventBus. sendMessage invokes "Send" through the current
 * proxy, and onDestroy stops the connection.
 */
package com.elvinor.tawgeehadmin.connections;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elvinor.tawgeehadmin.Tawjeeh;
import com.elvinor.tawgeehadmin.model.TotalActiveListener;
import com.elvinor.tawgeehadmin.utils.Utils;

import java.util.concurrent.ExecutionException;

import com.github.signalr4j.client.Credentials;
import com.github.signalr4j.client.SignalRFuture;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.github.signalr4j.client.transport.AutomaticTransport;
import com.github.signalr4j.client.transport.ClientTransport;

import org.greenrobot.eventbus.EventBus;

/**
 * A service that owns one SignalR hub connection. Both onStartCommand and onBind call
 * startSignalR on a thread of its own, and each call stops mHubConnection and replaces it and
 * mHubProxy.
 */
public class SignalRA extends Service {

    public static final String BROADCAST_ACTION = "actionsBroadcast";
    private final IBinder mBinder = new LocalBinder();
    private HubConnection mHubConnection;
    private HubProxy mHubProxy;
    ClientTransport clientTransport;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        // Bound to the main looper so the counterCheck work runs on the main thread; onCreate runs
        // before onStartCommand or onBind, so the handler exists by the time any startup thread
        // registers handlers.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int onStartCommand = super.onStartCommand(intent, flags, startId);
        // startSignalR blocks in awaitConnection.get(), so it runs off the calling thread; the
        // return value is whatever the superclass chose.
        new Thread(this::startSignalR).start();
        return onStartCommand;
    }

    @Override
    public void onDestroy() {

        if (mHubConnection != null) {
            mHubConnection.stop();
        }

        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public SignalRA getService() {
            return SignalRA.this;
        }
    }

    @Override
    public IBinder onBind(Intent i) {

        new Thread(this::startSignalR).start();

        return mBinder;
    }

    @Override
    public void unbindService(ServiceConnection mConnection) {
        super.unbindService(mConnection);

        mHubConnection.disconnect();
        mHubConnection.stop();
    }

    public void sendMessage(String message) {
        // Uses the proxy created by the most recent startSignalR run.
        mHubProxy.invoke("Send", message);
    }

    // synchronized: a second call waits until the first has connected, then stops its connection.
    private synchronized void startSignalR() {
        if (mHubConnection != null) {
            mHubConnection.stop();
        }

        // Builds the headers for each request from the cached hallId. For example, hallId "12"
        // gives Hallid "H12" and DeviceSerial "H12A".
        Credentials credentials = request -> {
            request.addHeader("Hallid", "H" + Utils.getCachedString(SignalRA.this, "hallId", ""));
            request.addHeader("DeviceSerial", "H" + Utils.getCachedString(SignalRA.this, "hallId", "") + "A");
            request.addHeader("DeviceType", "A");
        };


        // The URL is read from the application-wide cache, not from this service's context as the
        // credentials are, and falls back to the given default.
        String serverUrl = Utils.getCachedString(Tawjeeh.getApp(), "Url", "https://hall.example/coreapi");

        mHubConnection = new HubConnection(serverUrl);
        mHubConnection.setCredentials(credentials);
        mHubProxy = mHubConnection.createHubProxy("chatHub");

        clientTransport = new AutomaticTransport(mHubConnection.getLogger());
        clientTransport.supportKeepAlive();

        SignalRFuture<Void> awaitConnection = mHubConnection.start(clientTransport);

        // Blocks until the hub connection is established
        try {
            awaitConnection.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // On failure no handlers are registered, so events from this connection are not
            // relayed until startSignalR runs again.
            return;
        }

        // Handlers are registered only after the connection succeeds; the three string arguments
        // go into the "action", "lecture" and "lectureId" extras in that order.
        mHubProxy.on("playPause",

                (action, lecture, lectureId) -> {
                    Intent intent = new Intent(BROADCAST_ACTION);
                    intent.putExtra("action", action);
                    intent.putExtra("lecture", lecture);
                    intent.putExtra("lectureId", lectureId);
                    sendBroadcast(intent);
                }, String.class, String.class, String.class);

        mHubProxy.on("counterCheck",

                (count, deviceSerial, personCode) -> mHandler.post(() -> {
                    Utils.cacheString(SignalRA.this, "activeCount", count);
                    EventBus.getDefault().post(new TotalActiveListener(count, personCode, deviceSerial));
                }), String.class, String.class, String.class);
    }


}
