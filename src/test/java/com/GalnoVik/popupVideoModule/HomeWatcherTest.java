/*
 * Checks that HomeWatcher turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into listener calls chosen
 * by their "reason" extra. "homekey" maps to onHomePressed and "recentapps" to onHomeLongPressed,
 * other or missing reasons call nothing, and after stopWatch no broadcast reaches the listener.
 */
package com.GalnoVik.popupVideoModule;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeWatcherTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records each listener call in order, so a single string compare checks both which calls ran
     * and their order.
     */
    private final StringBuilder heard = new StringBuilder();

    @Test
    public void homeKeyAndRecentAppsReachTheirCallsUntilStopped() {
        HomeWatcher watcher = new HomeWatcher(context);
        watcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                heard.append("home ");
            }

            @Override
            public void onHomeLongPressed() {
                heard.append("recents ");
            }
        });
        watcher.startWatch();
        send("homekey");
        send("recentapps");
        // An unknown reason and a missing reason must call neither method.
        send("assist");
        send(null);
        watcher.stopWatch();
        // Sent after stopWatch, this must not add a third entry.
        send("homekey");
        assertEquals("home recents ", heard.toString());
    }

    private void send(String reason) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // Runs the main looper so the broadcast reaches registered receivers before the next send.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
