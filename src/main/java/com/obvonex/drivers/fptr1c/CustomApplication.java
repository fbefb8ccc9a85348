/*
 * Binds to DriverService when the process starts and hands the bound instance to any caller that
 * asks for it. onCreate requests the binding, and the inner connection callback stores the service
 * and raises the connected flag. Both fields are volatile, so a thread polling in
 * waitForServiceConnected sees the writes the callback makes on the main thread. service() blocks
 * until that flag is set. Callers therefore run it off the main thread, because the callback that
 * ends the wait is delivered on the main thread.
 */
package com.obvonex.drivers.fptr1c;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class CustomApplication extends Application {
    /**
     * Null until onServiceConnected runs, and set back to null on disconnect.
     */
    private volatile DriverService service = null;
    private volatile boolean serviceConnected = false;
    private DriverServiceConnection serviceConnection = new DriverServiceConnection();

    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE creates the service if it is not running, so the flag is eventually
        // raised without a separate start call.
        bindService(new Intent(this, DriverService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public DriverService service() {
        waitForServiceConnected();
        return service;
    }

    /**
     * Polls every 10 ms with no timeout. If the thread is interrupted, it restores the interrupt
     * flag and stops waiting, so service() may then return null.
     */
    public void waitForServiceConnected() {
        while (!serviceConnected) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    private class DriverServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is assumed to be DriverService's own DriverBinder. Any other binder type
            // throws ClassCastException here.
            service = ((DriverService.DriverBinder) binder).getService();
            serviceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, later service() calls block again until onServiceConnected runs
            // once more.
            service = null;
            serviceConnected = false;
        }
    }
}
