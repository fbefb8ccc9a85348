/*
 * Fetches the driver service's last error text and returns it to the caller under
 * PARAM_ERROR_TEXT. onCreate logs the action and starts a RotationAwareAsyncTask whose run()
 * stores the string from getLastError() in error. When the task reports REQUEST_GET_LAST_ERROR,
 * onTaskFinished puts that string into a result intent and finishes.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.PARAM_ERROR_TEXT;
import static com.obvonex.drivers.fptr1c.Fptr1CConsts.TAG;

public class GetLastErrorActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {

    private static final int REQUEST_GET_LAST_ERROR = 1;
    /**
     * Written by run() and read by onTaskFinished. It stays null if run() never assigns it.
     */
    private String error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, getIntent().getAction());

        RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
            @Override
            public void run() {
                error = ((CustomApplication) getApplication()).service().getLastError();
            }
        }, this, REQUEST_GET_LAST_ERROR);
    }

    @Override
    public void onTaskFinished(int requestCode) {
        if (requestCode == REQUEST_GET_LAST_ERROR) {
            Intent result = new Intent();
            result.putExtra(PARAM_ERROR_TEXT, error);
            // The result is RESULT_OK in every case, so the caller learns about a failure only
            // from the text under "ErrorText".
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
