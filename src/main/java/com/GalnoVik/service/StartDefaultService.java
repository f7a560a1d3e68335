package com.GalnoVik.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the "reopen the Popup" notification: brings DefaultService back in its restore mode.
 */
public class StartDefaultService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultService.startMode = 2000;
        startService(new Intent(this, DefaultService.class));
        finish();
    }
}
