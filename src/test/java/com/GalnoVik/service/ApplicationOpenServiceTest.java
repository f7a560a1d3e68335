/*
 * Tests ApplicationOpenService, the popup that plays a video another app opens with this app. The
 * launcher activity receives the VIEW intent, finishes, and starts the service. Each test builds
 * that service from the recorded intent and checks the popup window: minimizing to a notification
 * and restoring, subtitles for content URIs, the overlay permission dialog, pausing for phone
 * calls, and the switch to full screen and back. setUp resets the service's static fields, allows
 * overlays and adds one shared video.
 */
package com.GalnoVik.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.setting.AppSettings;
import com.kajaru.videopopup.R;
import com.kajaru.videopopup.TestMedia;
import com.kajaru.videopopup.activity.kajaru_FirstScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ApplicationOpenService: the popup for a video that another app opens with this one.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationOpenServiceTest {
    private Application app;
    private WindowManager wm;
    private String video;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        app = RuntimeEnvironment.getApplication();
        wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // These statics survive between tests, so they are put back before each one.
        ApplicationOpenService.instance = null;
        ApplicationOpenService.savedPosition = 0;
        ApplicationOpenService.audioFallback = false;
        // Overlays are allowed by default; one test withdraws the permission after the popup is
        // up.
        ShadowSettings.setCanDrawOverlays(true);
        video = TestMedia.addVideo("Download", "shared.mp4", 8000);
    }

    /** Another app opens the file with this one: the launcher hands it to the popup service. */
    private ApplicationOpenService openFromOtherApp(String path) {
        return openFromOtherApp(Uri.fromFile(new File(path)), "video/mp4");
    }

    private ApplicationOpenService openFromOtherApp(Uri video, String type) {
        // setPackage restricts resolution to this app, and the assertion checks that its manifest
        // sends the VIEW intent to kajaru_FirstScreen.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(video, type).setPackage(app.getPackageName());
        assertEquals(kajaru_FirstScreen.class.getName(), app.getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // Only create() is needed: the launcher starts the service and finishes within it.
        Activity launcher = Robolectric.buildActivity(kajaru_FirstScreen.class, view).create().get();
        assertTrue(launcher.isFinishing());
        Intent start = shadowOf(launcher).getNextStartedService();
        return startService(start);
    }

    private ApplicationOpenService startService(Intent start) {
        assertEquals(ApplicationOpenService.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(ApplicationOpenService.class, start).create().startCommand(0, 1).get();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static ShadowVideoView shadowVideo(ApplicationOpenService service) {
        return (ShadowVideoView) Shadow.extract(service.videoView);
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void videoFromOtherAppPlaysInPopupAndMinimizesToNotification() {
        ApplicationOpenService service = openFromOtherApp(video);
        View popup = windows().get(0);
        VideoView videoView = (VideoView) popup.findViewById(R.id.videoView);
        assertEquals(video, shadowVideo(service).getVideoURIString());
        assertTrue(videoView.isPlaying());
        // Forward and back buttons are hidden for a single opened file.
        assertEquals(View.GONE, popup.findViewById(R.id.forword_btn).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.backword_btn).getVisibility());

        popup.findViewById(R.id.app).performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("popumode", gallery.getStringExtra("fullscreenmode"));
        assertEquals("single", gallery.getStringExtra("flag"));
        assertEquals("video", gallery.getStringExtra("inputType"));
        // NEW_TASK is required for starting an activity from a service context.
        assertTrue((gallery.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        videoView.seekTo(3000);
        // Minimize removes the popup window and stops the service.
        popup.findViewById(R.id.minimize).performClick();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Robolectric only records stopSelf, so onDestroy is called here. The seek and 200 ms idle
        // then check that the position text no longer updates.
        service.onDestroy();
        String shown = service.currentPositionText.getText().toString();
        videoView.seekTo(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(shown, service.currentPositionText.getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reopen notification under id 5 names the file and targets
        // StartServiceAppopenservice.
        Notification reopen = shadowOf(nm).getNotification(5);
        assertEquals("shared.mp4", shadowOf(reopen).getContentText());
        Intent restore = shadowOf(reopen.contentIntent).getSavedIntent();
        assertEquals(StartServiceAppopenservice.class.getName(), restore.getComponent().getClassName());

        // That screen finishes and restarts the service, which resumes at the 3000 ms saved when
        // minimizing.
        Activity restoreScreen = Robolectric.buildActivity(StartServiceAppopenservice.class, restore).create().get();
        assertTrue(restoreScreen.isFinishing());
        ApplicationOpenService back = startService(shadowOf(restoreScreen).getNextStartedService());
        popup = windows().get(0);
        assertEquals(video, shadowVideo(back).getVideoURIString());
        assertEquals(3000, back.videoView.getCurrentPosition());
        assertTrue(back.videoView.isPlaying());

        popup.findViewById(R.id.cross).performClick();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(back).isStoppedBySelf());
        // Closing with the cross clears the static playing URL.
        assertNull(ApplicationOpenService.playingUrl);
    }

    @Test
    public void contentUriFromOtherAppPlaysItsFileWithItsSubtitles() throws Exception {
        String river = TestMedia.addVideo("Clips", "river.mp4", 6000);
        // The subtitle sits beside the video with the same name and a .srt extension; the subtitle
        // setting turns on loading it.
        TestMedia.writeFile(river.replace(".mp4", ".srt"), "1\n00:00:00,000 --> 00:00:02,000\nRiver\n");
        AppSettings.getSettings(app).setSubtitle(true);
        // river.mp4 is the store's second row.
        ApplicationOpenService service = openFromOtherApp(
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2), "video/*");
        assertEquals(river, shadowVideo(service).getVideoURIString());

        MediaPlayer player = new MediaPlayer();
        player.setDataSource(river);
        player.prepare();
        player.start();
        // The test calls the service's prepared listener with its own prepared, started player.
        // After that, at position 0, the subtitle view shows the file's first cue.
        shadowVideo(service).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, service.subtitleView.getVisibility());
        assertEquals("River", service.subtitleView.getText().toString());
    }

    @Test
    public void appButtonWithoutOverlayPermissionOffersItsSettings() {
        ApplicationOpenService service = openFromOtherApp(video);
        // Permission is withdrawn only after the popup is open, so the app button meets the
        // missing permission.
        ShadowSettings.setCanDrawOverlays(false);

        windows().get(0).findViewById(R.id.app).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Instead of opening the gallery, the button shows a dialog whose negative button is "Open
        // Settings".
        assertEquals("Open Settings", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(app).getNextStartedActivity();
        // The settings intent targets this package's overlay permission page in a new task.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals(Uri.parse("package:" + service.getPackageName()), asked.getData());
        assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void callPausesThePopupAndItsEndOrANewStartResumesIt() {
        ApplicationOpenService service = openFromOtherApp(video);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A video the user paused stays paused after a call.
        service.playButton.performClick();
        // A call that rings and ends must not restart a video the user paused.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.videoView.isPlaying());
        service.playButton.performClick();

        // A ring on a playing video pauses it and shows the play icon, and idle resumes it with
        // the pause icon.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.videoView.isPlaying());
        assertEquals(R.drawable.play, background(service.playButton));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.videoView.isPlaying());
        assertEquals(R.drawable.pause_1, background(service.playButton));

        // The call's pause sets wasPlaying, so the next start resumes the video with the pause icon.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.play, background(service.playButton));
        // A new start command with the same path resumes the video paused by the call.
        service.onStartCommand(new Intent(app, ApplicationOpenService.class).putExtra("videoPath", video), 0, 2);
        assertTrue(service.videoView.isPlaying());
        assertEquals(R.drawable.pause_1, background(service.playButton));

        service.closeButton.performClick();
        // onDestroy must unregister the phone listener, leaving no events watched.
        service.onDestroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void fullscreenWaitsForTheAppThenFillsTheScreenAndBack() throws Exception {
        ApplicationOpenService service = openFromOtherApp(video);
        // A 1280x720 video is landscape, so the popup takes the landscape width in pixels.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1280;
            }

            @Override
            public int getVideoHeight() {
                return 720;
            }
        };
        shadowVideo(service).getOnPreparedListener().onPrepared(player);
        int popupWidth = service.convertDpToPixels(StaaticVariable.Landscape_width);
        assertEquals(popupWidth, windows().get(0).getLayoutParams().width);
        // The full-screen switch waits for the app to be in front, so this process is reported as
        // foreground.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(front));

        // Full screen brings the app up with ACTION_MAIN and disables the close button until the
        // resize is done.
        service.fullscreenButton.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(kajaru_FirstScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertFalse(service.closeButton.isClickable());
        // Waits up to 5 s for the background thread, then runs what it posted to the main looper.
        service.backgroundThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        int longSide = Math.max(service.screenWidth, service.screenHeight);
        assertEquals(longSide, params.width);
        // The width is the screen's long side, and the height keeps the video's aspect: a 1920
        // long side gives 1920 / 1.777… = 1080.
        assertEquals((int) (longSide / (1280f / 720)), params.height);
        assertTrue(service.closeButton.isClickable());
        assertEquals(1f, service.closeButton.getAlpha(), 0f);

        // A second press returns the window to the popup width.
        service.fullscreenButton.performClick();
        assertEquals(popupWidth, params.width);
    }
}
