/*
 * Hands the caller's extras to the service's printReceipt on a worker thread, then reports the
 * outcome back on the main thread and finishes. The two fields carry that outcome from the worker
 * thread to the main thread.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvonex.drivers.fptr1c.CustomApplication;
import com.obvonex.drivers.fptr1c.utils.RotationAwareAsyncTask;

/**
 * Prints a whole check from the CheckCommandsPackage XML through the service and returns whatever
 * the service writes into result.
 */
public class PrintReceiptActivity extends Activity implements RotationAwareAsyncTask.OnTaskFinishedListener {

	private static final int REQUEST_PRINT_RECEIPT = 1;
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
				resultCode = ((CustomApplication) getApplication()).service().printReceipt(extras, result);
			}
		}, this, REQUEST_PRINT_RECEIPT);
	}

	@Override
	public void onTaskFinished(int requestCode) {
		if (requestCode == REQUEST_PRINT_RECEIPT) {
			// A negative return means failure, and no data goes back to the caller. Zero or more
			// is OK, and every entry the service put into result becomes an extra of the answer.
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
