/*
 * Calls the service's connect with the caller's intent extras on a background task, keeps the
 * returned code, and in onTaskFinished reports RESULT_CANCELED for a negative code or RESULT_OK
 * otherwise, with no extras.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

public class OpenActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {
	
	private static final int REQUEST_OPEN = 1;
	private int resultCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Fptr1C", getIntent().getAction());
		final Bundle extras = getIntent().getExtras();
		RotationAwareAsyncTask.startNewTask(new RotationAwareAsyncTask() {
			@Override
			public void run() {
				resultCode = ((CustomApplication) getApplication()).service().connect(extras);
			}
		}, this, REQUEST_OPEN);
	}

	@Override
	public void onTaskFinished(int requestCode) {
		if (requestCode == REQUEST_OPEN) {
			// Only the sign matters: any code of zero or more is success.
			setResult(resultCode < 0 ? RESULT_CANCELED : RESULT_OK);
			finish();
		}
	}

}
