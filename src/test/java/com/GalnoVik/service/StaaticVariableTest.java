/*
 * Checks StaaticVariable.isAppIsInBackground against process lists set on Robolectric's shadow
 * ActivityManager, and checks isFileExist with null. The app counts as background while another
 * package holds the foreground and its own process only has foreground-service importance. It
 * counts as foreground once its own process is IMPORTANCE_FOREGROUND.
 */
package com.GalnoVik.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaaticVariableTest {

    @Test
    public void appIsInBackgroundUntilOneOfItsOwnProcessesIsInFront() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        RunningAppProcessInfo other = process("com.other.app", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The app's own process is listed but below foreground importance, so the first assertion
        // expects it to still count as background.
        RunningAppProcessInfo own = process(context.getPackageName(), RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(other, own));
        assertTrue(StaaticVariable.isAppIsInBackground(context));
        shadowOf(am).setProcesses(Collections.singletonList(
                process(context.getPackageName(), RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        assertFalse(StaaticVariable.isAppIsInBackground(context));
        // A null path has to yield false rather than throw.
        assertFalse(StaaticVariable.isFileExist(null));
    }

    /**
     * Builds an entry with pid 1 whose process name and single package both equal name, so the
     * package check can match it.
     */
    private static RunningAppProcessInfo process(String name, int importance) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(name, 1, new String[]{name});
        process.importance = importance;
        return process;
    }
}
