/*
 * Runs the service's printReportX on a worker thread with the caller's extras. When the task
 * reports back on the main thread, the activity sets its result and finishes.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

/**
 * Prints the X report through the service on a background task.
 */
public class PrintReportXActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {
	
	private static final int REQUEST_PRINT_REPORT_X = 1;
	private int resultCode = 0;
	private Bundle result = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Fptr1C", getIntent().getAction());
		final Bundle extras = getIntent().getExtras();
		RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
			@Override
			public void run() {
				resultCode = ((CustomApplication) getApplication()).service().printReportX(extras, result);
			}
		}, this, REQUEST_PRINT_REPORT_X);
	}

	@Override
	public void onTaskFinished(int requestCode) {
		if (requestCode == REQUEST_PRINT_REPORT_X) {
			// Only the sign of the service's code counts: below zero cancels, anything else is OK.
			// No result intent is attached, so the caller gets no extras.
			setResult(resultCode < 0 ? RESULT_CANCELED : RESULT_OK);
			finish();
		}
	}

}
