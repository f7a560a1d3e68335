/*
 * Drives the gallery in popup mode under Robolectric and checks the popups that open while the
 * multiple-view setting is on. Each test first changes settings through `setting`, which opens the
 * settings screen from the gallery and clicks one box. It then taps grid positions with `tap`; a
 * tap that starts a service leaves its intent queued, and `run` takes that intent, creates and
 * starts the named service and drains the main looper. Popup windows are found among the window
 * manager's views by their minimize button, in the order they were added. Static fields of the
 * three popup services are reset before each test so each starts from the same values.
 */
package com.GalnoVik.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Popups started from the gallery with the settings screen's values: up to three at once, each
 * minimized to its own notification and brought back, and background play and subtitles; and
 * what playback errors, the volume button, phone calls and closing do to them.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPopupTest {
    /**
     * Paths of the four clips; `setUp` fills it so that grid position i shows videos[i].
     */
    private final String[] videos = new String[4];
    private GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        // These are static fields, so each test sets them back to the same starting values here,
        // before any popup starts.
        serviceOne.savedPosition = 0;
        serviceOne.videoHeight = 0;
        serviceOne.audioOnly = false;
        serviceOne.repeatCounter = 0;
        serviceTwo.savedPosition = 0;
        serviceTwo.repeatCounter = 0;
        serviceTwo.audioFallback = false;
        serviceThree.savedPosition = 0;
        serviceThree.audioUnsupported = false;
        // rows are listed newest first, so position i shows videos[i]
        for (int i = videos.length - 1; i >= 0; i--) {
            // Going from index 3 down to 0 adds clip3 first and clip0 last, so clip0 is the newest
            // and sits at position 0, and clip3 sits at position 3.
            videos[i] = TestMedia.addVideo("Movies", "clip" + i + ".mp4", 4000);
        }
        // With these extras a grid tap starts a popup service, whose intent the tests read back
        // through `nextService` or `run`.
        Intent intent = new Intent().putExtra("flag", "single").putExtra("inputType", "video")
                .putExtra("fullscreenmode", "popumode");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the folder is opened.
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // Opens the first folder so the grid lists the four clips.
        openFolder();
    }

    @Test
    public void multipleViewOpensUpToThreePopupsFromTheGallery() throws Exception {
        // Before the multiple-view box is clicked, a tap starts the single DefaultService; its
        // intent is taken off the queue here so it does not reach the `run` calls below.
        tap(0);
        assertEquals(DefaultService.class.getName(), nextService().getComponent().getClassName());

        // From here on, taps start serviceOne, serviceTwo and serviceThree in turn, one per
        // distinct video.
        setting(R.id.multipleViewBox);
        tap(0);
        run(serviceOne.class);
        // Tapping the video that is already open shows a toast and queues no service.
        tap(0);
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
        assertNull(nextService());
        tap(1);
        run(serviceTwo.class);
        tap(2);
        run(serviceThree.class);
        // A fourth distinct video is refused while three popups are open.
        tap(3);
        assertEquals("Maximum Of 3 Popups Allowed", ShadowToast.getTextOfLatestToast());
        assertNull(nextService());

        // Windows come back in the order they were added, so popup i shows the video tapped at
        // position i.
        List<View> popups = popups();
        assertEquals(3, popups.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(videos[i], shadowOf(videoOf(popups.get(i))).getVideoURIString());
        }
    }

    @Test
    public void eachPopupMinimizesToItsNotificationAndItsScreenBringsItBack() throws Exception {
        setting(R.id.multipleViewBox);
        Class<?>[] services = {serviceOne.class, serviceTwo.class, serviceThree.class};
        Class<?>[] screens = {StartService.class, StartService2.class, StartService3.class};
        NotificationManager notifications = (NotificationManager) gallery.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 3; i++) {
            tap(i);
            Service popup = run(services[i].asSubclass(Service.class));
            View view = lastPopup();
            // Each popup gets its own position (1500, 1501, 1502), so the check after reopening
            // shows that it restored its own position and not another popup's.
            videoOf(view).seekTo(1500 + i);
            // With background play off, minimizing removes the window and stops the service.
            view.findViewById(R.id.minimize).performClick();
            assertFalse(popups().contains(view));
            assertTrue(shadowOf(popup).isStoppedBySelf());

            // Popup i posts notification id i + 1, so serviceOne uses 1, serviceTwo 2 and
            // serviceThree 3; the text is the clip's file name, such as clip1.mp4.
            Notification notification = shadowOf(notifications).getNotification(i + 1);
            assertEquals(new File(videos[i]).getName(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Each service's notification opens its own screen: StartService, StartService2 or
            // StartService3. Building that screen sends the service intent that `run` then takes.
            Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(screens[i].getName(), reopen.getComponent().getClassName());
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), reopen).setup();
            run(services[i].asSubclass(Service.class));
            VideoView back = videoOf(lastPopup());
            assertEquals(videos[i], shadowOf(back).getVideoURIString());
            assertEquals(1500 + i, back.getCurrentPosition());
            // The reopened popup plays on without a further tap.
            assertTrue(back.isPlaying());
        }
    }

    @Test
    public void closingAPopupFreesItsPlaceForTheNextTap() throws Exception {
        setting(R.id.multipleViewBox);
        tap(0);
        run(serviceOne.class);
        tap(1);
        // The middle service and its window are kept to check the close below.
        Service two = run(serviceTwo.class);
        View view = lastPopup();
        tap(2);
        run(serviceThree.class);

        // The cross closes the middle popup while the other two stay open.
        view.findViewById(R.id.cross).performClick();
        assertTrue(shadowOf(two).isStoppedBySelf());
        assertFalse(popups().contains(view));
        // The freed place is taken again: the next tap starts serviceTwo rather than being
        // refused, and it shows clip3.
        tap(3);
        run(serviceTwo.class);
        assertEquals(videos[3], shadowOf(videoOf(lastPopup())).getVideoURIString());
    }

    @Test
    public void aPlayingVideoIsKnownAfterItsFolderIsOpenedAgain() throws Exception {
        setting(R.id.multipleViewBox);
        tap(0);
        run(serviceOne.class);
        // Leaving the folder with the gallery's btn and opening it again reloads the list; the
        // video playing in serviceOne is still recognized as playing.
        gallery.findViewById(R.id.btn).performClick();
        openFolder();
        tap(0);
        assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
        assertNull(nextService());
    }

    @Test
    public void backgroundPlayKeepsTheNextPopupsAudioGoingWhenMinimized() throws Exception {
        setting(R.id.multipleViewBox);
        // With background play on as well, minimizing keeps the service running and moves playback
        // to its audio player.
        setting(R.id.backgroundPlayBox);
        tap(0);
        serviceOne popup = run(serviceOne.class);
        View view = lastPopup();
        view.findViewById(R.id.minimize).performClick();

        assertFalse(popups().contains(view));
        // Unlike the plain minimize, the service is not stopped, and its foreground notification
        // names the clip.
        assertFalse(shadowOf(popup).isStoppedBySelf());
        assertTrue(popup.audioPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(videos[0]), shadowOf(popup.audioPlayer).getDataSource());
        Notification notification = shadowOf(popup).getLastForegroundNotification();
        assertEquals("clip0.mp4", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // reopened, the popup goes on from where the audio got to
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Taken before reopening, because the check below needs the old player after the service
        // has ended it.
        MediaPlayer audio = popup.audioPlayer;
        Robolectric.buildActivity(StartService.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        // The same service object gets a second start command with startId 2, as a notification
        // tap on a running service would give, so its existing window is reused rather than a new
        // one added.
        popup.onStartCommand(nextService(), 0, 2);
        assertEquals(view, lastPopup());
        // Reopening ends the audio player, and the video picks up from the audio's position: at
        // least 1000 after the 1000 ms idle.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
        assertTrue(videoOf(view).getCurrentPosition() >= 1000);
        assertTrue(videoOf(view).isPlaying());
    }

    @Test
    public void listRepeatTakesTheSecondPopupsBackgroundAudioToTheNextFile() throws Exception {
        setting(R.id.multipleViewBox);
        setting(R.id.backgroundPlayBox);
        tap(0);
        run(serviceOne.class);
        tap(1);
        serviceTwo popup = run(serviceTwo.class);
        // Set after the popup has started and before it is minimized; with this value, the
        // completion of videos[1] loads videos[2].
        serviceTwo.repeatCounter = 2;
        lastPopup().findViewById(R.id.minimize).performClick();

        // the player takes calls in the wrong state as a device does: it goes to its error state
        shadowOf(popup.audioPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Firing completion moves the audio player to the next clip and changes the foreground
        // notification's text to that clip's name.
        shadowOf(popup.audioPlayer).invokeCompletionListener();
        assertEquals(DataSource.toDataSource(videos[2]), shadowOf(popup.audioPlayer).getDataSource());
        assertTrue(popup.audioPlayer.isPlaying());
        Notification notification = shadowOf(popup).getLastForegroundNotification();
        assertEquals("clip2.mp4", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void subtitlesShowTheSrtBesideTheVideoInTheNextPopup() throws Exception {
        // The .srt sits beside the clip with the same base name; its one cue runs from 1.000 to
        // 2.500 seconds.
        TestMedia.writeFile(videos[0].replace(".mp4", ".srt"), "1\n00:00:01,000 --> 00:00:02,500\nHello there\n");
        setting(R.id.multipleViewBox);
        setting(R.id.subtitleBox);
        tap(0);
        run(serviceOne.class);
        View view = lastPopup();
        // The prepared listener gets a started player on the clip, as the video view would hand it
        // one.
        shadowOf(videoOf(view)).getOnPreparedListener().onPrepared(playing(videos[0]));
        // Idling 1500 ms puts the clock inside the cue, between 1000 and 2500, so its text shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        TextView subtitles = (TextView) view.findViewById(R.id.subs_box);
        assertEquals(View.VISIBLE, subtitles.getVisibility());
        assertEquals("Hello there", subtitles.getText().toString());
    }

    @Test
    public void inFileSubtitlesMakeTheNextPopupOfferThePlayersTracks() throws Exception {
        String srt = videos[0].replace(".mp4", ".srt");
        TestMedia.writeFile(srt, "1\n00:00:01,000 --> 00:00:02,500\nHello there\n");
        setting(R.id.multipleViewBox);
        // The in-file subtitle box, not the side-file one used by the test above.
        setting(R.id.internalSubtitleBox);
        tap(0);
        serviceOne popup = run(serviceOne.class);
        View view = lastPopup();
        // Robolectric's player reports no tracks of the file itself, so text tracks added to it
        // stand in. Being first in the list, they leave the button hidden: the popup shows the
        // button only for a text track after the video and audio tracks of a real file.
        MediaPlayer player = playing(videos[0]);
        player.addTimedTextSource(srt, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
        player.addTimedTextSource(srt, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
        // A metadata update makes the popup read the player's tracks and build the subtitle
        // choices from them.
        popup.onInfo(player, MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0);
        // performClick works on the button even while it is hidden, so the dialog can still be
        // checked.
        view.findViewById(R.id.subtitle_btn).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is shown from a service, which has no activity window, so it needs the
        // overlay window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        // Three rows: Disable at row 0 and one row per added text track.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        assertEquals("Disable", dialog.getListView().getAdapter().getItem(0).toString());
        assertEquals("Track 1 - [und]", dialog.getListView().getAdapter().getItem(1).toString());

        // the picked track stays picked through later info events, such as buffering
        shadowOf(dialog).clickOnItem(2);
        // A buffering event after the pick must not reset the choice; the dialog opened again
        // afterwards still checks row 2.
        popup.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        view.findViewById(R.id.subtitle_btn).performClick();
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void theGalleryButtonAsksForTheOverlayPermissionInAnOverlayDialog() throws Exception {
        // With overlay permission reported as missing, the app button of the second popup shows
        // the request dialog.
        ShadowSettings.setCanDrawOverlays(false);
        setting(R.id.multipleViewBox);
        tap(0);
        run(serviceOne.class);
        tap(1);
        run(serviceTwo.class);
        lastPopup().findViewById(R.id.app).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        // Shown from a service, this dialog also needs the overlay window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
    }

    @Test
    public void closedPopupsLetGoOfCallStateAndProgressUpdates() throws Exception {
        setting(R.id.multipleViewBox);
        Class<?>[] services = {serviceOne.class, serviceTwo.class, serviceThree.class};
        Service[] popups = new Service[3];
        for (int i = 0; i < 3; i++) {
            tap(i);
            popups[i] = run(services[i].asSubclass(Service.class));
        }
        List<View> views = popups();
        for (int i = 0; i < 3; i++) {
            views.get(i).findViewById(R.id.cross).performClick();
            // `run` never destroys a service, so onDestroy is called here after the cross, and the
            // position text is then set to a marker that later progress updates would overwrite.
            popups[i].onDestroy();
            ((TextView) views.get(i).findViewById(R.id.mplayer_curpos)).setText("closed");
        }
        // a call after the close leaves the closed popups' videos as they were
        for (int i = 0; i < 3; i++) {
            // Each popup's own telephony service is set to ringing.
            shadowOf((TelephonyManager) popups[i].getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_RINGING);
        }
        // The 500 ms idle gives call handling and progress updates time to run; the closed popups
        // must do neither, so every video still plays and every position text still reads closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (View view : views) {
            assertTrue(videoOf(view).isPlaying());
            assertEquals("closed", ((TextView) view.findViewById(R.id.mplayer_curpos)).getText().toString());
        }
    }

    @Test
    public void aFailingEntryIsRetriedOnceAndTheNextBackwardStepsPastIt() throws Exception {
        setting(R.id.multipleViewBox);
        tap(0);
        run(serviceOne.class);
        tap(1);
        run(serviceTwo.class);
        View view = lastPopup();
        VideoView video = videoOf(view);
        // the entry played as a full-HD video, then fails: it is tried once more, then skipped
        MediaPlayer fullHd = sized(videos[1], 1920, 1080);
        // The entry is prepared first, so the errors that follow hit a video that had already
        // started.
        shadowOf(video).getOnPreparedListener().onPrepared(fullHd);
        // The first error reloads the same entry; the second moves on to videos[2].
        shadowOf(video).getOnErrorListener().onError(fullHd, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(videos[1], shadowOf(video).getVideoURIString());
        shadowOf(video).getOnErrorListener().onError(fullHd, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(videos[2], shadowOf(video).getVideoURIString());

        // Stepping back from videos[2] passes over the failed videos[1] to videos[0]; the skip is
        // then spent, so forward reaches videos[1] and back returns to videos[0] as usual.
        view.findViewById(R.id.backword_btn).performClick();
        assertEquals(videos[0], shadowOf(video).getVideoURIString());
        view.findViewById(R.id.forword_btn).performClick();
        assertEquals(videos[1], shadowOf(video).getVideoURIString());
        view.findViewById(R.id.backword_btn).performClick();
        assertEquals(videos[0], shadowOf(video).getVideoURIString());
    }

    @Test
    public void afterTheVolumeButtonTheNextVideoStillSizesThePopup() throws Exception {
        setting(R.id.multipleViewBox);
        tap(0);
        run(serviceOne.class);
        tap(1);
        run(serviceTwo.class);
        tap(2);
        run(serviceThree.class);
        View view = lastPopup();
        VideoView video = videoOf(view);
        // The volume button is pressed before the next prepare, which must still go through the
        // popup's own prepared listener.
        view.findViewById(R.id.popup_btn).performClick();
        shadowOf(video).getOnPreparedListener().onPrepared(sized(videos[2], 1280, 720));
        view.findViewById(R.id.forword_btn).performClick();
        // videos[3] is portrait, 720 wide by 1280 high, so a popup sized from it ends up taller
        // than wide.
        shadowOf(video).getOnPreparedListener().onPrepared(sized(videos[3], 720, 1280));

        WindowManager.LayoutParams size = (WindowManager.LayoutParams) view.getLayoutParams();
        // A positive width with a greater height shows that the portrait size was applied after
        // the volume button.
        assertTrue(size.width > 0 && size.height > size.width);
    }

    /**
     * Clicks the parent of the first bucket row's image, which opens that folder.
     */
    private void openFolder() {
        RecyclerView grid = layOut();
        ((View) grid.getChildAt(0).findViewById(R.id.imageViewFromMediaChooserBucketRowView).getParent()).performClick();
    }

    private RecyclerView layOut() {
        // Lets posted loading finish before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gridview12);
        // the ad stand-in takes the whole height of the screen, so the grid is laid out by hand
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Laying out at 320 by 800 binds the rows, which findViewHolderForAdapterPosition needs.
        grid.layout(0, 0, 320, 800);
        return grid;
    }

    /**
     * The grid is laid out again before every tap, because the holder for a position is null when
     * its row is not bound.
     */
    private void tap(int position) {
        layOut().findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
    }

    private void setting(int box) {
        // The gallery's setting button starts SettingActivity; its intent is checked and then used
        // to build that screen.
        gallery.findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        // One click on the given box; the screen is then paused, stopped and destroyed, as leaving
        // it would do.
        screen.get().findViewById(box).performClick();
        screen.pause().stop().destroy();
    }

    private Intent nextService() {
        // Takes the next queued service intent, or null when none is queued, which the refused
        // taps check.
        return shadowOf(gallery).getNextStartedService();
    }

    private <T extends Service> T run(Class<T> service) {
        Intent intent = nextService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Starts with flags 0 and startId 1, then idles the main looper fully so that work the
        // service posts has run before the test looks.
        T started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private List<View> popups() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> popups = new ArrayList<View>();
        // Only windows with a minimize button count, and the list keeps the window manager's
        // order.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.minimize) != null) {
                popups.add(view);
            }
        }
        return popups;
    }

    private View lastPopup() {
        List<View> popups = popups();
        // Throws when no popup is open.
        return popups.get(popups.size() - 1);
    }

    private static VideoView videoOf(View popup) {
        return (VideoView) popup.findViewById(R.id.videoView);
    }

    private static MediaPlayer sized(String path, final int width, final int height) throws Exception {
        // Overrides the size getters so the popup's prepared listener sees the chosen size.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }
        };
        // Loading and preparing the clip puts the player in the prepared state that the listener
        // receives.
        player.setDataSource(path);
        player.prepare();
        return player;
    }

    private static MediaPlayer playing(String path) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Started, so isPlaying is true, as for a video view whose playback has begun.
        player.start();
        return player;
    }
}
