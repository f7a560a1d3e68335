package com.GalnoVik.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the "reopen the Popup" notification: brings serviceTwo back in its restore mode.
 */
public class StartService2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceTwo.startMode = 400;
        startService(new Intent(this, serviceTwo.class));
        finish();
    }
}
