/*
 * Shows this app's version name and the interface version number on the main screen. The version
 * name comes from a PackageManager lookup of the app's own package. If that lookup throws
 * NameNotFoundException, the trace is printed and the field shows the empty string assigned before
 * the try.
 */
package com.obvonex.drivers.fptr1c;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import static com.obvonex.drivers.fptr1c.Fptr1CConsts.INTERFACE_VERSION;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String version = "";
        try {
            // Flags 0 requests no extra package details, since only versionName is read.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        ((TextView) findViewById(R.id.txtDriverVersion)).setText(version);
        ((TextView) findViewById(R.id.txt1CVersion)).setText(String.valueOf(INTERFACE_VERSION));
    }
}
