/*
 * Calls the driver service's disconnect with the launching intent's extras and reports success or
 * failure to the caller. onCreate logs the action and starts a RotationAwareAsyncTask whose run()
 * stores the service's return code in resultCode. onTaskFinished reads that code once the task
 * reports REQUEST_CLOSE, sets the result and finishes the activity.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.TAG;

public class CloseActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {
    private static final int REQUEST_CLOSE = 1;
    private int resultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, getIntent().getAction());

        // Null when the intent carries no extras, in which case it is passed to the service as
        // null.
        final Bundle extras = getIntent().getExtras();
        RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
            @Override
            public void run() {
                resultCode = ((CustomApplication) getApplication()).service().disconnect(extras);
            }
        }, this, REQUEST_CLOSE);
    }

    @Override
    public void onTaskFinished(int requestCode) {
        if (requestCode == REQUEST_CLOSE) {
            // A negative code becomes RESULT_CANCELED, and 0 or above becomes RESULT_OK.
            setResult(resultCode < 0 ? RESULT_CANCELED : RESULT_OK);
            finish();
        }
    }
}
