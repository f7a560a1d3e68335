/*
 * Plays a video in a floating overlay window owned by a foreground service, and moves through the
 * gallery list in GridViewVideoAdapter.mGalleryModelList by the index currentSongIndex. onCreate
 * builds the window parameters and calls inflateview, which wires the controls and adds the view.
 * onStartCommand then picks the URL, starts the VodView and installs the prepared listener that
 * sizes the window from the video's aspect ratio. The two skip buttons, the completion listener
 * (driven by repeatCounter) and the error listener each pick an entry and restart playback.
 * Minimizing copies position, index and subtitle flags into static fields and then either keeps
 * the sound going in a second MediaPlayer or stops the service; a later start with startMode 250
 * restores that state. A Handler reposts ProgressUpdater every 100 ms for the seek bar, and a
 * phone-state listener pauses and resumes whichever player is active around calls.
 */
package com.GalnoVik.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.GalnoVik.Gallary.Adapters.GridViewVideoAdapter;
import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.Gallary.config.InputLibraryConfig;
import com.GalnoVik.playerService.MainActivity;
import com.GalnoVik.playerService.ScreenOrientationEnforcer;
import com.GalnoVik.playerService.VodView;
import com.GalnoVik.popupVideoModule.HomeWatcher;
import com.GalnoVik.popupVideoModule.OnHomePressedListener;
import com.GalnoVik.popupVideoModule.SubtitleView;
import com.GalnoVik.setting.AppSettings;
import com.kajaru.videopopup.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class serviceOne extends Service
        implements OnInfoListener, OnSeekBarChangeListener {
    int defaultFlag = 1;
    /**
     * Position in the player's full track array of the chosen timed-text track, not a position in
     * subtitleTrackNames. onInfo resets it to 0 and leaves it at 0 when no timed-text track is
     * selected, and that 0 is what hides the subtitle controls.
     */
    int selectedSubtitleTrack = 0;
    // Subtitle variables
    VodView videoView;
    /**
     * Read in inflateview, from settings for a fresh popup or from savedInternalSubtitle on a
     * reopen. It gates both onInfo and the timed-text listener that is attached on prepare.
     */
    boolean internalSubtitleEnabled = false;
    /**
     * Turns on external subtitles. On each prepare, a .srt file beside the video (path from
     * subtitlePathFor) is fed to subtitleView when that file exists.
     */
    boolean subtitleEnabled = false;
    /**
     * The last player whose tracks onInfo listed. showSubtitleDialog calls selectTrack on it, so
     * onInfo must have set it before a non-zero dialog choice is made.
     */
    MediaPlayer subtitlePlayer;
    Button subtitleButton, fullscreenButton, crossButton, volumeButton, playButton, backwardButton, forwardButton,
            appButton, repeatButton, minimizeButton;

    SubtitleView subtitleView;

    TextView subtitleText, currentPositionText, maxPositionText;
    SeekBar seekBar;
    /**
     * Count of audio and video tracks that onInfo has seen. Subtracting one less than this count
     * turns a track-array index into a dialog position, and adding it turns a dialog position back
     * into a track-array index.
     */
    int subtitleTrackOffset = 0;
    public boolean Flag_show;
    /**
     * Set by the volume button just before its reload, so that PreparedListener flips the mute
     * state once and then clears this flag.
     */
    boolean muteOnPrepare = false;
    /**
     * Static URL of the current video, also read by both notification builders and the background
     * audio player. The close button and the end-of-list branch of ErrorListener are the places
     * that set it to null.
     */
    public static String playingUrl;


    private WindowManager wm;
    Notification notificationCache;
    RelativeLayout controlsTopLayout, videoFrame;
    LinearLayout bottomLayout;
    /**
     * Static size of the last prepared video. The sizing code reads it to choose between the
     * portrait and landscape popup width, and ErrorListener reads the height.
     */
    public static int videoWidth;
    public static int videoHeight;
    private WindowManager.LayoutParams params;
    /**
     * Static reference to the running service, set in onCreate and set to null next to each
     * stopSelf call in this class. FullscreenClickListener passes it to StaaticVariable.OpenApp.
     */
    public static Context instance;
    HomeWatcher homeWatcher;
    CallStateListener callStateListener;
    // Set when a call paused playback, so that only that playback resumes when the call ends.
    boolean pausedByCall = false;
    MediaPlayer audioPlayer;
    /**
     * Posted on controlHandler 20 s after a start command or a confirmed tap. inflateview creates
     * it, so it already exists when onStartCommand first posts it.
     */
    Runnable hideControlsTask;
    /**
     * Static Boolean set to true when background audio could not start. The next reopen rereads
     * backgroundPlayingPopup from settings and clears it, and the call listener leaves the audio
     * player alone while it is true.
     */
    static Boolean audioOnly = false;
    Utilities utilities;
    /**
     * Static playback position in milliseconds. The minimize button writes it; the background
     * player and a reopened popup resume from it, and a reopen then sets it back to 0.
     */
    public static int savedPosition = 0;
    /**
     * Static, so the code the minimize button writes into startMode is still there for inflateview
     * and onStartCommand of the next service instance.
     */
    public static int app_flag, startMode;
    /**
     * Video width divided by height, recomputed on each prepare; 1920 by 1080 gives about 1.778.
     * The prepare, fullscreen and minimize code derive the window size from it.
     */
    float videoAspectRatio;
    public static String url_service1 = "";
    ScreenOrientationEnforcer orientationEnforcer;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Set once in onCreate, with width and height swapped when the device is not in landscape.
     * screenWidth therefore holds the display's landscape width and screenHeight its landscape
     * height: 2340 and 1080 on a 1080 by 2340 panel held upright.
     */
    int screenWidth, screenHeight;
    InputLibraryConfig libraryConfig;
    public static AppSettings settings;
    private View myView;
    Thread waitThread;
    //repeat Counter types
    // 0 : pause mode
    // 1 : Reapeat mode
    // 2 : REpeat list mode
    static int repeatCounter;
    /**
     * Index into GridViewVideoAdapter.mGalleryModelList of the entry now playing. A fresh popup
     * takes it from GridViewVideoAdapter.currentpos, and a reopen takes it from savedSongIndex.
     */
    private int currentSongIndex = 0;
    String mode = "";
    ArrayList<String> subtitleTrackNames = new ArrayList<String>();
    /**
     * Shared by two threads: minimizeMethod clears it on the main thread, and the fullscreen wait
     * thread polls it. volatile makes the cleared value visible to the polling loop.
     */
    volatile Boolean keepWaiting=true;
    private static int auxiliaryCounter;
    static int savedSongIndex;
    private boolean isShuffle = false;
    boolean backgroundPlayingPopup = false;
    static boolean savedSubtitle, savedInternalSubtitle;
    /**
     * Both handlers use the looper of the thread that creates the service, which is the main
     * thread. The progress loop and the auto-hide task therefore run where the views live.
     */
    private Handler progressHandler = new Handler(), controlHandler = new Handler();
    // Notification
    private Notification notification;
    private AudioManager mAudioManager;
    private Intent intent;
    //flag for volume
    public boolean flag_volume;

    private Runnable mUpdateTimeTask = new ProgressUpdater();
    // The prepared listener set in onStartCommand. The volume button's listener puts it back once
    // its own prepare is done.
    private MediaPlayer.OnPreparedListener preparedListener;
    protected boolean unusedFlag = false;
    //Variable for Auto Next Song Playing In case of Playback Error
    int playbackErrored = 1;
    /**
     * True from EnterFullscreenRunnable until minimizeMethod. It decides full-screen sizing on
     * prepare and which drag limits apply.
     */
    boolean fullscreenMode = false;
    protected boolean unusedFlag2 = false;

    private String entryUrl = "";

    /**
     * Used as both the notification ID and the pending intent's request code in showNotification,
     * so repeated calls replace one notification instead of adding more.
     */
    protected int notificationId = 1;

    /**
     * Hides both bars only when both are on screen; if either is hidden, both are shown, so after
     * one call the two bars agree again. isShown also requires the view to be attached and its
     * parents to be visible.
     */
    public void togglevisibility() {
        if (controlsTopLayout.isShown() && bottomLayout.isShown()) {
            controlsTopLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            controlsTopLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            controlsTopLayout.invalidate();
            bottomLayout.invalidate();
        }
    }

    /**
     * Only single taps are handled. A tap that is confirmed not to be part of a double tap toggles
     * the controls and restarts the auto-hide timer.
     */
    private class MySimpleOnGestureListener extends
            GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return super.onDoubleTapEvent(e);

        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {


            // Removing the pending task first keeps a single hide scheduled. Without this, a hide
            // left over from an earlier tap could close the controls well before 20 s after this
            // tap.
            controlHandler.removeCallbacks(hideControlsTask);
            controlHandler.postDelayed(hideControlsTask, 20000L);
            togglevisibility();
            return true;
        }


    }

    /**
     * Resizes the popup by pinch. onScaleBegin seeds mW and mH from the video view's current size,
     * and each onScale multiplies them by that step's factor before the new size is checked and
     * applied.
     */
    private class MyScaleGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {
        private int mH;
        private int mW;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The compound assignment narrows the float product back to int by truncation. 400
            // times 1.5 gives 600, while 401 times 1.5 gives 601, dropping the half.
            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();
            bottomLayout.setVisibility(View.GONE);
            controlsTopLayout.setVisibility(View.GONE);
            // A step is applied only when the width stays above the minimum popup width for the
            // video's orientation and the height stays below screenWidth. mW and mH keep following
            // the pinch even when a step is rejected, so a later step can still pass.
            if (videoHeight > videoWidth) {
                if (mW > convertDpToPixels(StaaticVariable.Portrait_Width) && mH < screenWidth) {
                    params.width = mW;
                    params.height = mH;
                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    // Both the frame inside the overlay and the overlay window itself get the new
                    // size, and the window only changes through updateViewLayout.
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
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            controlsTopLayout.setVisibility(View.GONE);
            // Starting from the view's on-screen size means each pinch continues from what is
            // visible, not from the values held in params.
            mW = videoView.getWidth();
            mH = videoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    }

    /**
     * Builds state in a fixed order. Settings, the library config and utilities come first because
     * inflateview reads them. params and wm must exist before inflateview, because it adds the
     * view with params and its touch listener keeps that same params object. After that the
     * service goes to the foreground under ID 400 on API 14 and above and starts listening for
     * call state.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        utilities = new Utilities();
        instance = this;
        settings = AppSettings.getSettings(this);
        libraryConfig = InputLibraryConfig.getSettings(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        } else {
            screenHeight = windowManager.getDefaultDisplay().getWidth();
            screenWidth = windowManager.getDefaultDisplay().getHeight();
        }
        orientationEnforcer = new ScreenOrientationEnforcer(serviceOne.this);
        // Before Android O the window uses TYPE_PHONE; from O on it uses TYPE_APPLICATION_OVERLAY.
        // In both cases the popup takes no key focus, lets touches outside it reach the app
        // behind, may extend past the screen edges and is told of outside touches. START|TOP
        // gravity makes x and y offsets from the top-left corner until the fullscreen or minimize
        // code switches gravity to CENTER.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = 0;
            params.y = 0;
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = 0;
            params.y = 0;
        }
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        inflateview();
        startHomeWatcher();
        mGestureDetector = new GestureDetector(serviceOne.this, new MySimpleOnGestureListener());
        // startForeground marks the service as user-visible so the system keeps it running while
        // the popup is up, and FLAG_ONGOING_EVENT marks the notification as ongoing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Video Popup player").build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(400, notification);
        }
        // Kept in a field because onDestroy must pass this same object with LISTEN_NONE to
        // unregister it.
        callStateListener = new CallStateListener();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the home-key watcher, the progress updater and the call-state listener, and
        // releases the background audio player, before the service goes away.
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }
        progressHandler.removeCallbacks(mUpdateTimeTask);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        super.onDestroy();
        if (isMyServiceRunning(serviceOne.class, getApplicationContext())) {
            Log.i("jj", "onStartCommand: " + isMyServiceRunning(serviceOne.class, getApplicationContext()));

        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true without any work keeps the track list empty while internal subtitles are
        // off, and keeps the list and the chosen track once they are built for this player.
        if (!internalSubtitleEnabled || mediaPlayer == subtitlePlayer) {
            return true;
        }
        // The player is kept so that showSubtitleDialog can switch tracks later. The list is
        // built from scratch on the first info event of each new player.
        subtitlePlayer = mediaPlayer;
        TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        boolean isFirstSubtitleTrack = true;
        if (!subtitleTrackNames.isEmpty()) {
            subtitleTrackNames.clear();
        }
        selectedSubtitleTrack = 0;

        // Position 0 is "Disable", so dialog position 0 means no subtitles and the track names
        // start at position 1.
        subtitleTrackNames.add(0, "Disable");

        subtitleTrackOffset = 0;
        // Each timed-text track is stored at its array index minus one less than the audio and
        // video tracks counted so far. For tracks video, audio, text, text: the video and audio
        // tracks bring the offset to 2. The text track at index 2 then becomes "Track 1" at
        // position 1 and is selected, and the one at index 3 becomes "Track 2" at position 2.
        for (int i = 0; i < trackInfo.length; i++) {

            if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {

                subtitleTrackOffset += 1;

            }
            if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {

                subtitleTrackNames.add(i - (subtitleTrackOffset - 1), "Track " + (i - (subtitleTrackOffset - 1))
                        + " - [" + trackInfo[i].getLanguage() + "]");

                // The first timed-text track is selected at once, so subtitles show without
                // opening the dialog.
                if (isFirstSubtitleTrack) {
                    subtitlePlayer.selectTrack(i);
                    selectedSubtitleTrack = i;
                    isFirstSubtitleTrack = false;
                }

            }

            if (trackInfo[i].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {

                subtitleTrackOffset += 1;

            }

        }
        // The controls show only when selectedSubtitleTrack has left 0, which happens when a
        // timed-text track was selected in the loop.
        if (selectedSubtitleTrack != 0) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleButton.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
            subtitleButton.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("jj", "onLowMemory: ");
    }

    /**
     * Handles each start request. It unbinds the previous subtitles, then either resumes a
     * minimized popup (startMode 250) or loads a new URL, starts playback and installs a fresh
     * preparedListener. A fresh start needs the "mode" extra: with it missing, mode.equals throws
     * and the surrounding catch skips that step.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The previous video's subtitle view is emptied and unbound, so its text does not linger
        // while the new video prepares.
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }
        mode = intent.getStringExtra("mode");
        try {
            // Hides the controls 20 s after each start command. hideControlsTask already exists
            // here because onCreate ran inflateview.
            controlHandler.postDelayed(hideControlsTask, 20000);
        } catch (Exception e) {
        }

        try {
            // startMode works as a mode code. 250 means reopening a minimized popup, 100
            // means minimized (set by the minimize button), and 3 means a restored popup is
            // playing again. Any other value starts a fresh popup.
            if (startMode == 250) {
                // With background playback on, minimizing removed the view and started
                // audioPlayer, so here the view is added back and audioPlayer is stopped before
                // the video resumes. With it off, the service was stopped; this is a new instance
                // whose inflateview has already added the view, and backgroundPlayingPopup is
                // still false.
                if (backgroundPlayingPopup) {
                    try {
                        wm.addView(myView, params);
                    } catch (BadTokenException e) {

                    }
                    // The position must be read before stop() and release(). A released player
                    // cannot report it, and the video resumes from savedPosition.
                    savedPosition = audioPlayer.getCurrentPosition();
                    audioPlayer.stop();
                    audioPlayer.release();
                    // The mute flag is cleared and the icon reset, in step with the prepare
                    // listener, which unmutes.
                    if (flag_volume) {
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        flag_volume = false;
                    }
                    if (fullscreenMode) {
                        minimizeMethod();
                    }
                }
                videoView.setVideoURI(Uri.parse(playingUrl));
                videoView.seekTo(savedPosition);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                // Reset so that a later reopen with no fresh minimize starts from the beginning.
                savedPosition = 0;
                updateProgressBar();

            } else {
                // "popup" mode takes the URL from GalleryActivity.videourl. Any other mode takes
                // MainActivity.url, and reads repeatCounter from the intent, defaulting to 0 when
                // the extra is missing.
                if (mode.equals("popup")) {
                    playingUrl = GalleryActivity.videourl;
                    url_service1 = playingUrl;
                    videoView.setVideoURI(Uri.parse(GalleryActivity.videourl));
                } else {
                    playingUrl = MainActivity.url;
                    url_service1 = playingUrl;
                    repeatCounter = intent.getIntExtra("repeatCounter", 0);

                    videoView.setVideoURI(Uri.parse(playingUrl));
                }
            }

        } catch (Exception e2) {
        }
        try {
            if (startMode == 250) {
                // audioOnly is a Boolean object, so it is tested for null before it is unboxed.
                if (audioOnly != null) {
                    if (audioOnly) {
                        backgroundPlayingPopup = settings.getbackgroundplayingPopup();
                        audioOnly = false;
                    }
                }
                // 3 is not 250, so a later start command on this instance takes the fresh-video
                // branches again.
                startMode = 3;
            } else {
                if (mode.equals("popup")) {
                    videoView.start();
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    updateProgressBar();
                } else {
                    // The non-popup start continues from MainActivity.mVodView's position, so
                    // playback picks up where that player was.
                    videoView.seekTo(MainActivity.mVodView.getCurrentPosition());
                    videoView.start();
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    updateProgressBar();
                }
            }
        } catch (Exception e1) {

        }
        // onInfo builds the internal track list and is hooked up only from API 17, so on older
        // versions that list stays empty.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(this);
        }
        // This listener runs on every prepare of videoView except the one that the volume button
        // starts, which goes through PreparedListener.
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The API 16 check matches MediaPlayer's timed-text callback, which
                // attachTimedTextListener registers on the freshly prepared player.
                if (internalSubtitleEnabled) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        attachTimedTextListener(mediaPlayer);
                    }
                }
                if (subtitleEnabled && (playingUrl != null)) {//If Subtitle is Enabled and File Path is not Null
                    // The .srt path is the video path with its extension swapped. When that file
                    // is absent, the view is hidden but still bound to the player with a null
                    // source.
                    if (StaaticVariable.isFileExist(subtitlePathFor(playingUrl))) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setPlayer(mediaPlayer);
                        subtitleView.setSubSource(subtitlePathFor(playingUrl), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    } else {
                        subtitleView.setText("");
                        subtitleView.setVisibility(View.GONE);
                        subtitleView.setPlayer(mediaPlayer);
                        subtitleView.setSubSource(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    }
                }


                videoHeight = mediaPlayer.getVideoHeight();
                videoWidth = mediaPlayer.getVideoWidth();
                // Float division: 1920 by 1080 gives about 1.778, and 1080 by 1920 gives 0.5625.
                videoAspectRatio = (float) videoWidth / videoHeight;
                // Fullscreen fits the video to the screen. The height is set first and the width
                // derived from the ratio; if that width is too large, the width is capped and the
                // height recomputed. With screenHeight 1080 and screenWidth 2340, a 1.778 video
                // gets 1920 by 1080. A 2.5 video would be 2700 wide, so it becomes 2340 by 936.
                if (fullscreenMode) {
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
                    // In popup size the width is a fixed value per orientation and the height
                    // follows the ratio. A 640 px width with a 1.778 video gives 360 px of height.
                    if (videoHeight > videoWidth) {
                        params.width = convertDpToPixels(StaaticVariable.Portrait_Width);//width of popup window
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
                //Unmute the audio when the popup starts
                volumeButton.setBackgroundResource(R.drawable.volume_icon);
                mediaPlayer.setVolume(100, 100);
                flag_volume = false;
                // Both control bars are shown after each prepare, even if a tap had hidden them.
                bottomLayout.setVisibility(View.VISIBLE);
                controlsTopLayout.setVisibility(View.VISIBLE);
            }
        };
        videoView.setOnPreparedListener(preparedListener);
        setRepeatButton();
        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cycles 0, 1, 2 and back to 0. Any other value is left as it is.
     */
    private void changeRepeatCounter() {

        if (repeatCounter == 0) {
            repeatCounter = 1;
        } else if (repeatCounter == 1) {
            repeatCounter = 2;
        } else if (repeatCounter == 2) {
            repeatCounter = 0;
        }
        Log.e("DefaultServ", "repeatCounter==" + repeatCounter);

    }

    /**
     * Looks for a running service with the given class name through
     * ActivityManager.getRunningServices. It is used here only for a log line in onDestroy.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A Home press calls minimizeMethod, which leaves fullscreen or re-enables the controls. The
     * call is skipped when startMode is 100, the code the minimize button sets.
     */
    private void startHomeWatcher() {

        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomePressed() {

                if (startMode != 100) {
                    minimizeMethod();
                }

            }

            @Override
            public void onHomeLongPressed() {

            }

        });
        homeWatcher.startWatch();
    }

    //video playback listener
    class ErrorListener implements OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            //Auto Playing Next Song In case of Error in Current Song
            playbackErrored = 2;
            // A video with height 1080 is retried once at the same index, while any other height
            // advances to the next list entry. After the last entry the popup is closed and the
            // service stops.
            if (videoHeight == 1080) {
                // The height is known again only once the retry prepares, so a file that fails
                // before that moves on at its next error.
                videoHeight = 0;
                try {
                    // The retry reloads the entry at the unchanged currentSongIndex.
                    entryUrl = GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex).url;
                    Uri videoUri = Uri.parse(entryUrl);
                    playingUrl = entryUrl;
                    videoView.setVideoURI(videoUri);
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    videoView.start();
                    updateProgressBar();
                } catch (Exception e2) {
                }
            } else {
                if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 1)) {


                    try {
                        // The index moves only after get succeeds, so if get throws,
                        // currentSongIndex stays where it was.
                        entryUrl = GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).url;
                        currentSongIndex = currentSongIndex + 1;
                        Uri videoUri = Uri.parse(entryUrl);
                        playingUrl = entryUrl;
                        videoView.setVideoURI(videoUri);
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        videoView.start();
                        updateProgressBar();
                    } catch (Exception e2) {

                    }

                } else {

                    // playingUrl is cleared before stopping, so a later reopen has no
                    // URL to restore.
                    playingUrl = null;
                    stopSelf();
                    instance = null;
                    wm.removeView(myView);
                }

            }

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener for it.
            return true;
        }


    }

    /**
     * Attached to backwardButton. It steps to lower list indices, skipping one entry whose
     * getFlag() is true, and wraps to the end of the list. From index 3 with entry 2 flagged it
     * plays entry 1. From index 1 with entry 0 flagged it shows the toast and plays the last
     * entry. At index 0 it plays the last entry, or the one before it when the last is flagged.
     */
    class NextClickListener implements OnClickListener {


        @Override
        public void onClick(View v) {
            // The controls are hidden during the switch, and the next prepare shows them again.
            bottomLayout.setVisibility(View.GONE);
            controlsTopLayout.setVisibility(View.GONE);
            // The subtitle view is unbound from the old player before the switch.
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }
            // On the first press after a playback error the index is first moved back one, which
            // undoes the advance made by ErrorListener.
            if (playbackErrored == 2) {
                currentSongIndex = currentSongIndex - 1;
                playbackErrored = 1;
            }
            if (currentSongIndex > 0) {

                try {
                    if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex - 1).getFlag()) {
                        playVideobyItsPosition(currentSongIndex - 1);
                    } else {
                        if (currentSongIndex > 1) {
                            playVideobyItsPosition(currentSongIndex - 2);
                        } else {
                            Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
                            playVideobyItsPosition(GridViewVideoAdapter.mGalleryModelList.size() - 1);
                        }
                    }
                } catch (Exception e1) {
                }

            } else {
                Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_LONG).show();
                if (!GridViewVideoAdapter.mGalleryModelList.get(GridViewVideoAdapter.mGalleryModelList.size() - 1).getFlag()) {
                    playVideobyItsPosition(GridViewVideoAdapter.mGalleryModelList.size() - 1);
                } else {
                    playVideobyItsPosition(GridViewVideoAdapter.mGalleryModelList.size() - 2);
                }
            }

        }
    }

    /**
     * Advances repeatCounter and refreshes the icon. The completion listeners read the new mode
     * only when a video ends.
     */
    class RepeatClickListener implements OnClickListener {


        @Override
        public void onClick(View v) {

            changeRepeatCounter();
            setRepeatButton();

        }
    }

    class SubtitleClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showSubtitleDialog();
        }
    }

    /**
     * Attached to forwardButton. It steps to higher indices, skipping one flagged entry, and wraps
     * to index 0 with a toast at the end. In a 10-entry list, index 5 with entry 6 flagged plays
     * entry 7, while index 8 with entry 9 flagged plays entry 0.
     */
    class PreviousClickListener implements OnClickListener {


        @Override
        public void onClick(View v) {
            bottomLayout.setVisibility(View.GONE);
            controlsTopLayout.setVisibility(View.GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }
            if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 1)) {
                Log.e("GridViewAds", "flag==" + GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
                if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                    playVideobyItsPosition(currentSongIndex + 1);
                } else {
                    if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 2)) {
                        playVideobyItsPosition(currentSongIndex + 2);
                    } else {
                        Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
                        playVideobyItsPosition(0);
                    }
                }

            } else {
                Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
                playVideobyItsPosition(0);
            }
        }
    }

    /**
     * Picks the icon for modes 0, 1 and 2. Any other value leaves the icon unchanged.
     */
    private void setRepeatButton() {
        if (repeatCounter == 0) {
            repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatCounter == 1) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else if (repeatCounter == 2) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }

    private serviceOne unusedService1;
    private serviceOne unusedService2;

    /**
     * playingUrl must be non-null here, because File's constructor throws on null. The
     * pending intent uses notificationId as its request code and replaces any earlier extras.
     */
    protected Notification showNotification(int id) {
        notificationCache = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(playingUrl).getName()).setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(
                        PendingIntent.getActivity(this, notificationId,
                                new Intent(this, StartService.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).build();
        notificationCache.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notificationId, notificationCache);
        return notificationCache;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // remove message Handler from updating progress bar
        progressHandler.removeCallbacks(mUpdateTimeTask);

    }

    /**
     * The updater is removed again before it is restarted, so only one copy loops after a drag.
     * The seek target comes from utilities.progressToTimer applied to the bar's progress and the
     * total duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = videoView.getDuration();
        int currentPosition = utilities.progressToTimer(seekBar.getProgress(), totalDuration);
        // forward or backward to certain seconds
        videoView.seekTo(currentPosition);
        // update timer progress again
        updateProgressBar();

    }

    // Continues playback as audio only while the popup is minimized
    protected void startAudioPlayback() {
        // prepare runs synchronously. A failing setDataSource or prepare only prints the stack
        // trace, and the isPlaying check after start then decides whether background playback goes
        // on or the service stops.
        audioPlayer = new MediaPlayer();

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
        audioPlayer.seekTo(savedPosition);//set the position to savedPosition
        audioPlayer.start();

        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0f, 0f);
                }
                // A video that was paused when minimized stays paused: the audio is paused right
                // after it starts.
                if (!videoView.isPlaying()) {
                    audioPlayer.pause();
                }
            } catch (Exception e) {
            }
            // ID 11 replaces the earlier foreground notification with one that names the file, and
            // tapping it sends an intent to StartService.
            startForegroundNotification(11);
            Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
            // When the background track ends, mode 2 moves to the next higher index, skipping one
            // flagged entry and wrapping to 0, and mode 1 replays the same entry. Mode 0 leaves
            // the player finished.
            audioPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (repeatCounter == 2) {
                        if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 1)) {
                            Log.e("GridViewAds", "flag==" + GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
                            if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                                playAudiobyItsPosition(currentSongIndex + 1);
                            } else {
                                if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 2)) {
                                    playAudiobyItsPosition(currentSongIndex + 2);
                                } else {
                                    playAudiobyItsPosition(0);
                                }
                            }

                        } else {
                            playAudiobyItsPosition(0);
                        }
                    } else if (repeatCounter == 1) {
                        //play the same song again
                        playAudiobyItsPosition(currentSongIndex);
                    }
                }
            });

        } else {
            // audioOnly records that background audio failed, so the next reopen rereads the
            // background setting, and a notification is left for reopening the popup.
            audioOnly = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            instance = null;
            stopSelf();
        }


    }

    class ProgressUpdater implements Runnable {


        @Override
        public void run() {
            // This reschedules itself every 100 ms until its callbacks are removed from
            // progressHandler.
            long totalDuration = videoView.getDuration();//tatal duration of video
            long currentDuration = videoView.getCurrentPosition();//current playbakc duration
            maxPositionText.setText(utilities.milliSecondsToTimer(
                    totalDuration));
            currentPositionText.setText(utilities.milliSecondsToTimer(
                    currentDuration));

            // Updating progress bar
            int progress = utilities
                    .getProgressPercentage(currentDuration, totalDuration);
            seekBar.setProgress(progress);

            // Running this thread after 100 milliseconds
            progressHandler.postDelayed(this, 100);
        }

    }

    /**
     * A null TimedText is ignored and the current line stays on screen. A TimedText with null text
     * clears the line.
     */
    @SuppressLint("NewApi")
    protected void attachTimedTextListener(MediaPlayer player) {
        player.setOnTimedTextListener(new OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (text == null) {

                } else if (text.getText() != null) {

                    subtitleText.setText(text.getText());
                } else {
                    subtitleText.setText("");
                }
            }
        });
    }

    /**
     * Puts the service in the foreground under the given ID, with the file name of playingUrl as
     * text, so playingUrl must be non-null. The pending intent uses request code 5 and no flags,
     * so an existing matching one is reused as it is.
     */
    protected Notification startForegroundNotification(int id) {
        Intent notificationIntent = new Intent(this, StartService.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationCache = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(playingUrl).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 5, notificationIntent, 0))
                .setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification).
                        build();
        startForeground(id, notificationCache);
        return notificationCache;
    }

    /**
     * Shows subtitleTrackNames as a single-choice dialog. The checked position is
     * selectedSubtitleTrack minus one less than subtitleTrackOffset: track 2 with offset 2 checks
     * position 1. With no track selected (0) and offset 2 the position is -1, which checks
     * nothing.
     */
    @SuppressLint("InlinedApi")
    protected void showSubtitleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(serviceOne.this,
                R.style.AlertDialogCustom));

        builder.setTitle("Subtitle track");

        String[] trackNames = new String[subtitleTrackNames.size()];
        trackNames = subtitleTrackNames.toArray(trackNames);
        builder.setSingleChoiceItems(trackNames, (selectedSubtitleTrack - (subtitleTrackOffset - 1)),
                new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int item) {
                        // A choice maps back the other way: position 2 with offset 2 selects track
                        // 3. Position 0 only hides the text and leaves the player's selected track
                        // in place.
                        selectedSubtitleTrack = (subtitleTrackOffset - 1) + item;

                        if (item == 0) {
                            subtitleText.setVisibility(View.GONE);
                        } else {
                            subtitleText.setVisibility(View.VISIBLE);
                            subtitlePlayer.selectTrack((subtitleTrackOffset - 1) + item);
                        }

                        dialog.dismiss();
                    }

                });
        final AlertDialog dialog = builder.create();
        // A Service has no activity window token, so the dialog has to use a system window type to
        // be shown at all. From Android O on that is TYPE_APPLICATION_OVERLAY, as for the popup.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Drops everything from the last dot and appends .srt, so /videos/clip.mp4 becomes
     * /videos/clip.srt. A path with no dot makes lastIndexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    protected String subtitlePathFor(String moviePath) {
        String pathWithoutExtension = moviePath.substring(0, moviePath.lastIndexOf("."));
        return pathWithoutExtension + ".srt";
    }

    /**
     * Scales by display density and adds 0.5 before the cast, which rounds positive values to the
     * nearest pixel: 100 dp at density 2.625 gives 262.5 + 0.5, so 263.
     */
    public int convertDpToPixels(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) ((dp * metrics.density) + 0.5f);
    }

    /**
     * Opens the system settings page for this package's draw-over-apps permission.
     * FLAG_ACTIVITY_NEW_TASK is required because a service, not an activity, starts it.
     */
    public void requestManageOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The "Open Settings" button calls requestManageOverlayPermission and the "Cancel" button
     * closes the dialog. setCancelable(false) stops the back key from dismissing it.
     */
    public void showAlertDialog(Context context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestManageOverlayPermission();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // Shown from the service, so it needs a system window type, as the subtitle dialog does.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * In fullscreen, a press shrinks the window back to popup size. Otherwise it calls
     * StaaticVariable.OpenApp, dims and disables nine buttons, and starts a thread. That thread
     * waits until StaaticVariable.isAppIsInBackground reports false, then has
     * EnterFullscreenRunnable enlarge the window on the main thread.
     */
    class FullscreenClickListener implements OnClickListener {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            if (fullscreenMode) {
                minimizeMethod();
            } else {
                StaaticVariable.OpenApp(serviceOne.instance);
                Toast.makeText(getApplicationContext(), getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
                fullscreenButton.setClickable(false);
                appButton.setClickable(false);
                minimizeButton.setClickable(false);
                backwardButton.setClickable(false);
                forwardButton.setClickable(false);
                playButton.setClickable(false);
                repeatButton.setClickable(false);
                volumeButton.setClickable(false);
                crossButton.setClickable(false);

                fullscreenButton.setAlpha(0.5f);
                appButton.setAlpha(0.5f);
                minimizeButton.setAlpha(0.5f);
                backwardButton.setAlpha(0.5f);
                forwardButton.setAlpha(0.5f);
                playButton.setAlpha(0.5f);
                repeatButton.setAlpha(0.5f);
                volumeButton.setAlpha(0.5f);
                crossButton.setAlpha(0.5f);
                // Set to true before the thread starts, because a value cleared by an earlier loop
                // or by minimizeMethod would otherwise end the new loop at once.
                keepWaiting=true;
                waitThread=new Thread(new WaitForBackgroundRunnable());
                waitThread.start();
            }
        }

        class WaitForBackgroundRunnable implements Runnable {


            @Override
            public void run() {
                // The loop ends either when the app is in the foreground or when minimizeMethod
                // clears keepWaiting.
                while(keepWaiting){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(!StaaticVariable.isAppIsInBackground(getApplicationContext())){
                        // View changes must run on the main thread, so the resize is posted to the
                        // main looper instead of being done here.
                        new Handler(Looper.getMainLooper()).post(new EnterFullscreenRunnable());
                        keepWaiting=false;
                        break;
                    }
                }

            }

            /**
             * Fits the window the same way as the prepare listener: height first, width from the
             * ratio, capped at screenWidth. It then re-enables the dimmed buttons.
             * orientationEnforcer is started here, and minimizeMethod or the minimize and close
             * buttons stop it.
             */
            class EnterFullscreenRunnable implements Runnable {


                @Override
                public void run() {
                    fullscreenMode = true;
                    orientationEnforcer.start();
                    videoFrame.setBackgroundResource(R.color.popup_background_transparent);
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.CENTER;
                    params.height = screenHeight;
                    params.width = (int) (params.height * videoAspectRatio);
                    if (params.width > screenWidth) {
                        params.width = screenWidth;
                        params.height = (int) (params.width / videoAspectRatio);
                    }
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    wm.updateViewLayout(myView, params);//updating popup layout
                    videoView.setFixedVideoSize(params.width, params.height);
                    fullscreenButton.setClickable(true);
                    appButton.setClickable(true);
                    minimizeButton.setClickable(true);
                    backwardButton.setClickable(true);
                    forwardButton.setClickable(true);
                    playButton.setClickable(true);
                    repeatButton.setClickable(true);
                    volumeButton.setClickable(true);
                    crossButton.setClickable(true);
                    fullscreenButton.setAlpha(1f);
                    appButton.setAlpha(1f);
                    minimizeButton.setAlpha(1f);
                    backwardButton.setAlpha(1f);
                    forwardButton.setAlpha(1f);
                    playButton.setAlpha(1f);
                    repeatButton.setAlpha(1f);
                    volumeButton.setAlpha(1f);
                    crossButton.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Handles two cases. From fullscreen, it stops the orientation enforcer and returns the window
     * to centered popup size. Otherwise it re-enables the buttons dimmed by
     * FullscreenClickListener and ends a still-running wait thread, so a pending switch to
     * fullscreen does not happen.
     */
    @SuppressLint("NewApi")
    public void minimizeMethod() {
        if (fullscreenMode) {
            fullscreenMode = false;
            orientationEnforcer.stop();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
            if (videoHeight > videoWidth) {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = convertDpToPixels(StaaticVariable.Portrait_Width);//width of popup window
                params.height = (int) (params.width / videoAspectRatio);
                videoView.setFixedVideoSize(params.width, params.height);
                // updateViewLayout throws IllegalArgumentException when the view is not attached
                // to the window manager, and that case is caught here.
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
        } else {
            fullscreenButton.setClickable(true);
            appButton.setClickable(true);
            minimizeButton.setClickable(true);
            backwardButton.setClickable(true);
            forwardButton.setClickable(true);
            playButton.setClickable(true);
            repeatButton.setClickable(true);
            volumeButton.setClickable(true);
            crossButton.setClickable(true);

            fullscreenButton.setAlpha(1f);
            appButton.setAlpha(1f);
            minimizeButton.setAlpha(1f);
            backwardButton.setAlpha(1f);
            forwardButton.setAlpha(1f);
            playButton.setAlpha(1f);
            repeatButton.setAlpha(1f);
            volumeButton.setAlpha(1f);
            crossButton.setAlpha(1f);
            if(waitThread!=null){
                if(waitThread.isAlive()){
                    keepWaiting=false;
                }
            }
        }
    }


    /**
     * Inflates the popup and looks up its views. It then restores or reads the index and subtitle
     * state depending on startMode and attaches the listeners. The view is added to the window
     * with params only at the end, so it appears already wired.
     */
    public void inflateview() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.pop_xml, null);
        mScaleGestureDetector = new ScaleGestureDetector(serviceOne.this, new MyScaleGestureListener());
        videoView = (VodView) myView.findViewById(R.id.videoView);
        seekBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
        currentPositionText = (TextView) myView.findViewById(R.id.mplayer_curpos);
        maxPositionText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
        repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
        volumeButton = (Button) myView.findViewById(R.id.popup_btn);
        playButton = (Button) myView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
        controlsTopLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
        forwardButton = (Button) myView.findViewById(R.id.forword_btn);
        backwardButton = (Button) myView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
        fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);
        subtitleView = (SubtitleView) myView.findViewById(R.id.subs_box);
        subtitleText = (TextView) myView.findViewById(R.id.SubtitleTextView);
        subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
        seekBar.setOnSeekBarChangeListener(this); // set seek bar
        seekBar.setProgress(0);
        seekBar.setMax(100);
        appButton = (Button) myView.findViewById(R.id.app);
        // The time labels start from the view's values before any video is set.
        long totalDuration = videoView.getDuration();//get duration
        long currentDuration = videoView.getCurrentPosition();//get current duration
        currentPositionText.setText(utilities.milliSecondsToTimer(
                currentDuration));
        maxPositionText.setText(utilities.milliSecondsToTimer(
                totalDuration));
        hideControlsTask = new HideControlsTask();
        if (startMode == 250) {//250: reopening a minimized popup, restore the saved state; else a fresh popup
            currentSongIndex = savedSongIndex;
            subtitleEnabled = savedSubtitle;
            internalSubtitleEnabled = savedInternalSubtitle;

        } else {
            backgroundPlayingPopup = settings.getbackgroundplayingPopup();
            subtitleEnabled = settings.getSubtitle();
            currentSongIndex = GridViewVideoAdapter.currentpos;
            internalSubtitleEnabled = settings.getInternalSubtitle();
        }
        if (subtitleEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
        }
        fullscreenButton.setOnClickListener(new FullscreenClickListener());
        videoView.setOnErrorListener(new ErrorListener());
        // forwardButton gets PreviousClickListener, which moves to higher indices, and
        // backwardButton gets NextClickListener, which moves to lower ones.
        forwardButton.setOnClickListener(new PreviousClickListener());
        backwardButton.setOnClickListener(new NextClickListener());
        repeatButton.setOnClickListener(new RepeatClickListener());
        subtitleButton.setOnClickListener(new SubtitleClickListener());
        // At the end of a video, mode 2 plays the next higher index, skipping one flagged entry
        // and wrapping to 0. Mode 1 replays the current entry, and mode 0 only shows the play
        // icon.
        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (repeatCounter == 2) {
                    if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 1)) {
                        Log.e("GridViewAds", "flag==" + GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + "1");
                        if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                            playVideobyItsPosition(currentSongIndex + 1);
                        } else {
                            if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 2)) {
                                playVideobyItsPosition(currentSongIndex + 2);
                            } else {
                                playVideobyItsPosition(0);
                            }
                        }

                    } else {
                        playVideobyItsPosition(0);
                    }
                } else if (repeatCounter == 1) {
                    //play the same song again
                    playVideobyItsPosition(currentSongIndex);
                } else {
                    playButton.setBackgroundResource(R.drawable.play);
                }

            }
        });
        // this is for open gallery activity
        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Android M no overlay check is made. From M on, the gallery opens only if
                // the app can draw overlays; otherwise the permission dialog is shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    intent = new Intent(getApplicationContext(), GalleryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("flag", libraryConfig.get_Videocount_Type());
                    intent.putExtra("inputType", libraryConfig.get_Input_Type());
                    intent.putExtra("fullscreenmode","popumode");
                    startActivity(intent);
                } else {
                    if (Settings.canDrawOverlays(getApplicationContext())) {
                        intent = new Intent(getApplicationContext(), GalleryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("flag", libraryConfig.get_Videocount_Type());
                        intent.putExtra("inputType", libraryConfig.get_Input_Type());
                        intent.putExtra("fullscreenmode","popumode");
                        startActivity(intent);
                    } else {
                        showAlertDialog(serviceOne.this,"Permission needed",getString(R.string.System_permission_dialog_message));

                    }
                }
            }
        });

        // Muting works by reloading the video at its current position with PreparedListener
        // installed and muteOnPrepare set. The new player's volume is then set once it is ready.
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteOnPrepare = true;
                try {
                    int currentPosition = videoView.getCurrentPosition();
                    Uri videoUri = Uri.parse(playingUrl);

                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    videoView.setVideoURI(videoUri);
                    videoView.seekTo(currentPosition);
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                } catch (Exception e) {
                }
                // This reload's prepare goes through PreparedListener, which puts the main listener
                // back for later videos.
                videoView.setOnPreparedListener(new PreparedListener());

            }

            class PreparedListener implements OnPreparedListener {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Put back first, so that later prepares go to the main listener again.
                    videoView.setOnPreparedListener(preparedListener);
                    if (subtitleEnabled && (playingUrl != null)) {
                        if (StaaticVariable.isFileExist(subtitlePathFor(playingUrl))) {
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleView.setPlayer(mediaPlayer);
                            subtitleView.setSubSource(subtitlePathFor(playingUrl), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                        } else {
                            subtitleView.setText("");
                            subtitleView.setVisibility(View.GONE);
                            subtitleView.setPlayer(mediaPlayer);
                            subtitleView.setSubSource(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                        }
                    }
                    // With muteOnPrepare set, the mute state flips and the icon follows. Without
                    // it, the current flag_volume state is applied to the new player.
                    if (muteOnPrepare == true) {
                        muteOnPrepare = false;
                        if (flag_volume) {
                            volumeButton.setBackgroundResource(R.drawable.volume_icon);
                            mediaPlayer.setVolume(100, 100);
                            flag_volume = false;
                        } else {
                            mediaPlayer.setVolume(0f, 0f);
                            volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                            flag_volume = true;
                        }
                    } else {
                        if (flag_volume) {
                            mediaPlayer.setVolume(0f, 0f);
                            volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                        } else {
                            volumeButton.setBackgroundResource(R.drawable.volume_icon);
                            mediaPlayer.setVolume(100, 100);
                        }
                    }
                }
            }

        });
        // Toggles between play and pause, with the icon showing the action the next press will
        // take.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        crossButton = (Button) myView.findViewById(R.id.cross);

        minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the auto-hide keeps it from touching views of a popup that is being
                // removed.
                controlHandler.removeCallbacks(hideControlsTask);

                try {
                    if (fullscreenMode) {
                        orientationEnforcer.stop();
                    }
                    // The state is kept in static fields because the not-background branch stops
                    // this instance. The next instance restores it in inflateview when
                    // startMode is 250.
                    savedPosition = videoView.getCurrentPosition();
                    startMode = 100;
                    savedSongIndex = currentSongIndex;
                    savedSubtitle = subtitleEnabled;
                    savedInternalSubtitle = internalSubtitleEnabled;

                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    // With background playback on, the service keeps running and audio continues
                    // from savedPosition through a separate MediaPlayer. Otherwise only a notification is
                    // left to reopen the popup.
                    if (backgroundPlayingPopup) {
                        wm.removeView(myView);
                        startAudioPlayback();
                    } else {
                        Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();
                        showNotification(1);
                        wm.removeView(myView);
                        instance = null;
                        stopSelf();
                    }

                } catch (Exception e) {
                }

            }
        });

        // Closes the popup for good. It updates the GalleryActivity fields, clears playingUrl,
        // removes the view and stops the service, so there is nothing left to reopen.
        crossButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                controlHandler.removeCallbacks(hideControlsTask);

                try {
                    if (fullscreenMode) {
                        orientationEnforcer.stop();
                    }
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    GalleryActivity.servic1 = true;
                    playingUrl = null;
                    GalleryActivity.flag_check_popup2 = 2;
                    GalleryActivity.counter--;
                    wm.removeView(myView);
                    instance = null;
                    stopSelf();

                } catch (Exception e) {
                }
            }
        });
        GalleryActivity.servic1 = false;
        GalleryActivity.servic2 = true;
        GalleryActivity.servic3 = false;
        // Each touch goes first to the pinch and tap detectors and then drives dragging.
        // startParams is the same object as params, not a copy, so a drag also moves the window
        // that the resize code lays out.
        myView.setOnTouchListener(new View.OnTouchListener() {
            private WindowManager.LayoutParams startParams = params;
            double startParamX, startParamY, touchStartRawX, touchStartRawY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // ACTION_DOWN records the window position and the raw touch point, and
                        // each move adds the finger's travel. A window at x 0 with a touch at raw
                        // x 300 moved to 420 ends at x 120.
                        startParamX = startParams.x;
                        startParamY = startParams.y;

                        touchStartRawX = event.getRawX();
                        touchStartRawY = event.getRawY();

                        break;

                    case MotionEvent.ACTION_MOVE:

                        startParams.x = (int) (startParamX + (event.getRawX() - touchStartRawX));
                        startParams.y = (int) (startParamY + (event.getRawY() - touchStartRawY));
                        // The drag is clamped to half the screen in each direction. With
                        // screenWidth 2340 and screenHeight 1080, fullscreen limits x to ±1170 and
                        // y to ±540. Popup mode swaps them, limiting x to ±540 and y to ±1170.
                        if (fullscreenMode) {
                            if (startParams.y > screenHeight / 2) {
                                startParams.y = screenHeight / 2;
                            }
                            if (startParams.y < -screenHeight / 2) {
                                startParams.y = -screenHeight / 2;
                            }
                            if (startParams.x > screenWidth / 2) {
                                startParams.x = screenWidth / 2;
                            }
                            if (startParams.x < -screenWidth / 2) {
                                startParams.x = -screenWidth / 2;
                            }

                        } else {
                            if (startParams.y > screenWidth / 2) {
                                startParams.y = screenWidth / 2;
                            }
                            if (startParams.y < -screenWidth / 2) {
                                startParams.y = -screenWidth / 2;
                            }
                            if (startParams.x > screenHeight / 2) {
                                startParams.x = screenHeight / 2;
                            }
                            if (startParams.x < -screenHeight / 2) {
                                startParams.x = -screenHeight / 2;
                            }

                        }
                        wm.updateViewLayout(myView, startParams);
                        break;
                }

                return false;
            }
        });
        // The view is added last so it appears with its listeners set. A BadTokenException is
        // caught, and the method then returns without a window.
        try {
            wm.addView(myView, params);
        } catch (BadTokenException e) {

        }
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }


    /**
     * Only ever hides. It acts when both bars are showing and otherwise leaves them alone, so a
     * late run after the bars were already hidden does not bring them back.
     */
    class HideControlsTask implements Runnable {

        @Override
        public void run() {
            if (controlsTopLayout.isShown() && bottomLayout.isShown()) {
                togglevisibility();
            }
        }

    }

    /**
     * Starts the ProgressUpdater loop 100 ms from now; after that the updater keeps itself going.
     */
    public void updateProgressBar() {
        progressHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Ringing and off-hook pause the active player: audioPlayer when startMode is 100 and
     * audioOnly is false, and videoView when startMode is not 100. Only a player that was actually
     * playing is paused and recorded in pausedByCall.
     */
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case (TelephonyManager.CALL_STATE_RINGING):

                    if (startMode == 100) {
                        if (audioOnly != null) {
                            if (audioOnly) {

                            } else {
                                if (audioPlayer != null) {
                                    if (audioPlayer.isPlaying()) {
                                        audioPlayer.pause();
                                        pausedByCall = true;
                                    }

                                }


                            }
                        }
                    } else {
                        if (videoView != null) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                playButton.setBackgroundResource(R.drawable.play);
                                pausedByCall = true;
                            }

                        }

                    }
                    break;
                case (TelephonyManager.CALL_STATE_IDLE):
                    // When a call ends, only playback that the call paused resumes.
                    if (!pausedByCall) {
                        break;
                    }
                    pausedByCall = false;
                    // The resume goes to the player chosen by the same startMode test as the
                    // pause.
                    if (startMode != 100) {
                        videoView.start();//if in between call reject/end happens,continue the playback.
                        playButton.setBackgroundResource(R.drawable.pause_1);
                    } else {
                        if (audioOnly != null) {
                            if (audioOnly) {

                            } else {
                                if (audioPlayer != null) {//play backgroudn playback
                                    audioPlayer.start();


                                }

                            }
                        }


                    }

                    break;
                case (TelephonyManager.CALL_STATE_OFFHOOK):

                    if (startMode == 100) {
                        if (audioOnly != null) {
                            if (audioOnly) {

                            } else {
                                if (audioPlayer != null) {

                                    if (audioPlayer.isPlaying()) {
                                        audioPlayer.pause();
                                        pausedByCall = true;
                                    }

                                }


                            }
                        }
                    } else {
                        if (videoView != null) {
                            if (videoView.isPlaying()) {

                                playButton.setBackgroundResource(R.drawable.play);
                                videoView.pause();
                                pausedByCall = true;

                            }

                        }

                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Loads and starts the entry at position and makes it current. An out-of-range position, such
     * as -1 from a one-entry list whose only entry is flagged, makes get throw before any field
     * changes, and the catch leaves playback as it was.
     */
    private void playVideobyItsPosition(int position) {
        try {
            entryUrl = GridViewVideoAdapter.mGalleryModelList.get(position).url;
            currentSongIndex = position;
            playingUrl = entryUrl;
            Uri videoUri = Uri.parse(entryUrl);//play selected Video
            videoView.setVideoURI(videoUri);
            seekBar.setProgress(0);
            seekBar.setMax(100);
            videoView.start();
            updateProgressBar();
            playButton.setBackgroundResource(R.drawable.pause_1);
        } catch (Exception e) {
        }
    }

    /**
     * Switches the background player to the entry at position. Unlike the video version, get is
     * outside the try, so an out-of-range position throws to the caller. reset comes first because
     * a MediaPlayer accepts a new data source only from its idle state.
     */
    private void playAudiobyItsPosition(int position) {
        entryUrl = GridViewVideoAdapter.mGalleryModelList.get(position).url;
        currentSongIndex = position;
        playingUrl = entryUrl;
        try {
            audioPlayer.reset();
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
        audioPlayer.start();
        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0f, 0f);

                }
            } catch (Exception e) {
            }
            // On success the foreground notification under ID 11 is rebuilt, so it names the new
            // file.
            startForegroundNotification(11);
        } else {
            audioOnly = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            instance = null;
            stopSelf();
        }
    }
}
