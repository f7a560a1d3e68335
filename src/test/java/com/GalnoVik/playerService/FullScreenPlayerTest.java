/*
 * Robolectric tests that drive the full-screen player from a tap in the gallery, then follow the
 * video as it is handed to a popup service or to background audio in PlayAudioService. The
 * background audio is then controlled from its notification and from NotificationReturnSlot.
 * Activities and services share playback state through static fields, so setUp puts each one back
 * before every test. Helpers do what the running app would do but Robolectric only records: they
 * build each started activity or service from the recorded intent. They also deliver notification
 * button intents back to the same service controller, so commands reach the one service instance
 * under test.
 */
package com.GalnoVik.playerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.GalnoVik.Gallary.Adapters.GridViewVideoAdapter;
import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.service.DefaultService;
import com.GalnoVik.service.serviceOne;
import com.GalnoVik.service.serviceTwo;
import com.GalnoVik.setting.AppSettings;
import com.kajaru.videopopup.R;
import com.kajaru.videopopup.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The full-screen player as the gallery opens it, and the popup and background audio it hands its
 * video to.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerTest {

    /**
     * Application context through which the tests reach the notification, window and service
     * records.
     */
    private Application app;
    /**
     * Start id counter, incremented before every startCommand so each intent delivered to a
     * service in a test carries a new id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Runs before any test adds videos with TestMedia, which the gallery then lists.
        TestMedia.install();
        app = RuntimeEnvironment.getApplication();
        // Static fields keep their values across activities, services and tests. Each is reset so
        // one test's position, repeat mode, player or popup does not reach the next.
        GridViewVideoAdapter.currentpos = 0;
        serviceOne.instance = null;
        MainActivity.url = null;
        MainActivity.mVodView = null;
        MainActivity.back_ground_flag_on = false;
        MainActivity.repeatMode = 0;
        PlayAudioService.objPlayer = null;
        PlayAudioService.audioUrl = null;
        PlayAudioService.flag_open_video = 1;
        PlayAudioService.songIndex = 0;
        NotificationReturnSlot.flag_open_video = 1;
    }

    /** Opens the gallery as the first screen's full-screen button does, opens the only folder and taps a video. */
    private MainActivity tapInGallery(int index) {
        // These extras ask the gallery for one video in full-screen mode, the way the first screen
        // opens it.
        Intent open = new Intent(app, GalleryActivity.class).putExtra("flag", "single")
                .putExtra("inputType", "video").putExtra("fullscreenmode", "fullscreen");
        // setup().visible() lets the RecyclerView lay out, since getChildAt only returns children
        // after layout.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().visible().get();
        // Lets the gallery's posted work run before its grid is read; the first row is then the
        // only folder, which the parent of its image view opens.
        settle();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gridview12);
        ((View) grid.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
        settle();
        // After the folder opens, the grid rows are its videos, and index picks which one's open
        // button is pressed.
        grid.getChildAt(index).findViewById(R.id.btnopen).performClick();
        // Robolectric records the started activity instead of launching it, so the player is built
        // from that exact intent and receives the gallery's extras.
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, play).setup().get();
    }

    private void settle() {
        // Runs the main-looper tasks that fall due within 100 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the audio play 100 ms past the end of its track. */
    private void playToEnd() {
        // Time left in the track, e.g. a 4000 ms track at position 0 idles 4100 ms. Completion
        // handling therefore runs, and any restarted track is 100 ms in.
        int left = PlayAudioService.objPlayer.getDuration() - PlayAudioService.objPlayer.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left + 100));
    }

    private static ShadowVideoView video(View view) {
        return shadowOf((VideoView) view);
    }

    private static int icon(View view) {
        // Resource id the view's background drawable was created from, compared against R.drawable
        // ids to read which icon is shown.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private ServiceController<PlayAudioService> startAudio(Activity from) {
        from.findViewById(R.id.backgroundBtn).performClick();
        // The background button only records a service start, so the service is built and started
        // here with that intent.
        Intent start = shadowOf(from).getNextStartedService();
        assertEquals(PlayAudioService.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(PlayAudioService.class, start).create().startCommand(0, ++startId);
    }

    private Notification audioNotification() {
        // Looks up the notification posted under id 101, where the audio controls are expected.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    /** Taps a button of the audio notification and hands the service the intent its PendingIntent sends. */
    private void tapNotification(ServiceController<PlayAudioService> audio, int button) {
        // contentView is a RemoteViews; applying it inflates real views whose click fires the
        // button's PendingIntent.
        tap(audio, audioNotification().contentView.apply(app, null).findViewById(button));
    }

    private void tap(ServiceController<PlayAudioService> audio, View button) {
        button.performClick();
        // The started-service intent the click produced goes to the same controller, so the
        // running PlayAudioService gets the command.
        audio.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++startId);
    }

    private String songName() {
        View panel = audioNotification().contentView.apply(app, null);
        return ((TextView) panel.findViewById(R.id.textSongName)).getText().toString();
    }

    private List<View> popups() {
        // Popups are windows added to the WindowManager, and the shadow keeps the list of added
        // views.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    @Test
    public void galleryTapPlaysFileFullScreenAndRepeatCycles() throws Exception {
        String path = TestMedia.addVideo("Movies", "trip.mp4", 8000);
        MainActivity player = tapInGallery(0);

        assertEquals(path, player.getIntent().getStringExtra("id"));
        assertEquals(path, video(MainActivity.mVodView).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(MainActivity.mVodView).getCurrentVideoState());
        View repeat = player.findViewById(R.id.repeatBtn);
        assertEquals(R.drawable.popup_pause_one, icon(repeat));
        int[] icons = {R.drawable.popup_reapeat_one, R.drawable.popup_reapeat_list, R.drawable.popup_pause_one};
        // Three clicks walk the modes 1, 2, 0: 1 shows repeat-one, 2 repeat-list, and 3 % 3 == 0
        // returns to the starting icon.
        for (int mode = 1; mode <= 3; mode++) {
            repeat.performClick();
            assertEquals(mode % 3, MainActivity.repeatMode);
            assertEquals(icons[mode - 1], icon(repeat));
        }
    }

    @Test
    public void popupButtonGoesOnInDefaultServiceFromPositionWithRepeatMode() throws Exception {
        String path = TestMedia.addVideo("Movies", "trip.mp4", 8000);
        MainActivity player = tapInGallery(0);
        // Two repeat clicks leave mode 2, and the position and mode must both carry over into the
        // popup.
        MainActivity.mVodView.seekTo(3000);
        player.findViewById(R.id.repeatBtn).performClick();
        player.findViewById(R.id.repeatBtn).performClick();
        player.findViewById(R.id.popupBtn).performClick();

        // Opening the popup pauses the full-screen video.
        assertEquals(ShadowVideoView.PAUSE, video(MainActivity.mVodView).getCurrentVideoState());
        Intent start = shadowOf(player).getNextStartedService();
        assertEquals(DefaultService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DefaultService.class, start).create().startCommand(0, 1);
        // The newest window is last in the list.
        View popup = popups().get(popups().size() - 1);
        assertEquals(path, video(popup.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals(3000, ((VideoView) popup.findViewById(R.id.videoView)).getCurrentPosition());
        assertEquals(R.drawable.popup_reapeat_list, icon(popup.findViewById(R.id.suffle_btn)));
    }

    @Test
    public void popupButtonWithMultipleViewPicksTheGallerysService() throws Exception {
        String path = TestMedia.addVideo("Movies", "trip.mp4", 8000);
        // With the multiple-view setting on, popups go to serviceOne and serviceTwo instead of
        // DefaultService.
        AppSettings.getSettings(app).setMultipleView(true);
        MainActivity player = tapInGallery(0);
        MainActivity.mVodView.seekTo(1200);
        // One click gives mode 1, hence the repeat-one icon in the popup.
        player.findViewById(R.id.repeatBtn).performClick();
        player.findViewById(R.id.popupBtn).performClick();

        Intent start = shadowOf(player).getNextStartedService();
        assertEquals(serviceOne.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(serviceOne.class, start).create().startCommand(0, 1);
        View popup = popups().get(popups().size() - 1);
        assertEquals(path, video(popup.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals(1200, ((VideoView) popup.findViewById(R.id.videoView)).getCurrentPosition());
        assertEquals(R.drawable.popup_reapeat_one, icon(popup.findViewById(R.id.suffle_btn)));
        // serviceOne now holds the first slot, so the next popup goes to serviceTwo.
        player.findViewById(R.id.popupBtn).performClick();
        assertEquals(serviceTwo.class.getName(), shadowOf(player).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backgroundButtonPlaysAudioControlledFromItsNotification() throws Exception {
        // Three files in one folder; the test asserts that tapInGallery(1) plays second.mp4 and
        // that next runs second, third, then wraps to first.
        String third = TestMedia.addVideo("Movies", "third.mp4", 9000);
        String second = TestMedia.addVideo("Movies", "second.mp4", 8000);
        String first = TestMedia.addVideo("Movies", "first.mp4", 7000);
        MainActivity player = tapInGallery(1);
        MainActivity.mVodView.seekTo(2500);
        ServiceController<PlayAudioService> audio = startAudio(player);

        // Starting background audio pauses the video and picks up its 2500 ms position.
        assertEquals(ShadowVideoView.PAUSE, video(MainActivity.mVodView).getCurrentVideoState());
        assertEquals(second, PlayAudioService.audioUrl);
        assertTrue(PlayAudioService.objPlayer.isPlaying());
        assertEquals(2500, PlayAudioService.objPlayer.getCurrentPosition());
        assertEquals("second.mp4", songName());
        // Pressed again, the audio goes on in one player, and the first one is let go.
        MediaPlayer earlier = PlayAudioService.objPlayer;
        audio = startAudio(player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(earlier).getState());
        assertEquals(2500, PlayAudioService.objPlayer.getCurrentPosition());

        // The play button toggles: the first tap pauses, the second resumes.
        tapNotification(audio, R.id.play);
        assertFalse(PlayAudioService.objPlayer.isPlaying());
        tapNotification(audio, R.id.play);
        assertTrue(PlayAudioService.objPlayer.isPlaying());

        tapNotification(audio, R.id.next);
        assertEquals(third, PlayAudioService.audioUrl);
        assertEquals("third.mp4", songName());
        assertTrue(PlayAudioService.objPlayer.isPlaying());
        // The folder's last file wraps to its first.
        tapNotification(audio, R.id.next);
        assertEquals(first, PlayAudioService.audioUrl);

        // After the wrap to first.mp4 its playback runs 1500 ms, the position the reopened player
        // must show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The album art stops the service and reopens the player on the current file at the
        // current position, clearing the shared MediaPlayer.
        tapNotification(audio, R.id.imageViewAlbumArt);
        assertTrue(shadowOf(audio.get()).isStoppedBySelf());
        ActivityController<MainActivity> reopened =
                Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(first, video(MainActivity.mVodView).getVideoURIString());
        assertEquals(1500, MainActivity.mVodView.getCurrentPosition());
        assertNull(PlayAudioService.objPlayer);
        // Turned, it is made again from the same intent and keeps the file.
        reopened.recreate();
        assertEquals(first, video(MainActivity.mVodView).getVideoURIString());

        // Background audio started again from the reopened player takes its file, first.mp4.
        ServiceController<PlayAudioService> again = startAudio(reopened.get());
        assertEquals(first, PlayAudioService.audioUrl);
        // Next goes on from the reopened file, not from the one first tapped in the gallery.
        tapNotification(again, R.id.next);
        assertEquals(second, PlayAudioService.audioUrl);
        // Kept so the test can check the cross button released this player.
        MediaPlayer stopped = PlayAudioService.objPlayer;
        tapNotification(again, R.id.cross);
        assertTrue(shadowOf(again.get()).isStoppedBySelf());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        assertNull(PlayAudioService.objPlayer);
        // The cross also cancels the audio notification.
        assertNull(audioNotification());
    }

    @Test
    public void endOfTrackRepeatsOrPlaysNextByRepeatMode() throws Exception {
        // first.mp4 is 4000 ms, which keeps each playToEnd wait short.
        String second = TestMedia.addVideo("Movies", "second.mp4", 9000);
        String first = TestMedia.addVideo("Movies", "first.mp4", 4000);
        MainActivity player = tapInGallery(0);
        View repeat = player.findViewById(R.id.repeatBtn);
        // Mode 1 repeats the same track.
        repeat.performClick();
        startAudio(player);

        playToEnd();
        assertEquals(first, PlayAudioService.audioUrl);
        assertTrue(PlayAudioService.objPlayer.isPlaying());
        // 100 ms is the time playToEnd idles past the end, so the track restarted right at
        // completion.
        assertEquals(100, PlayAudioService.objPlayer.getCurrentPosition());

        // Mode 2 moves to the folder's next file at the end.
        repeat.performClick();
        playToEnd();
        assertEquals(second, PlayAudioService.audioUrl);
        assertEquals("second.mp4", songName());
        assertTrue(PlayAudioService.objPlayer.isPlaying());
        // The folder's last file wraps to its first.
        playToEnd();
        assertEquals(first, PlayAudioService.audioUrl);

        // Mode 0 stops at the end and shows the play icon.
        repeat.performClick();
        playToEnd();
        assertEquals(first, PlayAudioService.audioUrl);
        assertFalse(PlayAudioService.objPlayer.isPlaying());
        View panel = audioNotification().contentView.apply(app, null);
        // The notification's play button shows play_gray_60 once playback has stopped.
        assertEquals(R.drawable.play_gray_60, shadowOf(((ImageView) panel.findViewById(R.id.play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void returnSlotPostsPlayerNotificationAndFinishes() throws Exception {
        String next = TestMedia.addVideo("Movies", "next.mp4", 9000);
        TestMedia.addVideo("Movies", "trip.mp4", 8000);
        ServiceController<PlayAudioService> audio = startAudio(tapInGallery(0));
        // Built with no intent; it posts the player notification under id 2 and finishes straight
        // away.
        Activity slot = Robolectric.buildActivity(NotificationReturnSlot.class).setup().get();

        Notification panel = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        View shown = panel.contentView.apply(app, null);
        // The panel names the file audio is playing, trip.mp4.
        assertEquals("trip.mp4", ((TextView) shown.findViewById(R.id.textSongName)).getText().toString());
        assertTrue(slot.isFinishing());

        // Its buttons send their commands in the "DO" extra.
        tap(audio, shown.findViewById(R.id.play));
        assertFalse(PlayAudioService.objPlayer.isPlaying());
        tap(audio, shown.findViewById(R.id.next));
        assertEquals(next, PlayAudioService.audioUrl);
        assertTrue(PlayAudioService.objPlayer.isPlaying());
    }
}
