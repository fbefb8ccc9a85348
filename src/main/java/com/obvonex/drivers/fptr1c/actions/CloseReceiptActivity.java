/*
 * Runs the driver service's closeReceipt and passes the service's output back to the caller as
 * result extras. onCreate logs the action and starts a RotationAwareAsyncTask. Its run() gives the
 * service the launching intent's extras plus the result Bundle, and stores the returned code.
 * resultCode and result are the only state shared between run() and onTaskFinished. When the task
 * reports REQUEST_CLOSE_CHECK, onTaskFinished checks the sign of the code before it decides
 * whether to send the Bundle.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.TAG;

/**
 * Closes the current check and returns whatever the service writes into result.
 */
public class CloseReceiptActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {
    private static final int REQUEST_CLOSE_CHECK = 1;

    private int resultCode = 0;
    /**
     * Created empty here and filled only by the service call in run(). It is read only on the
     * success path in onTaskFinished.
     */
    private Bundle result = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, getIntent().getAction());

        final Bundle extras = getIntent().getExtras();
        RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
            @Override
            public void run() {
                // The service fills result with the check's numbers and date.
                resultCode = ((CustomApplication) getApplication()).service().closeReceipt(extras, result);
            }
        }, this, REQUEST_CLOSE_CHECK);
    }

    @Override
    public void onTaskFinished(int requestCode) {
        if (requestCode == REQUEST_CLOSE_CHECK) {
            // On failure no intent is attached, so whatever the service wrote into result is
            // dropped.
            if (resultCode < 0) {
                setResult(RESULT_CANCELED);
            } else {
                // The Bundle's contents are copied into a fresh Intent as extras, so the caller
                // reads each value by its own key rather than as one nested Bundle.
                Intent resultIntent = new Intent();
                resultIntent.putExtras(result);
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        }
    }
}
