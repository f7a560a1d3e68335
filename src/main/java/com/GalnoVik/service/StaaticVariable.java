package com.GalnoVik.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.kajaru.videopopup.activity.kajaru_FirstScreen;

import java.io.File;
import java.util.List;

/**
 * Values and checks shared by the popup services.
 */
public class StaaticVariable {

    /**
     * Base popup widths in dp for a portrait and for a landscape video. The services scale them by
     * density and derive the height from the aspect ratio.
     */
    public static int Portrait_Width = 180;
    public static int Landscape_width = 300;

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * True while no process of this app runs an activity in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Brings the app's first screen to the front from a service.
     */
    public static void OpenApp(Context context) {
        Intent intent = new Intent(context, kajaru_FirstScreen.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
