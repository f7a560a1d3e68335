/*
 * Checks the single DefaultService popup that a gallery tap starts in popup mode, together with
 * drag bounds for serviceOne and list repeat for serviceTwo. `tap` builds the gallery and opens
 * its first folder once per test, clicks a grid position and returns the started-service intent.
 * `start` checks that intent's class, creates and starts the service, and stores the popup window
 * it finds in `window`. `click`, `icon` and `text` all read from `window`, so they work only after
 * `start` has run, and they point at the window that was open then. Settings go through
 * AppSettings before the tap.
 */
package com.GalnoVik.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.playerService.MainActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single popup (DefaultService) as the gallery starts it in popup mode, and the window rules
 * of the multiple-view popups that the same mends touch.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupPlayerTest {
    private Application app;
    private GalleryActivity gallery;
    /**
     * Popup window found by the latest `start`; null when that start opened none.
     */
    private View window;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        app = RuntimeEnvironment.getApplication();
        // These static fields are shared with other tests and are set back to their starting
        // values.
        DefaultService.repeatMode = 0;
        DefaultService.audioUnsupported = false;
        serviceOne.videoHeight = 0;
        serviceTwo.repeatCounter = 0;
        serviceTwo.audioFallback = false;
    }

    @Test
    public void popupPlaysTheTappedVideoWithItsControls() throws Exception {
        // Each added clip becomes the newest, so the grid lists tiny, b, a. Position 0 is tiny,
        // which at 500 is under a second, so the tap starts nothing and shows the alert.
        String a = TestMedia.addVideo("Movies", "a.mp4", 65000);
        String b = TestMedia.addVideo("Movies", "b.mp4", 65000);
        String tiny = TestMedia.addVideo("Movies", "tiny.mp4", 500);
        assertNull(tap(0));
        assertEquals("Video should be more than 1 second.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ServiceController<DefaultService> popup = start(DefaultService.class, tap(1));
        VideoView video = window.findViewById(R.id.videoView);
        assertEquals(b, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // The duration is set on the view so the labels have a total: 65000 ms reads 1:05, and the
        // 5000 ms seek reads 0:05 after one progress update.
        shadowOf(video).setDuration(65000);
        video.seekTo(5000);
        // 100 ms of idle lets the progress update run.
        idleFor(100);
        assertEquals("0:05", text(R.id.mplayer_curpos));
        assertEquals("1:05", text(R.id.mplayer_maxpos));

        click(R.id.play_btn);
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.play_btn));
        click(R.id.play_btn);
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause_1, icon(R.id.play_btn));

        // Forward goes down the list: b to a, then past the end back to tiny with the first-video
        // toast; backward from tiny wraps round to a with the last-video toast.
        click(R.id.forword_btn);
        assertEquals(a, shadowOf(video).getVideoURIString());
        click(R.id.forword_btn);
        assertEquals(tiny, shadowOf(video).getVideoURIString());
        assertEquals("First Video of Folder", ShadowToast.getTextOfLatestToast());
        click(R.id.backword_btn);
        assertEquals(a, shadowOf(video).getVideoURIString());
        assertEquals("Last Video of Folder", ShadowToast.getTextOfLatestToast());

        // Three clicks step the repeat button through its three icons in this order.
        int[] repeatIcons = {R.drawable.popup_reapeat_one, R.drawable.popup_reapeat_list, R.drawable.popup_pause_one};
        for (int repeatIcon : repeatIcons) {
            click(R.id.suffle_btn);
            assertEquals(repeatIcon, icon(R.id.suffle_btn));
        }

        SeekBar seekBar = window.findViewById(R.id.mplayer_seekbar);
        // Progress 50 maps to half of 65000, so the video sits at 32500 once tracking stops.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(32500, video.getCurrentPosition());

        // Muting applies to the next prepared player, whose left volume is 0; after unmuting it is
        // 100.
        click(R.id.popup_btn);
        assertEquals(0f, shadowOf(prepare(video, 640, 360)).getLeftVolume(), 0);
        assertEquals(R.drawable.mute_blue_60, icon(R.id.popup_btn));
        click(R.id.popup_btn);
        assertEquals(100f, shadowOf(prepare(video, 640, 360)).getLeftVolume(), 0);
        assertEquals(R.drawable.volume_icon, icon(R.id.popup_btn));
        // the next video is sized by the popup's own prepared listener again
        click(R.id.forword_btn);
        // 640 by 360 gives the 300-wide popup that the other tests also check.
        prepare(video, 640, 360);
        assertEquals(300, window.getLayoutParams().width);

        // The cross removes the window and stops the service; after destroy, a seek and 200 ms of
        // idle leave the position text unchanged, so its updates have stopped.
        click(R.id.cross);
        assertNull(popupWindow());
        assertTrue(shadowOf(popup.get()).isStoppedBySelf());
        popup.destroy();
        String shown = text(R.id.mplayer_curpos);
        video.seekTo(9000);
        idleFor(200);
        assertEquals(shown, text(R.id.mplayer_curpos));
    }

    @Test
    public void previousAfterAPlaybackErrorSkipsTheFailedVideoOnce() throws Exception {
        // Clips are listed d, c, b, a, so position 1 is c.
        TestMedia.addVideo("Movies", "a.mp4", 65000);
        String b = TestMedia.addVideo("Movies", "b.mp4", 65000);
        String c = TestMedia.addVideo("Movies", "c.mp4", 65000);
        String d = TestMedia.addVideo("Movies", "d.mp4", 65000);
        start(DefaultService.class, tap(1));
        VideoView video = window.findViewById(R.id.videoView);
        assertEquals(c, shadowOf(video).getVideoURIString());
        // The error moves on to b, the next entry forward.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(b, shadowOf(video).getVideoURIString());
        // Back from b skips the failed c once and lands on d; forward to c, forward to b and back
        // again then returns to c, since the skip is used up.
        click(R.id.backword_btn);
        assertEquals(d, shadowOf(video).getVideoURIString());
        click(R.id.forword_btn);
        click(R.id.forword_btn);
        click(R.id.backword_btn);
        assertEquals(c, shadowOf(video).getVideoURIString());
    }

    @Test
    public void aPlayingVideoIsKnownWhenAGalleryListsItAgain() throws Exception {
        TestMedia.addVideo("Movies", "a.mp4", 65000);
        start(DefaultService.class, tap(0));
        // Dropping the gallery makes `tap` build a new one, and the new gallery still knows that a
        // is playing.
        gallery = null;
        assertNull(tap(0));
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWithoutModeGoesOnFromTheFullScreenPlayer() throws Exception {
        String a = TestMedia.addVideo("Movies", "a.mp4", 65000);
        // The activity's static mVodView is sought to 2000 ms before the popup starts.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", a)).setup();
        MainActivity.mVodView.seekTo(2000);
        // An intent without extras makes the popup take the clip and its position from that view.
        start(DefaultService.class, new Intent(app, DefaultService.class));
        VideoView video = window.findViewById(R.id.videoView);
        assertEquals(a, shadowOf(video).getVideoURIString());
        assertEquals(2000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    @Test
    public void minimizeLeavesAReopenNotificationOrGoesOnAsAudio() throws Exception {
        String a = TestMedia.addVideo("Movies", "a.mp4", 65000);
        ServiceController<DefaultService> popup = start(DefaultService.class, tap(0));
        ((VideoView) window.findViewById(R.id.videoView)).seekTo(3000);
        // With background play off, minimizing stops the service and leaves notification 4.
        click(R.id.minimize);
        assertNull(popupWindow());
        assertTrue(shadowOf(popup.get()).isStoppedBySelf());
        popup.destroy();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // `reopen` goes through the notification's screen to get the service intent.
        start(DefaultService.class, reopen(shadowOf(notifications).getNotification(4)));
        VideoView video = window.findViewById(R.id.videoView);
        assertEquals(a, shadowOf(video).getVideoURIString());
        assertEquals(3000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        click(R.id.cross);

        // The setting is stored before the next tap so the new popup reads it.
        AppSettings.getSettings(app).setbackgroundplayingPopup(true);
        popup = start(DefaultService.class, tap(0));
        ((VideoView) window.findViewById(R.id.videoView)).seekTo(3000);
        click(R.id.minimize);
        assertNull(popupWindow());
        // gMediaPlayer holds the audio that keeps playing while the window is gone; its foreground
        // notification has id 44.
        MediaPlayer audio = popup.get().gMediaPlayer;
        assertTrue(audio.isPlaying());
        assertEquals(DataSource.toDataSource(a), shadowOf(audio).getDataSource());
        assertEquals(44, shadowOf(popup.get()).getLastForegroundNotificationId());
        // Two seconds of idle move the audio from 3000 to about 5000, and the reopened video goes
        // on from there, within 20 ms.
        idleFor(2000);
        // The same controller gets a second start command with startId 2 and the notification's
        // intent.
        popup.withIntent(reopen(shadowOf(popup.get()).getLastForegroundNotification())).startCommand(0, 2);
        video = popupWindow().findViewById(R.id.videoView);
        assertEquals(5000, video.getCurrentPosition(), 20);
        assertTrue(video.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
    }

    @Test
    public void aNewPopupAfterMinimizingToANotificationPlaysWithBackgroundPlayTurnedOn() throws Exception {
        // Clips are listed b, a, so tap(1) is a and tap(0) is b. The first popup is minimized to
        // its notification with background play off, background play is then turned on, and the
        // new popup must still play b.
        TestMedia.addVideo("Movies", "a.mp4", 65000);
        String b = TestMedia.addVideo("Movies", "b.mp4", 65000);
        ServiceController<DefaultService> popup = start(DefaultService.class, tap(1));
        click(R.id.minimize);
        popup.destroy();
        AppSettings.getSettings(app).setbackgroundplayingPopup(true);
        start(DefaultService.class, tap(0));
        VideoView video = window.findViewById(R.id.videoView);
        assertEquals(b, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void homePressShrinksFullscreenAndACallPausesUntilItEnds() throws Exception {
        TestMedia.addVideo("Movies", "a.mp4", 65000);
        ServiceController<DefaultService> popup = start(DefaultService.class, tap(0));
        VideoView video = window.findViewById(R.id.videoView);
        // A first prepare at 640 by 360 sizes the popup before the fullscreen button is pressed.
        prepare(video, 640, 360);
        click(R.id.fullscreenplayer);
        // The fullscreen button works on a thread; join waits for it, and the zero idle runs what
        // it posted to the main thread, growing the popup to 470 wide.
        popup.get().fullscreenThread.join(5000);
        idleFor(0);
        assertEquals(470, window.getLayoutParams().width);

        // A close-system-dialogs broadcast with reason homekey shrinks the popup back to 300.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idleFor(0);
        assertEquals(300, window.getLayoutParams().width);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses the video and shows the play icon; idle resumes playback and shows the
        // pause icon.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.play_btn));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause_1, icon(R.id.play_btn));

        // a video the user paused stays paused after a call
        click(R.id.play_btn);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(video.isPlaying());
        // Destroying the service stops its call listening, leaving no event flags.
        popup.destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void subtitleSettingShowsTheSrtCuesBesideTheVideo() throws Exception {
        String a = TestMedia.addVideo("Movies", "a.mp4", 65000);
        // Two cues: Hello from 1.0 to 2.0 s, and a two-line cue from 3.0 to 4.5 s.
        TestMedia.writeFile(a.replace(".mp4", ".srt"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n\n"
                + "2\n00:00:03,000 --> 00:00:04,500\nGood\nbye\n");
        AppSettings.getSettings(app).setSubtitle(true);
        start(DefaultService.class, tap(0));
        prepare((VideoView) window.findViewById(R.id.videoView), 640, 360);
        assertEquals(View.VISIBLE, window.findViewById(R.id.subs_box).getVisibility());
        // At 1500 ms the first cue shows, at 2500 ms nothing shows because the clock is between
        // the cues, and at 3500 ms the second cue shows with its lines joined by a newline.
        idleFor(1500);
        assertEquals("Hello", text(R.id.subs_box));
        idleFor(1000);
        assertEquals("", text(R.id.subs_box));
        idleFor(1000);
        assertEquals("Good\nbye", text(R.id.subs_box));
    }

    @Test
    public void fullscreenButtonGrowsThePopupOnceTheAppIsInFrontAndBack() throws Exception {
        TestMedia.addVideo("Movies", "a.mp4", 65000);
        ServiceController<DefaultService> popup = start(DefaultService.class, tap(0));
        // At 300 wide, 640 by 360 gives 300 × 360 / 640 = 168.75, kept as 168.
        prepare((VideoView) window.findViewById(R.id.videoView), 640, 360);
        assertEquals(300, window.getLayoutParams().width);
        assertEquals(168, window.getLayoutParams().height);

        // With the app not in front, the button first starts kajaru_FirstScreen and disables the
        // cross while it waits.
        appInFront(false);
        click(R.id.fullscreenplayer);
        assertEquals(kajaru_FirstScreen.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(window.findViewById(R.id.cross).isClickable());
        // 300 ms of waiting without the app in front leaves the width at 300.
        Thread.sleep(300);
        idleFor(0);
        assertEquals(300, window.getLayoutParams().width);

        // Once the app is in front, the thread finishes growing the popup: 470 × 360 / 640 =
        // 264.375, kept as 264, with the zoom-out icon shown and the cross clickable again.
        appInFront(true);
        popup.get().fullscreenThread.join(5000);
        idleFor(0);
        assertEquals(470, window.getLayoutParams().width);
        assertEquals(264, window.getLayoutParams().height);
        assertEquals(R.drawable.screen_zoomout2, icon(R.id.fullscreenplayer));
        assertTrue(window.findViewById(R.id.cross).isClickable());

        // A second click returns the popup to 300 wide with the zoom-in icon.
        click(R.id.fullscreenplayer);
        assertEquals(300, window.getLayoutParams().width);
        assertEquals(R.drawable.screen_zoomin_popup, icon(R.id.fullscreenplayer));
    }

    @Test
    public void serviceOneDragStaysWithinHalfTheScreenFromItsCentre() throws Exception {
        TestMedia.addVideo("Movies", "a.mp4", 65000);
        // Multiple view makes the tap start serviceOne.
        AppSettings.getSettings(app).setMultipleView(true);
        start(serviceOne.class, tap(0));
        // A move of 1000 on each axis is far past both bounds, so only the clamps decide the
        // result.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1000, 1000, 0));
        // portrait 320x470: x is bound by the short side, y by the long side
        assertEquals(160, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        assertEquals(235, ((WindowManager.LayoutParams) window.getLayoutParams()).y);
    }

    @Test
    public void serviceTwoRepeatListInBackgroundPlaysTheNextFile() throws Exception {
        String a = TestMedia.addVideo("Movies", "a.mp4", 5000);
        String b = TestMedia.addVideo("Movies", "b.mp4", 5000);
        AppSettings.getSettings(app).setMultipleView(true);
        AppSettings.getSettings(app).setbackgroundplayingPopup(true);
        // With servic1 false and servic2 true, the tap starts serviceTwo, which `start` checks.
        GalleryActivity.servic1 = false;
        GalleryActivity.servic2 = true;
        // Clips are listed b, a, so tap(0) plays b.
        ServiceController<serviceTwo> popup = start(serviceTwo.class, tap(0));
        // Two clicks on the repeat button before minimizing, after which completion moves through
        // the list.
        click(R.id.suffle_btn);
        click(R.id.suffle_btn);
        click(R.id.minimize);
        MediaPlayer audio = popup.get().audioPlayer;
        assertEquals(DataSource.toDataSource(b), shadowOf(audio).getDataSource());
        // as a device's player, refuse a new file while one is loaded
        shadowOf(audio).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Completion of b loads a, and completion of a wraps back to b.
        shadowOf(audio).invokeCompletionListener();
        assertEquals(DataSource.toDataSource(a), shadowOf(audio).getDataSource());
        assertTrue(audio.isPlaying());
        shadowOf(audio).invokeCompletionListener();
        assertEquals(DataSource.toDataSource(b), shadowOf(audio).getDataSource());
    }

    /**
     * Opens the gallery in popup mode and its first folder (once), taps the video at position
     * and returns the service the tap started, or null.
     */
    private Intent tap(int position) {
        // Each test gets a new instance with gallery null, so the gallery is built and its first
        // folder opened only on the first tap of a test.
        if (gallery == null) {
            Intent intent = new Intent(app, GalleryActivity.class).putExtra("flag", "single")
                    .putExtra("inputType", "video").putExtra("fullscreenmode", "popumode");
            gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
            // The idle lets the folders load before the first row is read.
            idleFor(0);
            RecyclerView folders = gallery.findViewById(R.id.gridview12);
            ((View) folders.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
            idleFor(0);
        }
        RecyclerView videos = gallery.findViewById(R.id.gridview12);
        // getChildAt counts laid-out rows, so position is the row's index among those rows.
        videos.getChildAt(position).findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
        // Null when the tap started no service.
        return shadowOf(app).getNextStartedService();
    }

    private <T extends android.app.Service> ServiceController<T> start(Class<T> service, Intent intent) {
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Created and started with flags 0 and startId 1; the window is looked up right away,
        // without an idle.
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        window = popupWindow();
        return controller;
    }

    /**
     * Opens the screen a notification's tap opens and returns the service intent it sends.
     */
    private Intent reopen(Notification notification) {
        Intent screen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartDefaultService.class.getName(), screen.getComponent().getClassName());
        // The screen finishes in onCreate, and the service intent it sent is then taken from the
        // queue.
        assertTrue(Robolectric.buildActivity(StartDefaultService.class, screen).create().get().isFinishing());
        return shadowOf(app).getNextStartedService();
    }

    /**
     * The player the video view would prepare: started on the current video, with the given size,
     * handed to the view's prepared listener.
     */
    private MediaPlayer prepare(VideoView video, int width, int height) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video).getVideoURIString());
        player.prepare();
        player.start();
        // The shadow's size fields are set directly, since the prepared listener reads the video
        // size from the player.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", height);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return player;
    }

    private View popupWindow() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Returns the first window with a video view, or null once no popup is open, which the
            // close checks rely on.
            if (view.findViewById(R.id.videoView) != null) {
                return view;
            }
        }
        return null;
    }

    private void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        // Gives the app's single process either foreground or cached importance, which the
        // fullscreen button checks before it grows the popup.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private void click(int id) {
        window.findViewById(id).performClick();
    }

    private int icon(int id) {
        // The resource id the background drawable was created from, so icons compare as R.drawable
        // ids.
        return shadowOf(window.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs what is due by then; 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
