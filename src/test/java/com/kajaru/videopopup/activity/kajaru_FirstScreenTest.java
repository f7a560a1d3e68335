/*
 * Robolectric tests for the launcher activity, which is reached by resolving a MAIN/LAUNCHER
 * intent and driven by clicking its entry views. Each test sets the overlay-permission answer and
 * then launches. The open helper pops the intent that the launcher started and builds the matching
 * screen. This lets the static mode flags on GalleryActivity be checked after that screen has run.
 */
package com.kajaru.videopopup.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.setting.SettingActivity;
import com.kajaru.videopopup.R;
import com.kajaru.videopopup.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher: found by its MAIN/LAUNCHER filter, its three entries open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class kajaru_FirstScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        app = RuntimeEnvironment.getApplication();
        // Gives the media store one video under Movies before any screen is built.
        TestMedia.addVideo("Movies", "clip.mp4", 4000);
    }

    private Activity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Fails unless the launcher filter resolves to kajaru_FirstScreen; if nothing resolves,
        // the null result throws here instead.
        assertEquals(kajaru_FirstScreen.class.getName(),
                app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        // setup() runs the activity through create, start and resume, so its entry views exist for
        // findViewById.
        return Robolectric.buildActivity(kajaru_FirstScreen.class, launch).setup().get();
    }

    /** Clicks an entry and opens the screen it starts, returning the intent that started it. */
    private Intent open(Activity launcher, int entry) {
        launcher.findViewById(entry).performClick();
        // Pops the oldest started intent; if the click started nothing, it is null and the next
        // line throws.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // Any intent that does not name the gallery is built as SettingActivity.
        if (started.getComponent().getClassName().equals(GalleryActivity.class.getName())) {
            Robolectric.buildActivity(GalleryActivity.class, started).setup();
        } else {
            Robolectric.buildActivity(SettingActivity.class, started).setup();
        }
        return started;
    }

    @Test
    public void eachEntryOpensItsScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        Activity launcher = launch();

        Intent popup = open(launcher, R.id.popupPlayerBtn);
        assertEquals(GalleryActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("single", popup.getStringExtra("flag"));
        assertEquals("video", popup.getStringExtra("inputType"));
        assertEquals("popumode", popup.getStringExtra("fullscreenmode"));
        // PopupMode is static, so it keeps its value across activities and tests.
        assertTrue(GalleryActivity.PopupMode);

        // Clearing it first means the assertFalse below proves the full-screen entry does not set
        // it.
        GalleryActivity.PopupMode = false;
        Intent full = open(launcher, R.id.fullScreenPlayerBtn);
        assertEquals(GalleryActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("single", full.getStringExtra("flag"));
        assertEquals("video", full.getStringExtra("inputType"));
        assertEquals("fullscreen", full.getStringExtra("fullscreenmode"));
        assertTrue(GalleryActivity.FullScreenMode);
        assertFalse(GalleryActivity.PopupMode);

        Intent settings = open(launcher, R.id.settingsBtn);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void popupEntryAsksForOverlayPermissionWithoutIt() {
        ShadowSettings.setCanDrawOverlays(false);
        Activity launcher = launch();

        launcher.findViewById(R.id.popupPlayerBtn).performClick();

        Intent asked = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), asked.getData());
        // A null here proves the click started only the permission screen, not the gallery as
        // well.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
