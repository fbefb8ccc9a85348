package com.obvonex.drivers.fptr1c;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part under Robolectric, which binds no service by itself: creates DriverService and
 * hands its binder to the bindService call that CustomApplication makes.
 */
public class HostApplication extends CustomApplication {
    @Override
    public void onCreate() {
        Intent intent = new Intent(this, DriverService.class);
        // create() runs the service's onCreate before its binder is asked for.
        DriverService service = Robolectric.buildService(DriverService.class, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, DriverService.class), service.onBind(intent));
        // super.onCreate() comes last because the binder must be registered before
        // CustomApplication binds.
        super.onCreate();
    }
}
