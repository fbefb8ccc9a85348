/*
 * Runs the driver service's cancelReceipt for the caller that started this activity and reports
 * the outcome as an activity result. onCreate logs the action, then starts a
 * RotationAwareAsyncTask whose run() passes the launching intent's extras to the service and
 * stores the returned int in resultCode. When the task reports request code REQUEST_CANCEL_CHECK,
 * onTaskFinished reads that field and finishes the activity.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.TAG;

public class CancelReceiptActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {
    private static final int REQUEST_CANCEL_CHECK = 1;
    /**
     * Starts at 0, so if run() never assigns it the caller still gets RESULT_OK.
     */
    private int resultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, getIntent().getAction());

        final Bundle extras = getIntent().getExtras();
        RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
            @Override
            public void run() {
                resultCode = ((CustomApplication) getApplication()).service().cancelReceipt(extras);
            }
        }, this, REQUEST_CANCEL_CHECK);
    }

    @Override
    public void onTaskFinished(int requestCode) {
        if (requestCode == REQUEST_CANCEL_CHECK) {
            // Only the sign counts: -1 gives RESULT_CANCELED, while 0 or any positive value gives
            // RESULT_OK. No data intent is attached.
            setResult(resultCode < 0 ? RESULT_CANCELED : RESULT_OK);
            finish();
        }
    }
}
