/*
 * Asks the application's service for the device status on a background task, passing the caller's
 * intent extras and a result Bundle for it to fill. The task writes resultCode and result before
 * onTaskFinished reads them. A negative code returns RESULT_CANCELED with no data; any other code
 * returns RESULT_OK with the filled bundle as extras.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

public class GetStatusActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {

	private static final int REQUEST_GET_STATUS = 1;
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
				resultCode = ((CustomApplication) getApplication()).service().getStatus(extras, result);
			}
		}, this, REQUEST_GET_STATUS);
	}

	@Override
	public void onTaskFinished(int requestCode) {
		if (requestCode == REQUEST_GET_STATUS) {
			// Zero counts as success, not failure.
			if (resultCode < 0) {
				setResult(RESULT_CANCELED);
			} else {
				Intent resultIntent = new Intent();
				resultIntent.putExtras(result);
				setResult(RESULT_OK, resultIntent);
			}
			finish();
		}
	}

}
