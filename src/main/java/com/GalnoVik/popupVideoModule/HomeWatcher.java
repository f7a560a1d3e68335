/*
 * Turns the system-dialogs close broadcast into listener calls. A "homekey" reason calls
 * onHomePressed and "recentapps" calls onHomeLongPressed; any other or missing reason is ignored.
 * startWatch and stopWatch register and unregister the single receiver on the given context, so
 * they come in pairs. A listener must be set before a matching broadcast arrives.
 */
package com.GalnoVik.popupVideoModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the home and recent-apps keys through the system-dialogs broadcast they send.
 */
public class HomeWatcher {
    private final Context context;
    private OnHomePressedListener listener;
    private final BroadcastReceiver receiver = new HomeKeyReceiver();

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        context.unregisterReceiver(receiver);
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                listener.onHomeLongPressed();
            }
        }
    }
}
