/*
 * Answers right away, with no background work: it always returns RESULT_OK with the
 * INTERFACE_VERSION constant and this package's versionName.
 */
package com.obvonex.drivers.fptr1c.actions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.INTERFACE_VERSION;

public class GetVersionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Fptr1C", getIntent().getAction());
		// Stays empty if the package lookup throws NameNotFoundException, so "Version" is still
		// present.
		String driverVersion = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			driverVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent resultIntent = new Intent();
		resultIntent.putExtra("InterfaceVersion", INTERFACE_VERSION);
		resultIntent.putExtra("Version", driverVersion);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

}
