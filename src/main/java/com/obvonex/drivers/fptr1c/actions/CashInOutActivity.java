/*
 * Runs the driver service's cashInOut with the launching intent's extras and turns the returned
 * int into the activity result. onCreate logs the action and starts a RotationAwareAsyncTask. Its
 * run() blocks in service() until the service is bound, then stores the call's return value in
 * resultCode. onTaskFinished acts only on request code REQUEST_CASH_IN_OUT and then finishes the
 * activity.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.TAG;

public class CashInOutActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {
    private static final int REQUEST_CASH_IN_OUT = 1;

    private int resultCode = 0;
    /**
     * Passed empty into the service call, which may write into it.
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
                resultCode = ((CustomApplication) getApplication()).service().cashInOut(extras, result);
            }
        }, this, REQUEST_CASH_IN_OUT);
    }

    @Override
    public void onTaskFinished(int requestCode) {
        if (requestCode == REQUEST_CASH_IN_OUT) {
            // For example, a return of -1 becomes RESULT_CANCELED and a return of 0 becomes
            // RESULT_OK. The result is sent without a data intent.
            setResult(resultCode < 0 ? RESULT_CANCELED : RESULT_OK);
            finish();
        }
    }
}
