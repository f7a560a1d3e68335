package com.GalnoVik.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the "reopen the Popup" notification: brings ApplicationOpenService back in its restore mode.
 */
public class StartServiceAppopenservice extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationOpenService.startMode = 10000;
        startService(new Intent(this, ApplicationOpenService.class));
        finish();
    }
}
