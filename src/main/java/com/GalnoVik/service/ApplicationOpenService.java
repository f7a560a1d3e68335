/*
 * Runs a floating video player as a started service whose window is added straight to the
 * WindowManager over other apps. onCreate builds the overlay window parameters and inflates and
 * attaches the view, then goes foreground and registers home-button and call-state watchers. Each
 * onStartCommand either loads the "videoPath" extra or, when startMode is 10000, resumes from the
 * static fields that the minimize button saved. The prepared listener sizes the window from the
 * video's aspect ratio. Drag, pinch, single tap and the button listeners all mutate the one shared
 * params object and push it with updateViewLayout. Minimize either hands playback to a looping
 * background MediaPlayer or posts a reopen notification and stops the service.
 */
package com.GalnoVik.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.GalnoVik.Gallary.Adapters.GridViewVideoAdapter;
import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.Gallary.config.InputLibraryConfig;
import com.GalnoVik.playerService.ScreenOrientationEnforcer;
import com.GalnoVik.playerService.VodView;
import com.GalnoVik.popupVideoModule.HomeWatcher;
import com.GalnoVik.popupVideoModule.OnHomePressedListener;
import com.GalnoVik.popupVideoModule.SubtitleView;
import com.GalnoVik.setting.AppSettings;
import com.kajaru.videopopup.R;
import com.kajaru.videopopup.activity.kajaru_FirstScreen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements OnInfoListener so onInfo can list the embedded text tracks of each new player, and
 * OnSeekBarChangeListener for the progress bar wired up in inflateview.
 */
public class ApplicationOpenService extends Service implements MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the running service while the popup exists, and FullscreenButtonListener passes it to
     * StaaticVariable.OpenApp. It is set to null on close, on a plain minimize, on a playback
     * error and when background audio fails.
     */
    public static Context instance;
    /**
     * savedPosition is a playback position in milliseconds, written by the minimize button and
     * read by startBackgroundAudio and the startMode 10000 resume, which then clears it to 0.
     * videoHeight and videoWidth come from the prepared player and pick portrait or landscape
     * sizing.
     */
    public static int app_flag1, savedPosition, videoHeight, videoWidth;
    int defaultState = 1;
    /**
     * Holds an index into the player's own track array, not into subtitleTrackNames; the dialog
     * converts between the two with trackOffset.
     */
    int selectedTrackIndex = 0; //value 0 for disable subtitle
    /**
     * Turns on handling of the video's embedded timed-text tracks, through onInfo and
     * setTimedTextListener.
     */
    boolean internalSubtitleEnabled = false;
    /**
     * Turns on the external .srt file that getSubtitlePath derives from playingUrl.
     */
    boolean subtitleEnabled = false;
    /**
     * Set by the volume button just before it reloads the video, so that the next prepare toggles
     * mute instead of reapplying the current state.
     */
    boolean restartPending = false;
    public static AppSettings settings;
    /**
     * Copies of currentSongIndex and the two subtitle flags, kept across the stop and restart that
     * minimize causes.
     */
    static int savedSongIndex;
    static boolean savedSubtitleEnabled, savedInternalSubtitle;
    /**
     * Becomes true when background audio cannot start. While it is true the call listener leaves
     * audioPlayer alone, and a startMode 10000 resume clears it.
     */
    static Boolean audioFallback = false;
    /**
     * Set to 9000 by the minimize button and to 3 once a 10000 resume has been handled. The value
     * 10000 selects the resume paths in inflateview and onStartCommand, and 9000 selects
     * audioPlayer as the call listener's target.
     */
    public static int startMode;
    /**
     * Path of the video in the popup; close and the error listener set it to null.
     */
    public static String playingUrl;
    ScreenOrientationEnforcer orientationEnforcer;
    InputLibraryConfig libraryConfig;
    HomeWatcher homeWatcher;
    /**
     * Labels for the subtitle dialog; element 0 is always "Disable" and the rest are rebuilt by
     * onInfo.
     */
    ArrayList<String> subtitleTrackNames = new ArrayList<String>();
    /**
     * Player whose tracks were last listed. onInfo compares against it so the list is built once
     * per player.
     */
    MediaPlayer subtitlePlayer;
    /**
     * Count of audio and video tracks met while scanning the track array, used to turn player
     * indexes into dialog positions.
     */
    int trackOffset = 0;
    Runnable hideControlsTask;
    private WindowManager wm;
    /**
     * Video width divided by height, set in the prepared listener and used by every sizing path to
     * derive one side from the other.
     */
    float videoAspectRatio;
    MediaPlayer audioPlayer;
    /**
     * Thread that polls until the app reaches the foreground after a fullscreen request.
     */
    Thread backgroundThread;
    public boolean Flag_show;
    /**
     * Created with the service, so it runs the auto-hide task on the thread that created the
     * service.
     */
    Handler controlHandler = new Handler();
    /**
     * Shared layout of the overlay window. Dragging, pinching, fullscreen, minimize and the
     * prepared listener all change this one object before calling updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    RelativeLayout videoFrame;
    TextView currentPositionText, maxPositionText;
    Button playButton, closeButton, fullscreenButton, minimizeButton, openAppButton, volumeButton, rewindButton, forwardButton, shuffleButton, subtitleButton;
    LinearLayout bottomLayout;
    RelativeLayout topLayout;
    SeekBar progressBar;
    Utilities utilities;
    private View myView;
    SubtitleView subtitleView;
    TextView subtitleTextView;
    private Intent intent;
    private String url1;
    /**
     * True while playback is muted; the volume button flips it and each onStartCommand prepare
     * resets it to false.
     */
    public boolean flag_volume = false;
    /**
     * Volatile because the polling thread reads it while the main thread clears it in
     * minimizeMethod.
     */
    volatile Boolean keepWaiting = true;
    /**
     * Both fields hold this service for the anonymous touch and home listeners that copy them.
     */
    private ApplicationOpenService touchServiceRef = ApplicationOpenService.this;
    private ApplicationOpenService serviceRef = ApplicationOpenService.this;
    private boolean isShuffle = false;
    Notification popupNotification;
    /**
     * Chooses what the minimize button does: true keeps the audio going in startBackgroundAudio,
     * false stops the service. It is loaded from settings only outside a 10000 start.
     */
    boolean backgroundPlayingPopup = false;
    protected boolean pendingFlag = false;
    String pendingUrl;
    /**
     * Runs mUpdateTimeTask, which refreshes the time labels and seek bar every 100 ms.
     */
    private Handler progressHandler = new Handler();
    private Runnable mUpdateTimeTask = new ProgressUpdateRunnable(ApplicationOpenService.this);
    /**
     * onCreate swaps the display dimensions in portrait, so screenWidth always holds the side that
     * is the width in landscape. In fullscreen these clamp the window as given, and in popup mode
     * they are used swapped.
     */
    int screenWidth, screenHeight;
    int counter = 1;
    /**
     * True while the window fills the screen; PopupModeRunnable sets it and minimizeMethod clears
     * it.
     */
    boolean isFullscreen = false;
    /**
     * Set when a call pauses playback so that the idle state, or a later onStartCommand, resumes
     * it.
     */
    boolean wasPlaying = false;
    PhoneCallListener phoneCallListener;
    protected boolean unusedEnabled = false;
    /**
     * Used as both the notify id and the PendingIntent request code in showNotification.
     */
    protected int notificationId = 5;
    VodView videoView;
    private Notification notification;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;


    /**
     * Stops the progress loop so it does not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        progressHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Removed again before updateProgressBar posts a fresh copy, so only one update chain
        // runs.
        progressHandler.removeCallbacks(mUpdateTimeTask);
        // Maps the seek bar position, whose max is 100 from inflateview, onto the video's duration
        // through utilities.progressToTimer.
        videoView.seekTo(utilities.progressToTimer(seekBar.getProgress(), videoView.getDuration()));
        updateProgressBar();
    }

    /**
     * Left empty, so seeking happens only when the drag ends in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * Pinch-resizes the window. mW and mH start at the view's size in onScaleBegin and are
     * multiplied by each event's scale factor, so the changes compound. For example, 400x225 at
     * factor 1.1 becomes 440x247 after int truncation. A size that fails the bounds still becomes
     * the new mW and mH, but the window keeps its old size.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int mW, mH;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            mW = (int) (mW * detector.getScaleFactor());
            mH = (int) (mH * detector.getScaleFactor());
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            // Portrait video must stay wider than Portrait_Width in pixels and landscape video
            // wider than Landscape_width, and the height must stay below screenWidth.
            if (videoHeight > videoWidth) {
                if (mW > convertDpToPixels(StaaticVariable.Portrait_Width) && mH < screenWidth) {
                    params.width = mW;
                    params.height = mH;
                    // The VodView, the frame and the overlay window are all resized to the same
                    // width and height so they stay in step.
                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            } else {

                if (mW > convertDpToPixels(StaaticVariable.Landscape_width) && mH < screenWidth) {
                    params.width = mW;
                    params.height = mH;
                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            }
            // Returning true makes the detector report the next factor relative to this event.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Hides the controls while pinching; a single tap brings them back.
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            // Seeds the running size from the window as it is now, which may be a size set by
            // fullscreen or an earlier pinch.
            mW = myView.getWidth();
            mH = myView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        }
    }


    /**
     * Runs once per service instance and builds the window before any start command arrives, since
     * onStartCommand uses videoView and params directly.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        utilities = new Utilities();
        instance = ApplicationOpenService.this;
        settings = AppSettings.getSettings(ApplicationOpenService.this);
        libraryConfig = InputLibraryConfig.getSettings(this);
        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        // In landscape the display width is taken as is, and in portrait it is swapped. Either way
        // screenWidth ends up with the landscape width.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
             screenWidth = w.getDefaultDisplay().getWidth();
             screenHeight = w.getDefaultDisplay().getHeight();
        } else {
             screenHeight = w.getDefaultDisplay().getWidth();
             screenWidth = w.getDefaultDisplay().getHeight();
        }
        orientationEnforcer = new ScreenOrientationEnforcer(this);
        // A phone-type overlay window that starts at WRAP_CONTENT until the prepared listener
        // sizes it. FLAG_NOT_FOCUSABLE lets key input reach the app underneath, and
        // FLAG_LAYOUT_NO_LIMITS lets a drag move it past the screen edges.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Must run after params and wm are set, because inflateview ends by adding myView with
        // them.
        inflateview();
        startHomeWatcher();
        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());
        // Runs as a foreground service under id 300 from ICE_CREAM_SANDWICH on;
        // startBackgroundAudio later calls startForeground again with id 55.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification status = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Video Popup player")
                    .build();
            status.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(300, status);
        }
        phoneCallListener = new PhoneCallListener();
        // The listener is registered only if the telephony service exists, and onDestroy
        // unregisters it the same way.
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            telephony.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * A confirmed single tap, one that is not part of a double tap, restarts the 20-second
     * auto-hide timer and then flips the controls.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            controlHandler.removeCallbacks(hideControlsTask);
            controlHandler.postDelayed(hideControlsTask, 20000);
            togglevisibility();
            return true;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }
    }

    /**
     * Volume button. It reloads the same URI at the current position so that a new MediaPlayer
     * comes through onPrepared, where ReopenPreparedListener applies the mute change. Exceptions
     * during the reload are swallowed, and the new listener is attached afterwards either way.
     */
    class PopupButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            restartPending = true;
            try {
                int pos = videoView.getCurrentPosition();
                Uri uri = Uri.parse(playingUrl);
                // Detaches the subtitle view from the old player before the URI is replaced.
                if (subtitleView != null)
                    subtitleView.setPlayer(null);
                videoView.setVideoURI(uri);
                videoView.seekTo(pos);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
            } catch (Exception e) {
            }

            // Replaces the prepared listener set in onStartCommand. Prepares after this one no
            // longer resize the window or reset the volume until onStartCommand sets its own
            // listener again.
            videoView.setOnPreparedListener(new ReopenPreparedListener());
        }

        /**
         * Reattaches subtitles to the new player in the same way as onStartCommand's listener,
         * then handles the volume.
         */
        class ReopenPreparedListener implements MediaPlayer.OnPreparedListener {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (subtitleEnabled && playingUrl != null) {
                    if (StaaticVariable.isFileExist(getSubtitlePath(playingUrl))) {

                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setPlayer(mediaPlayer);
                        subtitleView.setSubSource(getSubtitlePath(playingUrl), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    } else {
                        subtitleView.setText("");
                        subtitleView.setVisibility(View.GONE);
                        subtitleView.setPlayer(mediaPlayer);
                        subtitleView.setSubSource(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    }

                }
                // After a button press the mute state is toggled: if it was muted, volume and icon
                // return and flag_volume clears, otherwise the player is muted and flag_volume is
                // set. A prepare without a press only reapplies the current flag_volume.
                if (restartPending) {
                    restartPending = false;
                    if (flag_volume) {
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        mediaPlayer.setVolume(100, 100);
                        flag_volume = false;
                    } else {
                        mediaPlayer.setVolume(0, 0);
                        volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                        flag_volume = true;
                    }
                } else {
                    if (flag_volume) {
                        mediaPlayer.setVolume(0, 0);
                        volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                    } else {
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        mediaPlayer.setVolume(100, 100);
                    }
                }
            }
        }
    }

    /**
     * Only hides and never shows, so a timer that fires after the user has already hidden the
     * controls leaves them hidden.
     */
    class AutoHideRunnable implements Runnable {
        @Override
        public void run() {
            if (topLayout.isShown() && bottomLayout.isShown())
                togglevisibility();
        }
    }

    /**
     * Fullscreen button. The first press asks StaaticVariable.OpenApp to bring the app up,
     * disables and dims nine controls, and starts a thread that waits for the app to reach the
     * foreground before enlarging. In fullscreen the press calls minimizeMethod instead.
     */
    class FullscreenButtonListener implements View.OnClickListener {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View view) {
            if (!isFullscreen) {
                StaaticVariable.OpenApp(instance);
                fullscreenButton.setClickable(false);
                openAppButton.setClickable(false);
                minimizeButton.setClickable(false);
                rewindButton.setClickable(false);
                forwardButton.setClickable(false);
                playButton.setClickable(false);
                shuffleButton.setClickable(false);
                volumeButton.setClickable(false);
                closeButton.setClickable(false);
                fullscreenButton.setAlpha(.5f);
                openAppButton.setAlpha(.5f);
                minimizeButton.setAlpha(.5f);
                rewindButton.setAlpha(.5f);
                forwardButton.setAlpha(.5f);
                playButton.setAlpha(.5f);
                shuffleButton.setAlpha(.5f);
                volumeButton.setAlpha(.5f);
                closeButton.setAlpha(.5f);
                // Reset before the thread starts so that a cancel from an earlier request does not
                // end the new wait at once.
                keepWaiting = true;
                backgroundThread = new Thread (new BackgroundWaitRunnable());
                backgroundThread.start();
            } else {
                minimizeMethod();
            }
        }

        /**
         * Checks every 100 ms until StaaticVariable.isAppIsInBackground reports false, or until
         * minimizeMethod clears keepWaiting. The enlargement is posted to the main looper because
         * window and view changes must happen on the UI thread.
         */
        class BackgroundWaitRunnable implements Runnable{

            @Override
            public void run() {
                while (keepWaiting) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!StaaticVariable.isAppIsInBackground(getApplicationContext())) {
                    new Handler(Looper.getMainLooper()).post(new PopupModeRunnable());
                    keepWaiting = false;
                    break;
                }
            }
        }
            /**
             * Fits the video to the screen: height first, then width from the aspect ratio,
             * clamped to screenWidth. For example, with screenWidth 1920 and screenHeight 1080 a
             * 16:9 video gets 1920x1080, while a ratio of 2.33 would need 2520 wide, so it becomes
             * 1920 wide and 1920/2.33 = 822 high.
             */
            class PopupModeRunnable implements Runnable {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    isFullscreen = true;
                    // Started here and stopped by minimizeMethod and by the minimize and close
                    // buttons while in fullscreen.
                    orientationEnforcer.start();
                    videoFrame.setBackgroundResource(R.color.popup_background_transparent);
                    // Zero offsets with CENTER gravity put the window back in the middle, whatever
                    // the drag had done.
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.CENTER;
                    params.height = screenHeight;
                    params.width = (int) (params.height * videoAspectRatio);
                    if (params.width > screenWidth) {
                        params.width = screenWidth;
                        params.height = (int) (params.width / videoAspectRatio);
                    }
                    // The controls were disabled in onClick; they are enabled again only now that
                    // the resize has been done.
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    wm.updateViewLayout(myView, params);
                    videoView.setFixedVideoSize(params.width, params.height);
                    fullscreenButton.setClickable(true);
                    openAppButton.setClickable(true);
                    minimizeButton.setClickable(true);
                    rewindButton.setClickable(true);
                    forwardButton.setClickable(true);
                    playButton.setClickable(true);
                    shuffleButton.setClickable(true);
                    volumeButton.setClickable(true);
                    closeButton.setClickable(true);
                    fullscreenButton.setAlpha(1f);
                    openAppButton.setAlpha(1f);
                    minimizeButton.setAlpha(1f);
                    rewindButton.setAlpha(1f);
                    forwardButton.setAlpha(1f);
                    playButton.setAlpha(1f);
                    shuffleButton.setAlpha(1f);
                    volumeButton.setAlpha(1f);
                    closeButton.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Has two roles. If fullscreen was requested but not reached, it re-enables the controls and
     * stops the polling thread. In fullscreen it returns to popup size: a fixed width in pixels by
     * video orientation, and a height from the aspect ratio, so a width of 500 px at ratio 1.78
     * gives 281.
     */
    @SuppressLint("NewApi")
    public void minimizeMethod() {
        if (!isFullscreen) {
            fullscreenButton.setClickable(true);
            openAppButton.setClickable(true);
            minimizeButton.setClickable(true);
            rewindButton.setClickable(true);
            forwardButton.setClickable(true);
            playButton.setClickable(true);
            shuffleButton.setClickable(true);
            volumeButton.setClickable(true);
            closeButton.setClickable(true);
            fullscreenButton.setAlpha(1f);
            openAppButton.setAlpha(1f);
            minimizeButton.setAlpha(1f);
            rewindButton.setAlpha(1f);
            forwardButton.setAlpha(1f);
            playButton.setAlpha(1f);
            shuffleButton.setAlpha(1f);
            volumeButton.setAlpha(1f);
            closeButton.setAlpha(1f);
            // keepWaiting is cleared only while the polling thread is alive; otherwise it stays as
            // it was.
            if(backgroundThread !=  null && backgroundThread.isAlive())
            keepWaiting = false;
        } else {
            isFullscreen = false;
            // Stops the enforcer that PopupModeRunnable started.
            orientationEnforcer.stop();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);

            if (videoHeight > videoWidth) {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;

                params.width = convertDpToPixels(StaaticVariable.Portrait_Width);

                params.height = (int) (params.width / videoAspectRatio);
                videoView.setFixedVideoSize(params.width, params.height);
                // updateViewLayout throws IllegalArgumentException when myView is not attached, as
                // after minimize removed it; the resize is then skipped.
                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {
                }
            } else {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = convertDpToPixels(StaaticVariable.Landscape_width);

                params.height = (int) (params.width / videoAspectRatio);
                videoView.setFixedVideoSize(params.width, params.height);
                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {
                }
            }
        }
    }

    /**
     * Opens GalleryActivity in a new task with values from libraryConfig as extras. Below Android
     * M the overlay permission needs no runtime check, so it opens directly; from M on it needs
     * canDrawOverlays, and otherwise a dialog leads to the permission screen.
     */
    class GalleryButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                intent = new Intent(ApplicationOpenService.this, GalleryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("flag", libraryConfig.get_Videocount_Type());
                intent.putExtra("inputType", libraryConfig.get_Input_Type());
                intent.putExtra("fullscreenmode", "popumode");
                startActivity(intent);
            } else if (Settings.canDrawOverlays(ApplicationOpenService.this)) {
                intent = new Intent(ApplicationOpenService.this, GalleryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("flag", libraryConfig.get_Videocount_Type());
                intent.putExtra("inputType", libraryConfig.get_Input_Type());
                intent.putExtra("fullscreenmode", "popumode");
                startActivity(intent);

            } else {
                showAlertDialog(ApplicationOpenService.this, "Permission needed", getString(R.string.System_permission_dialog_message));
            }

        }
    }

    /**
     * Opens the system overlay-permission screen for this package. FLAG_ACTIVITY_NEW_TASK is
     * needed because it is started from a service context.
     */
    public void requestManageOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the embedded-track chooser built from subtitleTrackNames.
     */
    class SubtitleButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showSubtitleTrackDialog();

        }
    }

    protected String getSubtitlePath(String filePath) {

        // This swaps the last extension for .srt, so "/sdcard/movie.mp4" becomes
        // "/sdcard/movie.srt". A path with no dot gets .srt added.
        return (filePath.lastIndexOf(".") < 0 ? filePath : filePath.substring(0, filePath.lastIndexOf("."))) + ".srt";
    }

    /**
     * Plays the same file as looping audio from savedPosition after the popup window has been removed.
     */
    protected void startBackgroundAudio() {


        // Each call creates a new player, and onDestroy or the 10000 resume releases it.
        audioPlayer = new MediaPlayer();
        // prepare runs synchronously. Failures are only printed, and the isPlaying check below
        // decides whether audio actually started.
        try {
            audioPlayer.setDataSource(playingUrl);
            audioPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioPlayer.setLooping(true);
        // Resumes from the position the minimize button saved, and loops so the service keeps
        // running.
        audioPlayer.seekTo(savedPosition);
        audioPlayer.start();
        if (audioPlayer.isPlaying()) {
            try {
                // The audio takes over the popup's mute state, and it is paused if the video was
                // paused when minimized.
                if (flag_volume)
                    audioPlayer.setVolume(0, 0);
                if (!videoView.isPlaying())
                    audioPlayer.pause();
            } catch (Exception e) {
            }
            // Keeps the service in the foreground with a notification that shows the file name.
            startForegroundNotification(55);
        } else {
            // If audio did not start, it falls back to the reopen notification and stops the
            // service; the flag makes the next 10000 resume reload backgroundPlayingPopup.
            audioFallback = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            instance = null;
            stopSelf();
        }
        // Shown in both branches, after the success or failure message.
        Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
    }


    /**
     * Pauses on ringing or off-hook and resumes on idle only if this listener did the pausing,
     * tracked by wasPlaying. During ringing then off-hook, the second state finds nothing playing
     * and changes nothing, so idle resumes once.
     */
    class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Ringing and off-hook both pause, and idle resumes what they paused. The target is
                // audioPlayer when startMode is 9000, otherwise the video view.
                if (startMode == 9000) {
                    // Skips the audio player while background audio has failed or has not been
                    // created.
                    if (audioFallback != null && !audioFallback && audioPlayer != null && audioPlayer.isPlaying()){
                        wasPlaying = true;
                        audioPlayer.pause();
                    }
                }else {
                    if(videoView != null && videoView.isPlaying()){
                        wasPlaying = true;
                        videoView.pause();
                        playButton.setBackgroundResource(R.drawable.play);
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && wasPlaying) {
                // wasPlaying is cleared first, so a repeated idle state does not restart playback.
                wasPlaying = false;
                if (startMode != 9000) {
                    videoView.start();
                    playButton.setBackgroundResource(R.drawable.pause_1);
                } else {
                    if (audioFallback != null && !audioFallback && audioPlayer != null)
                        audioPlayer.start();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (startMode == 9000) {
                    if (audioFallback != null && !audioFallback && audioPlayer != null && audioPlayer.isPlaying()){
                        wasPlaying = true;
                        audioPlayer.pause();
                    }
                } else {
                    if(videoView != null && videoView.isPlaying()){
                        wasPlaying = true;
                        playButton.setBackgroundResource(R.drawable.play);
                        videoView.pause();
                    }
                }
            }
            // The superclass call comes after this listener's own handling.
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Posts the reopen notification under notificationId; tapping it launches
     * StartServiceAppopenservice. FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the
     * same request code rather than creating another.
     */
    @SuppressLint("WrongConstant")
    protected Notification showNotification(int id) {
        popupNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(playingUrl).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, notificationId, new Intent(this, StartServiceAppopenservice.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true).setAutoCancel(false)
                .setSmallIcon(R.drawable.notification)
                .build();
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away, and FLAG_AUTO_CANCEL,
        // added after build, removes it when tapped.
        popupNotification.flags = popupNotification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, popupNotification);
        // Returns the notification also stored in popupNotification.
        return popupNotification;
    }

    /**
     * Inflates pop_xml, finds every control, restores or loads the subtitle and index state, wires
     * the listeners and finally adds the view as an overlay with params.
     */
    @SuppressLint("WrongConstant")
    public void inflateview() {
        myView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_xml, null);
        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener());
        videoView = (VodView) myView.findViewById(R.id.videoView);
        progressBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
        currentPositionText = (TextView) myView.findViewById(R.id.mplayer_curpos);
        maxPositionText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
        shuffleButton = (Button) myView.findViewById(R.id.suffle_btn);
        volumeButton = (Button) myView.findViewById(R.id.popup_btn);
        playButton = (Button) myView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
        topLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
        forwardButton = (Button) myView.findViewById(R.id.forword_btn);
        rewindButton = (Button) myView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
        subtitleView = (SubtitleView) myView.findViewById(R.id.subs_box);
        subtitleTextView = (TextView) myView.findViewById(R.id.SubtitleTextView);
        subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
        // Forward and rewind are hidden, though the fullscreen code still toggles them.
        forwardButton.setVisibility(View.GONE);
        rewindButton.setVisibility(View.GONE);
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setProgress(0);
        // The bar runs from 0 to 100, as a percentage of the duration.
        progressBar.setMax(100);
        fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);
        openAppButton = (Button) myView.findViewById(R.id.app);
        // Read before any URI is set, so these labels show whatever VodView reports when no video
        // is loaded.
        long totalDuration = videoView.getDuration();
        currentPositionText.setText(utilities.milliSecondsToTimer(videoView.getCurrentPosition()));
        maxPositionText.setText(utilities.milliSecondsToTimer(totalDuration));
        // Created here so it exists before onStartCommand posts it.
        hideControlsTask = new AutoHideRunnable();
        // A start with startMode of 10000 restores the statics saved by the minimize handler.
        // Any other start reads the settings, and only that path loads backgroundPlayingPopup.
        if (startMode == 10000) {
            currentSongIndex = savedSongIndex;
            subtitleEnabled = savedSubtitleEnabled;
            internalSubtitleEnabled = savedInternalSubtitle;
        } else {
            backgroundPlayingPopup = settings.getbackgroundplayingPopup();
            subtitleEnabled = settings.getSubtitle();
            currentSongIndex = GridViewVideoAdapter.currentpos;
            internalSubtitleEnabled = settings.getInternalSubtitle();
        }

        // Only shows the view; the prepared listener decides whether an .srt source is attached.
        if (subtitleEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
        }
        fullscreenButton.setOnClickListener(new FullscreenButtonListener());
        videoView.setOnErrorListener(new ErrorListener());
        subtitleButton.setOnClickListener(new SubtitleButtonListener());
        videoView.setOnCompletionListener(new CompletionListener());
        openAppButton.setOnClickListener(new GalleryButtonListener());
        volumeButton.setOnClickListener(new PopupButtonListener());
        // Play and pause, with the icon showing the action the next tap will take.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.play);
                    videoView.pause();

                } else {
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                }
            }
        });
        minimizeButton = (Button) myView.findViewById(R.id.minimize);
        closeButton = (Button) myView.findViewById(R.id.cross);
        // Minimize button. It saves state into statics, marks startMode 9000, then either
        // continues audio in the background or posts the reopen notification and stops. Any
        // exception, including one from removeView, is swallowed.
        minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the pending auto-hide so it does not run against a removed view.
                controlHandler.removeCallbacks(hideControlsTask);
                try {
                    if (isFullscreen) {
                        orientationEnforcer.stop();
                    }
                    // The position, track index and subtitle flags go into statics because this
                    // instance stops; inflateview() restores them when startMode is 10000.
                    savedPosition = videoView.getCurrentPosition();
                    // 9000 makes the call listener act on audioPlayer and makes the home watcher
                    // skip minimizeMethod.
                    startMode = 9000;
                    savedSongIndex = currentSongIndex;
                    savedSubtitleEnabled = subtitleEnabled;
                    savedInternalSubtitle = internalSubtitleEnabled;
                    if (subtitleView != null)
                        subtitleView.setPlayer(null);
                    // The window is removed before background audio starts, and the service keeps
                    // running for startBackgroundAudio.
                    if (backgroundPlayingPopup) {
                        wm.removeView(myView);
                        startBackgroundAudio();
                    } else {
                        Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
                        showNotification(1);
                        wm.removeView(myView);
                        // instance is cleared before stopSelf so that other code sees no live
                        // popup.
                        instance = null;
                        stopSelf();
                    }
                } catch (Exception e) {
                }
            }
        });

        // Close button. playingUrl is set to null, the window is removed and the service stops,
        // with no reopen notification.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlHandler.removeCallbacks(hideControlsTask);
                try {
                    if (isFullscreen) {
                        orientationEnforcer.stop();
                    }
                    playingUrl = null;
                    wm.removeView(myView);
                    instance = null;
                    stopSelf();
                } catch (Exception e) {
                }
            }
        });
        // Drags the window: on down it records the window offset and raw touch point, and on move
        // it adds the raw finger delta to that offset. layoutParams refers to the same object as
        // params, so a drag also changes the params used by later resizes.
        myView.setOnTouchListener(new View.OnTouchListener() {
            private WindowManager.LayoutParams layoutParams = params;
            private ApplicationOpenService service = touchServiceRef;
            private double startX;
            private double startY;
            private double downRawX, downRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event before the drag logic runs, so a pinch and a drag
                // can act on the same move.
                service.mScaleGestureDetector.onTouchEvent(event);
                service.mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = (int) (startX + (event.getRawX() - downRawX));
                        layoutParams.y = (int) (startY + (event.getRawY() - downRawY));
                        // In fullscreen the offset from centre is clamped to half the screen on
                        // each axis; with screenHeight 1080, y stays within -540 to 540. In popup
                        // mode the axes are swapped, because screenWidth holds the landscape
                        // width.
                        if (isFullscreen) {
                            if (layoutParams.y > screenHeight / 2) {
                                layoutParams.y = screenHeight / 2;
                            }
                            if (layoutParams.y < -screenHeight / 2) {
                                layoutParams.y = -screenHeight / 2;
                            }
                            if (layoutParams.x > screenWidth / 2) {
                                layoutParams.x = screenWidth / 2;
                            }
                            if (layoutParams.x < -screenWidth / 2) {
                                layoutParams.x = -screenWidth / 2;
                            }
                        } else {
                            if (layoutParams.y > screenWidth / 2) {
                                layoutParams.y = screenWidth / 2;
                            }
                            if (layoutParams.y < -screenWidth / 2) {
                                layoutParams.y = -screenWidth / 2;
                            }
                            if (layoutParams.x > screenHeight / 2) {
                                layoutParams.x = screenHeight / 2;
                            }
                            if (layoutParams.x < -screenHeight / 2) {
                                layoutParams.x = -screenHeight / 2;
                            }
                        }
                        service.wm.updateViewLayout(myView, layoutParams);
                        break;
                }
                // Returns false so the event is not consumed here and the view's own touch
                // handling still runs.
                return false;
            }
        });

        // If the overlay cannot be added, for example without the overlay permission, the
        // exception is swallowed and the service runs with no visible window.
        try {
            wm.addView(myView, params);
        } catch (Exception e) {
        }
    }

    /**
     * Routes the player's timed text to subtitleTextView; a TimedText with null text clears it,
     * and a null TimedText leaves it unchanged.
     */
    @SuppressLint("NewApi")
    protected void setTimedTextListener(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mediaPlayer, final TimedText text) {
                if (text != null) {
                    if (text.getText() != null)
                        subtitleTextView.setText(text.getText());
                    else
                        subtitleTextView.setText("");
                }

            }
        });
    }

    /**
     * Builds the dialog labels from the player's track list and selects its first timed-text
     * track. For tracks [video, audio, text, text], trackOffset is 2 when index 2 is reached, so
     * index 2 becomes "Track 1" and index 3 "Track 2", and track 2 is selected.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extras) {
        // The track list is built once for each player, so a later info event keeps the user's pick.
        if (internalSubtitleEnabled && subtitlePlayer != mediaPlayer) {
            subtitlePlayer = mediaPlayer;
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
            if (!subtitleTrackNames.isEmpty()) {
                subtitleTrackNames.clear();
            }
            // Starts at 0, the "Disable" entry, until a timed-text track is selected below.
            selectedTrackIndex = 0;
            subtitleTrackNames.add(0, "Disable"); //For disable subtitle
            trackOffset = 0;//as there always video and audio tracks along with subtitle so element at zero will not subtitle track
            boolean select = true;
            for (int i = 0; i < trackInfos.length; ++i) {
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    trackOffset = trackOffset + 1;
                }
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    subtitleTrackNames.add(i - (trackOffset - 1), "Track " + (i - (trackOffset - 1)) + " - [" + trackInfos[i].getLanguage() + "]");
                    if (select) {
                        mediaPlayer.selectTrack(i);
                        selectedTrackIndex = i;
                        select = false;
                    }
                }
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    trackOffset = trackOffset + 1;
                }

            }
            // The subtitle text and button are shown only if a track was selected; otherwise both
            // stay hidden.
            if (selectedTrackIndex != 0) {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
            }

        }
        // Returns true for every info event, subtitle-related or not.
        return true;
    }

    /**
     * Maps player indexes to dialog positions by subtracting trackOffset - 1. With the tracks in
     * the onInfo example, index 2 checks position 1, and picking position 2 selects index 3.
     * Picking "Disable" only hides the text view and selects no track.
     */
    @SuppressLint("InlinedApi")
    protected void showSubtitleTrackDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");
        String[] subtitles = new String[subtitleTrackNames.size()];
        subtitleTrackNames.toArray(subtitles);
        builder.setSingleChoiceItems(subtitles, selectedTrackIndex - (trackOffset - 1), new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int item) {

                selectedTrackIndex = item + (trackOffset - 1);
                if (item == 0) {
                    subtitleTextView.setVisibility(View.GONE);
                } else {
                    subtitleTextView.setVisibility(View.VISIBLE);
                    subtitlePlayer.selectTrack(selectedTrackIndex);
                }


                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // A service has no activity window to attach to, so the dialog is given a system-alert
        // window type.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 101 dp at density 1.5 is 151.5,
     * which becomes 152.
     */
    public int convertDpToPixels(int dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * On completion only the icon changes to play; nothing advances to another video.
     */
    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            playButton.setBackgroundResource(R.drawable.play);
        }
    }

    /**
     * Makes the service foreground with the given id while only background audio plays. Its
     * content matches showNotification, but it uses request code 5 and no PendingIntent flags.
     */
    @SuppressLint("WrongConstant")
    protected Notification startForegroundNotification(int id) {
        Intent intent = new Intent(this, StartServiceAppopenservice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        popupNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(playingUrl).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 5, intent, 0))
                .setOngoing(true).setAutoCancel(false)
                .setSmallIcon(R.drawable.notification)
                .build();
        startForeground(id, popupNotification);
        return popupNotification;
    }

    /**
     * Runs for every start of an existing or new instance. It either resumes a minimized video or
     * loads the "videoPath" extra, and then installs the prepared listener that sizes the window.
     */
    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Arms the 20-second auto-hide for the controls that the prepared listener shows.
            controlHandler.postDelayed(hideControlsTask, 20000);
        } catch (Exception e) {
        }

        // Registers onInfo from JELLY_BEAN_MR1 on, so embedded tracks are listed on each new
        // player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            videoView.setOnInfoListener(this);
        try {
            currentSongIndex = GridViewVideoAdapter.currentpos;
        } catch (Exception e) {

        }
        // Resumes a video that a call paused before this start.
        if (wasPlaying) {
            wasPlaying = false;
            videoView.start();
            playButton.setBackgroundResource(R.drawable.pause_1);
        }
        try {

            // On a 10000 start with background audio, this re-attaches the popup, takes the
            // position from the audio player and releases it, then resumes the video there. savedPosition
            // is then cleared so the next load starts at 0.
            if (startMode == 10000) {
                if (backgroundPlayingPopup) {
                    try {
                        // A BadTokenException here is swallowed and the resume continues.
                        wm.addView(myView, params);
                    } catch (WindowManager.BadTokenException e) {
                    }
                    // The audio position becomes the video's start point, and the audio player is
                    // released now that the video takes over.
                    savedPosition = audioPlayer.getCurrentPosition();
                    audioPlayer.stop();
                    audioPlayer.release();
                    // The icon and flag are set back to unmuted, matching the prepared listener,
                    // which restores full volume.
                    if (flag_volume) {
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        flag_volume = false;
                    }
                    // Leaves fullscreen so the restored window gets popup size.
                    if (isFullscreen) {

                        minimizeMethod();
                    }
                }
                videoView.setVideoURI(Uri.parse(playingUrl));
                videoView.seekTo(savedPosition);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                savedPosition = 0;
                updateProgressBar();
            } else {
                // For a normal start the path comes from the intent extra, and playingUrl follows
                // it.
                pendingUrl = intent.getStringExtra("videoPath");
                playingUrl = pendingUrl;
                videoView.setVideoURI(Uri.parse(pendingUrl));
            }

        } catch (Exception e) {
        }
        try {
            // On a 10000 start, backgroundPlayingPopup is reloaded from settings only after an
            // audio fallback, because inflateview skips loading it on that path. startMode then
            // becomes 3, so the next start is handled as a normal one.
            if (startMode == 10000) {
                if (audioFallback != null) {
                    if (audioFallback) {
                        backgroundPlayingPopup = settings.getbackgroundplayingPopup();
                        audioFallback = false;
                    }
                }
                startMode = 3;
            } else {
                // A normal start plays at once and resets the bar, and the progress loop starts
                // here.
                videoView.start();
                progressBar.setProgress(0);
                progressBar.setMax(100);
                updateProgressBar();
            }
        } catch (Exception e) {
        }
        // Handles each prepare: it attaches timed text and .srt subtitles, reads the video size,
        // sizes the window for fullscreen or popup mode, and shows the controls.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(final MediaPlayer mediaPlayer) {

                        // Timed-text listening needs JELLY_BEAN and is wired only when embedded
                        // subtitles are turned on.
                        if (internalSubtitleEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            setTimedTextListener(mediaPlayer);


                        // Attaches the matching .srt when StaaticVariable.isFileExist finds it.
                        // Otherwise it blanks and hides the view but still attaches the player
                        // with a null source.
                        if (subtitleEnabled && playingUrl != null) {
                            if (StaaticVariable.isFileExist(getSubtitlePath(playingUrl))) {

                                subtitleView.setVisibility(View.VISIBLE);
                                subtitleView.setPlayer(mediaPlayer);
                                subtitleView.setSubSource(getSubtitlePath(playingUrl), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                            } else {
                                subtitleView.setText("");
                                subtitleView.setVisibility(View.GONE);
                                subtitleView.setPlayer(mediaPlayer);
                                subtitleView.setSubSource(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                            }
                        }

                        videoHeight = mediaPlayer.getVideoHeight();
                        videoWidth = mediaPlayer.getVideoWidth();
                        // Float division, so 1280x720 gives 1.78 and 720x1280 gives 0.5625.
                        videoAspectRatio = (float) videoWidth / videoHeight;
                        // Fullscreen uses the same fit as PopupModeRunnable: full height first,
                        // then clamped to screenWidth.
                        if (isFullscreen) {
                            params.x = 0;
                            params.y = 0;
                            params.gravity = Gravity.CENTER;
                            params.height = screenHeight;
                            params.width = (int) (params.height * videoAspectRatio);
                            if (params.width > screenWidth) {
                                params.width = screenWidth;
                                params.height = (int) (params.width / videoAspectRatio);
                            }
                            videoView.setFixedVideoSize(params.width, params.height);
                            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                            wm.updateViewLayout(myView, params);

                        } else {
                            // Popup mode fixes the width by orientation and derives the height; a
                            // width of 300 px at ratio 0.5625 gives 533.
                            if (videoHeight > videoWidth) {
                                params.width = convertDpToPixels(StaaticVariable.Portrait_Width);

                                params.height = (int) (params.width / videoAspectRatio);
                                videoView.setFixedVideoSize(params.width, params.height);
                                wm.updateViewLayout(myView, params);
                            } else {
                                params.width = convertDpToPixels(StaaticVariable.Landscape_width);
                                params.height = (int) (params.width / videoAspectRatio);
                                videoView.setFixedVideoSize(params.width, params.height);
                                wm.updateViewLayout(myView, params);
                            }
                        }
                        // Every prepare here resets volume to full, the unmuted icon and
                        // flag_volume.
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        mediaPlayer.setVolume(100, 100);
                        flag_volume = false;
                        // Shows the controls after every prepare.
                        bottomLayout.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.VISIBLE);
                    }
                }

        );
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    /**
     * Defers to the superclass, so removing the app's task has no effect of its own on the popup.
     */
    @Override
    @SuppressLint("NewApi")
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Non-cancelable dialog with two choices: "Cancel" closes it, and "Open Settings" goes to the
     * overlay-permission screen.
     */
    public void showAlertDialog(Context context, String title, CharSequence message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));
        if (title != null) alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.setNegativeButton("Open Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestManageOverlayPermission();
                    }
                });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * isShown also requires visible ancestors, so the controls are hidden only when both bars are
     * actually on screen. Otherwise all three are made visible.
     */
    public void togglevisibility() {
        if (topLayout.isShown() && bottomLayout.isShown()) {
            topLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

        } else {
            topLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            playButton.invalidate();
            topLayout.invalidate();
            bottomLayout.invalidate();

        }

    }

    /**
     * Posts the first run after 100 ms, and the runnable then reposts itself. Callers that may
     * already have a loop running remove mUpdateTimeTask first, as onStopTrackingTouch does.
     */
    public void updateProgressBar() {
        progressHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Reads everything through progressService, the service passed to its constructor.
     */
    class ProgressUpdateRunnable implements Runnable {
        final ApplicationOpenService progressService;

        ProgressUpdateRunnable(ApplicationOpenService service) {
            progressService = service;
        }

        @Override
        public void run() {
            long totalDuration = progressService.videoView.getDuration();
            long currentDuration = progressService.videoView.getCurrentPosition();
            // Displaying Total Duration time
            progressService.maxPositionText.setText(progressService.utilities.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            progressService.currentPositionText.setText(progressService.utilities.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            progressService.progressBar.setProgress(progressService.utilities.getProgressPercentage(currentDuration, totalDuration));
            // Reposts itself every 100 ms; only removeCallbacks on progressHandler (seek bar drag or
            // onDestroy) stops it.
            progressService.progressHandler.postDelayed(this, 100);
        }
    }

    /**
     * Song index copied from GridViewVideoAdapter.currentpos, or from savedSongIndex on a 10000
     * start, and saved again on minimize.
     */
    private int currentSongIndex = 0;

    /**
     * Stops the home watcher, unregisters the call listener with LISTEN_NONE, ends the progress
     * loop and releases any background audio player. Removing the window is left to the close,
     * minimize and error paths that stop the service.
     */
    @Override
    public void onDestroy() {
        if (homeWatcher != null)
            homeWatcher.stopWatch();
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null)
            telephony.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        progressHandler.removeCallbacks(mUpdateTimeTask);
        if (audioPlayer != null)
            audioPlayer.release();
        super.onDestroy();
    }

    /**
     * Defers to the superclass, with no handling of its own.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * On a home press, a fullscreen popup is shrunk, or a pending fullscreen request is cancelled
     * through minimizeMethod, unless the popup was already minimized with startMode 9000.
     */
    private void startHomeWatcher() {
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            private ApplicationOpenService service = serviceRef;

            @Override
            public void onHomePressed() {
                if (startMode != 9000)
                    service.minimizeMethod();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeWatcher.startWatch();
    }

    /**
     * On a playback error it shows a toast, clears the shared statics, stops the service and
     * removes the window. Returning true marks the error as handled, so the completion listener is
     * not called.
     */
    class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            Toast.makeText(getApplicationContext(), "Video Format Not Supported. Playing Next Video", Toast.LENGTH_LONG).show();
            ApplicationOpenService.playingUrl = null;
            ApplicationOpenService.instance = null;
            stopSelf();
            wm.removeView(myView);
            return true;
        }
    }
}
