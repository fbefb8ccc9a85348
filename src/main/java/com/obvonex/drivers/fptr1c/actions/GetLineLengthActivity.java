/*
 * Asks the driver service for the printer's character line length and returns the service's output
 * as result extras. onCreate logs the action and starts a RotationAwareAsyncTask. Its run() passes
 * the launching intent's extras and the result Bundle to getCharLineLength and stores the returned
 * code. On REQUEST_GET_LINE_LENGTH, onTaskFinished checks that code: on success it sends the
 * Bundle's contents back, and on failure it sends no data. It then finishes the activity.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.TAG;

public class GetLineLengthActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {

    private static final int REQUEST_GET_LINE_LENGTH = 1;
    private int resultCode = 0;
    /**
     * Created empty and filled only by the service call in run(). It is sent back only when
     * resultCode is 0 or above.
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
                resultCode = ((CustomApplication) getApplication()).service().getCharLineLength(extras, result);
            }
        }, this, REQUEST_GET_LINE_LENGTH);
    }

    @Override
    public void onTaskFinished(int requestCode) {
        if (requestCode == REQUEST_GET_LINE_LENGTH) {
            // A code of -1 gives RESULT_CANCELED with no intent, so anything the service wrote
            // into result is not returned.
            if (resultCode < 0) {
                setResult(RESULT_CANCELED);
            } else {
                Intent intent = new Intent();
                // Copies each entry of result into the intent's extras, so the caller reads each
                // value by its own key rather than as one nested Bundle.
                intent.putExtras(result);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }
}
