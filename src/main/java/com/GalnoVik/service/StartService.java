package com.GalnoVik.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the "reopen the Popup" notification: brings serviceOne back in its restore mode.
 */
public class StartService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceOne.startMode = 250;
        startService(new Intent(this, serviceOne.class));
        finish();
    }
}
