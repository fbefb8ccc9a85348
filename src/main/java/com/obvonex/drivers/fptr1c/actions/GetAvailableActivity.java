/*
 * Asks the driver service whether the device is available and reports the answer only as the
 * result code. onCreate logs the action and starts a RotationAwareAsyncTask whose run() stores the
 * return value of isAvailable() in resultCode. No extras are read from the launching intent.
 * onTaskFinished acts on REQUEST_GET_AVAILABLE, sets the result and finishes.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.TAG;

public class GetAvailableActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {

    private static final int REQUEST_GET_AVAILABLE = 1;
    /**
     * Starts at 0, which maps to RESULT_OK if run() never assigns it.
     */
    private int resultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, getIntent().getAction());

        RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
            @Override
            public void run() {
                resultCode = ((CustomApplication) getApplication()).service().isAvailable();
            }
        }, this, REQUEST_GET_AVAILABLE);
    }

    @Override
    public void onTaskFinished(int requestCode) {
        if (requestCode == REQUEST_GET_AVAILABLE) {
            Intent result = new Intent();
            // The attached Intent is always empty. For example, -1 sends RESULT_CANCELED with that
            // empty intent, and 0 sends RESULT_OK with it.
            setResult(resultCode < 0 ? RESULT_CANCELED : RESULT_OK, result);
            finish();
        }
    }
}
