package com.obvonex.drivers.fptr1c.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Work that an activity runs off the main thread; when it ends, the activity that started it is
 * told on the main thread, with the request code it gave.
 */
public abstract class RotationAwareAsyncTask {

    public interface OnTaskFinishedListener {
        void onTaskFinished(int requestCode);
    }

    public abstract void run();

    public static void startNewTask(final RotationAwareAsyncTask task, final OnTaskFinishedListener activity,
                                    final int requestCode) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread
        // starts the task.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If run() throws, this thread ends and the listener is never called.
                task.run();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.onTaskFinished(requestCode);
                    }
                });
            }
        }).start();
    }
}
