package com.GalnoVik.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the "reopen the Popup" notification: brings serviceThree back in its restore mode.
 */
public class StartService3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceThree.startMode = 600;
        startService(new Intent(this, serviceThree.class));
        finish();
    }
}
