/*
 * Forces the screen to landscape while start() is in effect by adding an invisible window: a
 * zero-size, fully transparent view that takes no focus or touches and whose layout params request
 * SCREEN_ORIENTATION_LANDSCAPE. stop() removes the view, so the orientation can return to what
 * other windows request. The same view is reused, so calls to start and stop should alternate.
 */
package com.GalnoVik.playerService;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class ScreenOrientationEnforcer {

    private final WindowManager windows;
    private final View view;

    public ScreenOrientationEnforcer(Context context) {
        windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new View(context);
    }

    private WindowManager.LayoutParams generateLayout() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.width = 0;
        params.height = 0;
        params.format = PixelFormat.TRANSPARENT;
        params.alpha = 0.0f;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        return params;
    }

    public void start() {
        try {
            // Any failure to add the window is swallowed, so start() may do nothing; stop() then
            // finds the view unattached and skips removal.
            windows.addView(view, generateLayout());
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void stop() {
        // isAttachedToWindow exists only from API 19. Below that, a window token tells that the
        // view is attached, for removeView throws if the view was never added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (view.getWindowToken() != null) {
                windows.removeView(view);
            }
        } else {
            if (view.isAttachedToWindow()) {
                windows.removeView(view);
            }
        }
    }
}
