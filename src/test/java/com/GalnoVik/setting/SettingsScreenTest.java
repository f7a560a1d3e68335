/*
 * Drives the settings screen the way a user reaches it, by clicking the gallery's settings button.
 * It checks that the four check boxes show stored values. It checks that clicks survive closing
 * the screen, both with the AppSettings singleton dropped in between and without.
 */
package com.GalnoVik.setting;

import android.content.Intent;
import android.widget.CheckBox;

import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.kajaru.videopopup.R;
import com.kajaru.videopopup.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen opened from the gallery's settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The order here is the order of the booleans that assertShown takes.
     */
    private static final int[] BOXES = {R.id.backgroundPlayBox, R.id.subtitleBox, R.id.internalSubtitleBox, R.id.multipleViewBox};
    private GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        // Gives the gallery a fresh media store and clears the settings singleton, so each run
        // starts from default values.
        TestMedia.install();
        Intent intent = new Intent().putExtra("flag", "single").putExtra("inputType", "video")
                .putExtra("fullscreenmode", "popumode");
        // setup() runs the gallery through create, start and resume, so its settings button exists
        // before open() clicks it.
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    @Test
    public void screenShowsTheStoredValuesAndKeepsAChangeAfterReopening() throws Exception {
        ActivityController<SettingActivity> screen = open();
        // A fresh install shows every option off.
        assertShown(screen, false, false, false, false);
        screen.get().findViewById(R.id.backgroundPlayBox).performClick();
        screen.get().findViewById(R.id.internalSubtitleBox).performClick();
        // The screen is closed fully before the next open, so the checks below read what the
        // closed screen left behind.
        screen.pause().stop().destroy();

        // as after a restart of the app: only what was stored is left
        TestMedia.clearStatic(AppSettings.class, "settings");
        screen = open();
        // Only the two boxes clicked before are on, which shows they were written to storage and
        // not just kept in memory.
        assertShown(screen, true, false, true, false);
        screen.get().findViewById(R.id.backgroundPlayBox).performClick();
        screen.get().findViewById(R.id.subtitleBox).performClick();
        screen.get().findViewById(R.id.multipleViewBox).performClick();
        screen.pause().stop().destroy();

        // Each click toggled its box: background play went off, subtitles and multiple view went
        // on, and internal subtitles stayed on. The singleton is not cleared this time.
        assertShown(open(), false, true, true, true);
    }

    /**
     * Also asserts that the gallery's button starts SettingActivity, then hosts that activity with
     * the very intent the gallery sent.
     */
    private ActivityController<SettingActivity> open() {
        gallery.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    /**
     * values needs at least BOXES.length entries; fewer ends in an ArrayIndexOutOfBoundsException.
     */
    private static void assertShown(ActivityController<SettingActivity> screen, boolean... values) {
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals(values[i], ((CheckBox) screen.get().findViewById(BOXES[i])).isChecked());
        }
    }
}
