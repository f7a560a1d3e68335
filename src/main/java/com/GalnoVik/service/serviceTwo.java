/*
 * Runs a floating video player as a foreground service. onCreate inflates a popup layout, adds it
 * to the window manager as an overlay and wires its buttons, drag, pinch and tap gestures.
 * onStartCommand then loads a URL, either from GalleryActivity or from MainActivity's player, and
 * installs the prepared listener that sizes the window to the video. Next, previous, completion
 * and error all walk the shared list in GridViewVideoAdapter, skipping entries whose flag is set.
 * Minimizing saves position, index and subtitle choices in static fields, so a later start with
 * startMode 400 can reload the video, and a call-state listener pauses and resumes whichever
 * player is active.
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedTextListener;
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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * The service is also the video view's info listener, which finds in-file subtitle tracks, and the
 * seekbar's listener, which turns a drag into a seek.
 */
public class serviceTwo extends Service implements OnInfoListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set true when the background audio player fails to start. While it is set, the call listener
     * leaves the audio player alone, and the next reopen with startMode 400 reads the
     * background-play setting again and clears the flag. It is static, so it outlives the instance
     * that stopped itself.
     */
    static Boolean audioFallback = false;
    /**
     * Playback position in milliseconds, carried across minimize and reopen. The minimize button
     * writes it from the video view, the reopen path overwrites it with the audio player's
     * position, and both players seek to it.
     */
    public static int savedPosition = 0;
    /**
     * Copy of the URL chosen on a fresh start; onStartCommand writes it for both popup and
     * full-player starts.
     */
    public static String url_service2 = "";
    /**
     * Points to the running service from onCreate until the service stops itself. It is cleared on
     * close, on minimize without background play, when background audio fails and when the last
     * list entry fails. The fullscreen button hands it to StaaticVariable.OpenApp.
     */
    public static Context instance;
    /**
     * startMode: 300 minimized, 400 reopen requested, 3 restored.
     */
    public static int app_flag1, startMode;
    /**
     * URL of the media now loaded. Its file name becomes the notification text, and the same path
     * with the extension swapped is where an external subtitle file is looked for. The close
     * button sets it to null.
     */
    public static String playingUrl;
    /**
     * Loaded in onCreate; on a fresh start it supplies the background-play and subtitle defaults.
     */
    public static AppSettings settings;
    private static int aux2;
    /**
     * repeatCounter cycles 0, 1, 2: 0 stops at the end of a video, 1 replays the same entry, and 2
     * moves on through the list and wraps to the start. It is static so the mode survives a
     * restart of the service, and a start that is not a popup start reads it from the intent,
     * defaulting to 0.
     */
    static int savedSongIndex, repeatCounter;
    /**
     * Subtitle choices saved by the minimize button and put back by inflateview when startMode is
     * 400.
     */
    static boolean savedInternalSubtitle, savedSubtitle;
    Button playButton, minimizeButton, crossButton, repeatButton, volumeButton;
    Button backwardButton, appButton, forwardButton, fullscreenButton, subtitleButton;
    VodView videoView;
    RelativeLayout videoFrame;
    RelativeLayout upLayout;
    LinearLayout bottomLayout;
    SeekBar progressBar;
    TextView currentPositionText, maxPositionText, subtitleTextView;
    Utilities utilities;
    /**
     * audioPlayer plays the sound alone while the popup is minimized. subtitlePlayer is the
     * video's player as last seen by onInfo, and the subtitle dialog selects tracks on it.
     */
    MediaPlayer audioPlayer, subtitlePlayer;
    /**
     * screenWidth always holds the longer side of the display and screenHeight the shorter, as
     * measured in onCreate, so both describe a landscape screen whatever the orientation was then.
     */
    int screenHeight, screenWidth, videoHeight, videoWidth, state = 1;
    /**
     * Video width divided by height, set in the prepared listener. The window sizes in the
     * prepared listener, minimizeMethod and ShowPopupTask are all derived from it: a 1920x1080
     * video gives about 1.78, so a 300 px wide popup is 168 px tall after the int cast.
     */
    float aspectRatio;
    /**
     * flag_volume is true while the video is muted; the background audio player is started muted
     * when it is set.
     */
    public boolean Flag_show, flag_volume;
    /**
     * Thread started by the fullscreen button to wait for the app to come to the foreground;
     * minimizeMethod ends its loop through keepWaiting.
     */
    Thread waitThread;
    /**
     * Player track index of the chosen in-file subtitle, 0 when none is chosen. The dialog turns
     * it into a list slot by subtracting trackOffset - 1.
     */
    int selectedSubtitleTrack = 0;
    /**
     * subtitleEnabled shows an external .srt file next to the video through subtitleView.
     * internalSubtitle uses text tracks inside the file, found by onInfo and shown by the
     * timed-text listener.
     */
    boolean internalSubtitle = false, subtitleEnabled = false;
    /**
     * Set by the volume button just before its reload, so that the reload's prepared callback
     * flips mute once instead of reapplying the current state.
     */
    boolean pendingVolumeToggle = false;
    /**
     * Started when the popup switches to its screen-sized layout and stopped when it leaves that
     * layout, is minimized or is closed.
     */
    ScreenOrientationEnforcer orientationEnforcer;
    /**
     * The notification built last, by either showNotification or startForegroundNotification.
     */
    Notification foregroundNotification;
    private View myView;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * The overlay window's single layout object. The drag listener, the prepared listener, the
     * scale listener and both size switches edit it in place and push it with updateViewLayout, so
     * a change from one of them carries over to the others.
     */
    private WindowManager.LayoutParams params;
    private WindowManager wm;
    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;
    /**
     * Position of the current video in GridViewVideoAdapter.mGalleryModelList. Next, previous,
     * completion and error moves are all computed from it.
     */
    private int currentSongIndex = 0;
    /**
     * Number of audio and video tracks counted by onInfo. List slots and player track indexes
     * differ by trackOffset - 1.
     */
    int trackOffset = 0;
    private Notification notification;
    String mode = "";
    /**
     * Entries of the subtitle dialog, filled by onInfo: slot 0 is "Disable" and the later slots
     * are text tracks.
     */
    ArrayList<String> subtitleTrackNames = new ArrayList<String>();
    /**
     * Loop condition of WaitForBackgroundTask. It is volatile because the main thread clears it in
     * minimizeMethod while the wait thread reads it.
     */
    volatile Boolean keepWaiting = true;
    private boolean isShuffle = false;
    /**
     * Whether minimizing keeps the sound playing. It is read from settings only on a fresh start;
     * a reopen keeps the value already on the instance unless audioFallback makes it reload.
     */
    boolean backgroundPlayingPopup = false;
    SubtitleView subtitleView;
    private Intent intent;
    /**
     * Created and started in onCreate and stopped in onDestroy.
     */
    HomeWatcher homeWatcher;
    /**
     * Registered for call-state changes in onCreate and unregistered in onDestroy.
     */
    PhoneStateListener phoneStateListener;
    /**
     * Set when a call paused playback, so that only that playback resumes when the call ends.
     */
    boolean pausedByCall = false;
    /**
     * The prepared listener set in onStartCommand. The volume button's listener puts it back once
     * its own prepare is done.
     */
    OnPreparedListener preparedListener;

    /**
     * progressHandler drives the progress updates, and controlHandler runs the control
     * auto-hide.
     */
    private Handler progressHandler = new Handler(), controlHandler = new Handler();

    // Updates the seekbar and the time labels
    private Runnable mUpdateTimeTask = new ProgressUpdater(this);
    /**
     * Captured by the subtitle button's listener, which calls showSubtitleDialog through it.
     */
    private serviceTwo parentService = this;
    /**
     * Supplies the "flag" and "inputType" extras passed to GalleryActivity by the gallery button.
     */
    InputLibraryConfig inputConfig;
    /**
     * Hides the control bars. It is posted 20 s after each start or single tap and removed when
     * the minimize or close button is pressed.
     */
    Runnable hideControlsRunnable;

    private serviceTwo spareService;
    protected boolean unusedFlag = false;
    /**
     * Holds 1 normally. ErrorListener sets it to 2, and only the previous button sets it back to
     * 1.
     */
    int lastErrorState = 1;

    /**
     * True while the popup uses its screen-sized layout. ShowPopupTask sets it and minimizeMethod
     * clears it; it also decides the drag limits and the size the prepared listener applies.
     */
    boolean floatingMode = false;
    protected boolean unusedFlag2 = false;
    private String entryUrl = "";
    /**
     * Used by showNotification as both the notify id and the pending intent's request code.
     */
    protected int notificationId = 2;


    /**
     * Advances 0 → 1 → 2 → 0. A value outside 0..2 is left unchanged, because none of the branches
     * match it.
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
     * Home calls minimizeMethod unless the popup is already minimized (startMode 300). That method
     * leaves the screen-sized layout, or re-enables the buttons the fullscreen button dimmed; it
     * does not remove the popup.
     */
    private void startHomeWatcher() {
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (startMode != 300) {
                    minimizeMethod();
                }

            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeWatcher.startWatch();
    }

    /**
     * Loads list entry position into the existing audio player and plays it; the audio completion
     * listener uses it while the popup is minimized. Failures of reset, setDataSource and prepare
     * are only printed, so the isPlaying check below is what decides success.
     */
    private void playAudiobyItsPosition(final int position) {
        entryUrl = GridViewVideoAdapter.mGalleryModelList.get(position).url;
        currentSongIndex = position;
        playingUrl = entryUrl;
        try {
            // reset() returns the used player to the idle state, where a new data source is taken.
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
        // If the player is not playing after start, the entry is treated as a format that can't be
        // played in the background, and the service stops.
        audioPlayer.start();
        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0f, 0f);
                }
            } catch (Exception e) {

            }

            // Keeps the service in the foreground under id 22, with the new file name as its text.
            startForegroundNotification(22);

        } else {
            // Records the failure in a static field and leaves a notification for reopening the
            // popup before the service stops. The next reopen sees audioFallback and reads the
            // background-play setting again.
            audioFallback = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            instance = null;
            stopSelf();
        }
    }

    /**
     * Loads entry position into the popup's video view and starts it; the prepared listener then
     * resizes the window. The index is used as given, without a range or flag check, so callers
     * must pick a valid entry.
     */
    private void playVideobyItsPosition(final int position) {
        entryUrl = GridViewVideoAdapter.mGalleryModelList.get(position).url;
        currentSongIndex = position;
        Uri videoUri = Uri.parse(entryUrl);
        playingUrl = entryUrl;
        videoView.setVideoURI(videoUri);
        // Resets the bar to 0 of 100 for the new file; ProgressUpdater then moves it by
        // percentage.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        videoView.start();
        updateProgressBar();
        playButton.setBackgroundResource(R.drawable.pause_1);


    }

    /**
     * The icon matches repeatCounter: 0, 1 and 2 each get their own drawable, and any other value
     * leaves the icon unchanged.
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


    /**
     * Posts an ongoing notification without tying it to the service, so it stays after stopSelf;
     * tapping it opens StartService2 to bring the popup back. The notify id and the request code
     * come from the field this.notificationId (2), not from the argument.
     */
    protected Notification showNotification(int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText((new File(playingUrl)).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent((PendingIntent.getActivity(this, this.notificationId, new Intent(this,
                        StartService2.class), PendingIntent.FLAG_UPDATE_CURRENT)))
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.notification);

        foregroundNotification = builder.build();
        foregroundNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(this.notificationId, foregroundNotification);

        return foregroundNotification;
    }

    /**
     * Replaces the text after the last dot with "srt": /x/movie.mp4 becomes /x/movie.srt. A dot in
     * a folder name counts too, so /a.b/movie gives /a.srt, and a URL with no dot makes
     * lastIndexOf return -1 and substring throw.
     */
    protected String subtitlePathFor(String videoUrl) {
        int extensionStart = videoUrl.lastIndexOf(".");
        String base = videoUrl.substring(0, extensionStart);
        return base + ".srt";
    }

    /**
     * Runs after the minimize button has removed the overlay with background play on. A new player
     * picks the sound up at savedPosition, goes foreground with id 22 if it is playing, and
     * follows repeatCounter when the file ends. If it is not playing after start, the fallback
     * branch notifies and stops the service, as playAudiobyItsPosition does.
     */
    protected void startAudioPlayback() {
        // Start playing only if the audio exists, otherwise abort
        audioPlayer = new MediaPlayer();
        try {
            // Initialize the media player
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
        // The seek must come before start so the sound picks up where the video was minimized
        // instead of at 0.
        audioPlayer.seekTo(savedPosition);
        audioPlayer.start();
        if (audioPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    audioPlayer.setVolume(0f, 0f);
                }
                // A video that was paused before minimizing stays paused in the background; its
                // audio player is prepared and positioned but left paused.
                if (videoView.isPlaying() == false) {
                    audioPlayer.pause();
                }
            } catch (Exception e) {

            }
            startForegroundNotification(22);
            Toast.makeText(getApplicationContext(), "You can reopen the Popup From Notifications", Toast.LENGTH_LONG).show();

            // With repeatCounter 2 it moves to the next entry, skipping one flagged entry and
            // wrapping to 0 at the end. In a 5-entry list at index 2 with entry 3 flagged it plays
            // 4; at index 3 with entry 4 flagged it wraps to 0. With 1 it replays the same entry,
            // and with 0 nothing follows.
            audioPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (repeatCounter == 2) {

                        if (currentSongIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 1)) {
                            Log.e("GridViewAds", "flag==" + GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + 1);
                            if (!(GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1)).getFlag()) {
                                playAudiobyItsPosition(currentSongIndex + 1);
                            } else {
                                if (currentSongIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 2)) {
                                    playAudiobyItsPosition(currentSongIndex + 2);
                                } else {
                                    playAudiobyItsPosition(0);
                                }
                            }
                        } else {
                            playAudiobyItsPosition(0);
                        }
                    } else if (repeatCounter == 1) {
                        playAudiobyItsPosition(currentSongIndex);
                    }
                }
            });

        } else {
            audioFallback = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            instance = null;
            stopSelf();
        }
    }


    /**
     * Shows each cue of the selected in-file track in subtitleTextView; a cue with null text
     * clears the view and a null cue is ignored. The prepared listener attaches it only when
     * internalSubtitle is set.
     */
    @SuppressLint("NewApi")
    protected void attachTimedTextListener(MediaPlayer player) {
        player.setOnTimedTextListener(new OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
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
     * Unlike showNotification, this ties the notification to the running service through
     * startForeground, so it is used while background audio keeps the service alive. Tapping it
     * opens StartService2 with request code 5.
     */
    protected Notification startForegroundNotification(int notificationId) {
        Intent notificationIntent = new Intent(this, StartService2.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        foregroundNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText((new File(playingUrl)).getName())
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent((PendingIntent.getActivity(this, 5, notificationIntent, 0)))
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.notification).build();

        startForeground(notificationId, foregroundNotification);

        return foregroundNotification;
    }

    @SuppressLint("InlinedApi")
    protected void showSubtitleDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(serviceTwo.this, R.style.AlertDialogCustom));
        adb.setTitle("Subtitle track");
        String[] trackNames = new String[subtitleTrackNames.size()];
        subtitleTrackNames.toArray(trackNames);
        // The checked slot is worked out the same way. When nothing has been chosen,
        // selectedSubtitleTrack 0 with trackOffset 2 gives slot -1, which the dialog shows with no
        // item checked.
        adb.setSingleChoiceItems(trackNames, selectedSubtitleTrack - (trackOffset - 1), new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int item) {
                selectedSubtitleTrack = item + (trackOffset - 1);
                if (item == 0) {
                    subtitleTextView.setVisibility(View.GONE);
                } else {
                    subtitleTextView.setVisibility(View.VISIBLE);
                    // Assumes onInfo has already stored subtitlePlayer and trackOffset. The
                    // subtitle button stays hidden until onInfo finds a selected track.
                    subtitlePlayer.selectTrack(item + (trackOffset - 1));
                }
                dialog.dismiss();
            }

        });
        AlertDialog ad = adb.create();
        // Shown from a service, so it needs a system window type: TYPE_APPLICATION_OVERLAY from
        // Android O on
        ad.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Touching outside the dialog dismisses it and leaves the track unchanged.
        ad.setCanceledOnTouchOutside(true);
        ad.show();
    }


    /**
     * Rounds to the nearest pixel: 101 dp at density 1.5 gives 151.5 + 0.5 = 152.
     */
    public int convertDpToPixels(int dp) {

        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds the popup once, from onCreate: it finds the views, restores or loads subtitle and
     * index state, wires every listener and adds the view as an overlay. It needs utilities, wm
     * and params already set, which onCreate does before calling it. The touch listener also uses
     * mGestureDetector, which onCreate creates right after this call.
     */
    public void inflateview() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.pop_xml, null);

        mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureListener(this));

        videoView = (VodView) myView.findViewById(R.id.videoView);
        progressBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
        currentPositionText = (TextView) myView.findViewById(R.id.mplayer_curpos);
        maxPositionText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
        repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
        volumeButton = (Button) myView.findViewById(R.id.popup_btn);
        playButton = (Button) myView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
        upLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
        forwardButton = (Button) myView.findViewById(R.id.forword_btn);
        backwardButton = (Button) myView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
        subtitleView = (SubtitleView) myView.findViewById(R.id.subs_box);

        subtitleTextView = (TextView) myView.findViewById(R.id.SubtitleTextView);
        subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
        fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);

        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        appButton = (Button) myView.findViewById(R.id.app);

        // No file is loaded yet at this point, so the labels show whatever the empty video view
        // reports until ProgressUpdater runs.
        long totalDuration = videoView.getDuration();

        // Displaying time completed playing
        currentPositionText.setText(utilities.milliSecondsToTimer(videoView.getCurrentPosition()));
        // Displaying Total Duration time
        maxPositionText.setText(utilities.milliSecondsToTimer(totalDuration));

        int windowwidth = wm.getDefaultDisplay().getWidth();
        int windowheight = wm.getDefaultDisplay().getHeight();

        hideControlsRunnable = new HideControlsTask(this);


        // startMode 400 is a reopen after minimize, so the index and subtitle flags come from the
        // statics the minimize button saved. Otherwise they come from settings and the gallery's
        // current position, and only then is backgroundPlayingPopup read.
        if (startMode == 400) {
            currentSongIndex = savedSongIndex;
            subtitleEnabled = savedSubtitle;
            internalSubtitle = savedInternalSubtitle;
        } else {
            backgroundPlayingPopup = settings.getbackgroundplayingPopup();
            subtitleEnabled = settings.getSubtitle();
            currentSongIndex = GridViewVideoAdapter.currentpos;
            internalSubtitle = settings.getInternalSubtitle();
        }
        if (subtitleEnabled)
            subtitleView.setVisibility(View.VISIBLE);
        else if (internalSubtitle) {
        }


        fullscreenButton.setOnClickListener(new FullscreenClickListener(this));

        appButton.setOnClickListener(new OpenGalleryClickListener(this));

        videoView.setOnErrorListener(new ErrorListener(this));

        forwardButton.setOnClickListener(new NextClickListener(this));

        backwardButton.setOnClickListener(new PreviousClickListener(this));

        repeatButton.setOnClickListener(new RepeatClickListener(this));

        subtitleButton.setOnClickListener(new View.OnClickListener() {
            final serviceTwo parent = parentService;

            @Override
            public void onClick(View v) {
                parent.showSubtitleDialog();
            }
        });


        // Follows the same list rules as the audio completion listener; with repeatCounter 0 it
        // only switches the button back to the play icon.
        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (repeatCounter == 2) {

                    if (currentSongIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 1)) {
                        Log.e("GridViewAds", "flag==" + GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + 1);
                        if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                            playVideobyItsPosition(currentSongIndex + 1);
                        } else {
                            if (currentSongIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 2)) {
                                playVideobyItsPosition(currentSongIndex + 2);
                            } else {
                                playVideobyItsPosition(0);
                            }
                        }
                    } else {
                        playVideobyItsPosition(0);
                    }
                } else if (repeatCounter == 1) {
                    playVideobyItsPosition(currentSongIndex);
                } else {
                    playButton.setBackgroundResource(R.drawable.play);
                }
            }
        });

        // Mute is toggled through a reload of the same file at the same position. The volume is
        // then set on the MediaPlayer passed to that reload's prepared callback. The one-shot
        // listener is installed after the reload call, ahead of the prepare callback.
        volumeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Must be set before the reload starts, so that only the prepare triggered by this
                // press flips mute.
                pendingVolumeToggle = true;


                try {
                    // Store the current position
                    int currentPosition = videoView.getCurrentPosition();

                    // Reload the current file
                    Uri newUri = Uri.parse(playingUrl);
                    if (subtitleView != null) {
                        // Detaches the external subtitles from the old player before the file is
                        // reloaded; the prepared callback attaches them to the new one.
                        subtitleView.setPlayer(null);
                    }

                    // Update the video view with the new URI
                    videoView.setVideoURI(newUri);

                    // Seek to the stored position
                    videoView.seekTo(currentPosition);
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();


                } catch (Exception e) {
                    // Handle any exceptions that occur
                }
                // This reload's prepare goes through PreparedListener, which puts the listener set
                // in onStartCommand back for later videos.
                videoView.setOnPreparedListener(new PreparedListener(this));
            }

            // One-shot listener for the volume reload. It puts preparedListener back first, so
            // later loads go through the normal sizing path, then redoes the external subtitle
            // hookup and the volume. It does not resize the window or attach the timed-text
            // listener.
            class PreparedListener implements OnPreparedListener {
                PreparedListener(View.OnClickListener onClickListener) {

                }

                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.setOnPreparedListener(preparedListener);
                    if (subtitleEnabled) {
                        if (playingUrl != null) {
                            // When the .srt file is missing, the view is still bound to the player
                            // with a null source, so text from the previous file is cleared and
                            // hidden.
                            if (StaaticVariable.isFileExist(subtitlePathFor(playingUrl))) {
                                subtitleView.setVisibility(View.VISIBLE);
                                subtitleView.setPlayer(mp);
                                subtitleView.setSubSource(subtitlePathFor(playingUrl), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                            } else {
                                subtitleView.setText("");
                                subtitleView.setVisibility(View.GONE);
                                subtitleView.setPlayer(mp);
                                subtitleView.setSubSource(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                            }
                        }
                    }

                    // Consumes the pending toggle and flips flag_volume and the icon. A prepare
                    // with no pending toggle keeps the current mute state.
                    if (pendingVolumeToggle) {
                        pendingVolumeToggle = false;
                        if (flag_volume == true) {
                            volumeButton.setBackgroundResource(R.drawable.volume_icon);
                            mp.setVolume(100, 100);
                            flag_volume = false;
                        } else {
                            mp.setVolume(0f, 0f);
                            volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                            flag_volume = true;
                        }

                    } else if (flag_volume) {
                        mp.setVolume(0f, 0f);
                        volumeButton.setBackgroundResource(R.drawable.mute_blue_60);
                    } else {
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        mp.setVolume(100, 100);
                    }
                }
            }

        });

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon follows the action: pausing shows play and starting shows pause.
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

        // Saves position, index and subtitle state to statics and sets startMode to 300, which the
        // Home handler and the call listener read as minimized. With background play the overlay
        // is removed and audioPlayer carries on; without it a notification is left and the service
        // stops. Exceptions are swallowed, so the steps that ran before a failure stay done.
        minimizeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels the pending auto-hide so it doesn't touch views after the popup is gone.
                controlHandler.removeCallbacks(hideControlsRunnable);
                try {
                    if (floatingMode) orientationEnforcer.stop();
                    // State is kept in statics so a later start with startMode == 400 can
                    // restore it, even after this instance is gone.
                    savedPosition = videoView.getCurrentPosition();
                    startMode = 300;
                    savedSongIndex = currentSongIndex;
                    savedSubtitle = subtitleEnabled;
                    savedInternalSubtitle = internalSubtitle;
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    if (backgroundPlayingPopup) {
                        wm.removeView(myView);
                        startAudioPlayback();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                "You can reopen the Popup From Notifications",
                                Toast.LENGTH_LONG).show();


                        showNotification(1);
                        wm.removeView(myView);
                        instance = null;
                        stopSelf();

                    }

                } catch (Exception e) {
                }

            }
        });

        // Closes the popup for good: it clears playingUrl, updates the GalleryActivity statics,
        // removes the overlay and stops the service. No state is saved, so a later start is a
        // fresh one.
        crossButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                controlHandler.removeCallbacks(hideControlsRunnable);
                try {
                    if (floatingMode) orientationEnforcer.stop();
                    if (subtitleView != null) {
                        subtitleView.setPlayer(null);
                    }
                    GalleryActivity.servic2 = true;
                    playingUrl = null;
                    GalleryActivity.flag_check_popup3 = 4;
                    GalleryActivity.counter--;
                    wm.removeView(myView);
                    instance = null;
                    stopSelf();
                } catch (Exception e) {
                }
            }
        });

        // Sets the GalleryActivity flags read outside this class: servic3 on, servic1 and servic2
        // off.
        GalleryActivity.servic1 = false;
        GalleryActivity.servic2 = false;
        GalleryActivity.servic3 = true;

        // Moves the window by the finger's travel since ACTION_DOWN, measured in raw screen
        // coordinates, which don't shift as the window moves. With CENTER gravity, x and y are
        // offsets from the screen centre, so they are clamped to half the screen. Returning false
        // lets the view's own touch handling run as well.
        myView.setOnTouchListener(new View.OnTouchListener() {

            WindowManager.LayoutParams paramsT = params;
            double startX, startY;
            double startRawX, startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both detectors see every event first, so a pinch or a tap still reaches them
                // while the drag code moves the window.
                mScaleGestureDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        startX = paramsT.x;
                        startY = paramsT.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        paramsT.x = (int) (startX + (event.getRawX() - startRawX));
                        paramsT.y = (int) (startY + (event.getRawY() - startRawY));
                        // In the screen-sized layout the limits are half of screenWidth across and
                        // half of screenHeight down; otherwise the two are swapped, giving
                        // portrait limits. With screenWidth 1920 and screenHeight 1080, the small
                        // popup keeps y within ±960 and x within ±540.
                        if (floatingMode) {
                            if (paramsT.y > screenHeight / 2) {
                                paramsT.y = (screenHeight / 2);
                            }
                            if (paramsT.y < -screenHeight / 2) {
                                paramsT.y = (-screenHeight / 2);
                            }
                            if (paramsT.x > screenWidth / 2) {
                                paramsT.x = (screenWidth / 2);
                            }
                            if (paramsT.x < -screenWidth / 2) {
                                paramsT.x = (-screenWidth / 2);
                            }
                        } else {
                            if (paramsT.y > screenWidth / 2) {
                                paramsT.y = (screenWidth / 2);
                            }
                            if (paramsT.y < -screenWidth / 2) {
                                paramsT.y = (-screenWidth / 2);
                            }
                            if (paramsT.x > screenHeight / 2) {
                                paramsT.x = (screenHeight / 2);
                            }
                            if (paramsT.x < -screenHeight / 2) {
                                paramsT.x = (-screenHeight / 2);
                            }
                        }

                        wm.updateViewLayout(myView, paramsT);
                        break;
                }
                return false;
            }

        });

        try {
            // The overlay is added with the shared params; gravity CENTER with x and y at 0 places
            // it in the middle of the screen.
            wm.addView(myView, params);
        } catch (Exception e) {

        }
    }


    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void minimizeMethod() {
        if (floatingMode) {
            floatingMode = false;
            orientationEnforcer.stop();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
            // Tall videos get Portrait_Width dp and others get Landscape_width dp; the height
            // follows the aspect ratio, so 360 px at 16:9 gives 202 px.
            if (videoHeight > videoWidth) {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = convertDpToPixels(StaaticVariable.Portrait_Width);
                params.height = (int) (params.width / aspectRatio);

                videoView.setFixedVideoSize(params.width, params.height);
                try {
                    // updateViewLayout throws IllegalArgumentException when the view is not
                    // attached to the window manager, for example after a minimize removed it;
                    // that case is ignored here.
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException iae) {
                }
            } else {
                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = convertDpToPixels(StaaticVariable.Landscape_width);
                params.height = (int) (params.width / aspectRatio);

                videoView.setFixedVideoSize(params.width, params.height);
                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException iae) {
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

            // Ends the wait loop without interrupting the thread; the loop sees the flag after its
            // current 100 ms sleep at most.
            if (waitThread != null && waitThread.isAlive()) keepWaiting = false;
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();

        utilities = new Utilities();
        instance = this;

        settings = AppSettings.getSettings(this);

        inputConfig = InputLibraryConfig.getSettings(this);


        //initialize screen height and width
        WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Dimensions are stored in landscape terms: in portrait, the display's width becomes
        // screenHeight and its height becomes screenWidth.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = windowmanager.getDefaultDisplay().getWidth();
            screenHeight = windowmanager.getDefaultDisplay().getHeight();
        } else {
            screenHeight = windowmanager.getDefaultDisplay().getWidth();
            screenWidth = windowmanager.getDefaultDisplay().getHeight();
        }
        orientationEnforcer = new ScreenOrientationEnforcer(this);

        params = new WindowManager.LayoutParams();
        // A system window type, so the popup is drawn over other apps rather than inside an
        // activity.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key events and touches outside the popup reach the
        // app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        inflateview();

        startHomeWatcher();

        mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener(this));

        //background service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            @SuppressWarnings("deprecation")
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Video Popup player").build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            // The first foreground notification uses id 500; later foreground calls use id 22 with
            // the file name as text.
            startForeground(500, notification);
        }
        // Register the listener wit the telephony manager
        // Listen for changes to the device call state.
        phoneStateListener = new CallStateListener(this);
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            // Without a telephony service, calls simply don't pause playback.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * pausedByCall is set only when something was actually playing, so a call during paused
     * playback doesn't start it afterwards.
     */
    class CallStateListener extends PhoneStateListener {
        CallStateListener(serviceTwo serviceTwo) {

        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Ringing and off-hook pause whichever player is active: the audio player while
            // minimized, the video view otherwise. Idle resumes what they paused.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (startMode == 300) {
                    // audioFallback true means the audio player failed to start, so it is left
                    // alone.
                    if (audioFallback != null && !audioFallback && audioPlayer != null && audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        pausedByCall = true;
                    }
                } else {
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                        playButton.setBackgroundResource(R.drawable.play);
                        pausedByCall = true;
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                // Idle resumes only the playback that the call paused.
                pausedByCall = false;
                // The player to resume is chosen by startMode at the time the call ends, so a
                // minimize or reopen during the call changes which player starts.
                if (startMode != 300) {
                    videoView.start();
                    playButton.setBackgroundResource(R.drawable.pause_1);
                } else {
                    if (audioFallback != null && !audioFallback && audioPlayer != null) {
                        audioPlayer.start();
                    }
                }

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (startMode == 300) {
                    if (audioFallback != null && !audioFallback && audioPlayer != null && audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        pausedByCall = true;
                    }
                } else {

                    if (videoView != null && videoView.isPlaying()) {
                        playButton.setBackgroundResource(R.drawable.play);
                        videoView.pause();
                        pausedByCall = true;
                    }

                }
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Updates the time labels and the 0..100 bar from the video view, then reposts itself every
     * 100 ms. The seekbar handlers and onDestroy remove it.
     */
    class ProgressUpdater implements Runnable {
        ProgressUpdater(serviceTwo serviceTwo) {
        }

        public void run() {
            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();

            // Displaying Total Duration time
            maxPositionText.setText(utilities.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            currentPositionText.setText(utilities.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = utilities.getProgressPercentage(currentDuration, totalDuration);
            progressBar.setProgress(progress);

            // Running this thread after 100 milliseconds
            progressHandler.postDelayed(this, 100);
        }
    }


    @SuppressWarnings({"deprecation"})
    public void onDestroy() {
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }
        // The progress updater, the call-state listener and the background audio player end
        // with the service.
        progressHandler.removeCallbacks(mUpdateTimeTask);
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Builds the subtitle list the first time each new player reports info; see the comment inside
     * for why it runs once per player.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The track list is built once for each new player, so later info events such as
        // buffering keep the track the user picked.
        if (internalSubtitle && mp != subtitlePlayer) {
            subtitlePlayer = mp;
            MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
            int i;
            boolean selectDefaultSubTrack = true;
            if (!subtitleTrackNames.isEmpty()) {
                subtitleTrackNames.clear();
            }
            selectedSubtitleTrack=0;
            subtitleTrackNames.add(0, "Disable");
            trackOffset = 0;
            // Example with tracks video, audio, text, text: at i = 2 trackOffset is 2, so slot 1
            // gets "Track 1"; at i = 3 slot 2 gets "Track 2". The first text track, index 2, is
            // selected and stored in selectedSubtitleTrack.
            for (i = 0; i < trackInfo.length; i++) {
                // Audio and video tracks both raise trackOffset; the dialog depends on this count to
                // turn a list slot back into a player track index.
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                    trackOffset++;
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    subtitleTrackNames.add((i - (trackOffset - 1)), "Track " + (i - (trackOffset - 1)) + " - [" + trackInfo[i].getLanguage() + "]");
                    if (selectDefaultSubTrack) {
                        mp.selectTrack(i);
                        selectedSubtitleTrack = i;
                        selectDefaultSubTrack = false;
                    }
                }
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    trackOffset++;
                }
            }
            // The button and text view appear only when the loop selected a track.
            if (selectedSubtitleTrack != 0) {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
            } else {
                subtitleTextView.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
            }

        }
        // Returns true for every info event, whether or not the track list was built.
        return true;
    }

    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The prepared listener attaches the subtitles again for the new file.
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }

        mode = intent.getStringExtra("mode");
        try {
            // Controls hide 20 s after a start unless a tap restarts the timer.
            controlHandler.postDelayed(hideControlsRunnable, 20000);
        } catch (Exception e) {
        }
        try {
            // startMode == 400 means reopening after a minimize. The saved position and, with
            // background play, the running audio player are handed back to the video view.
            if (startMode == 400) {
                if (backgroundPlayingPopup) {
                    try{
                    wm.addView(myView, params);
                        }catch (WindowManager.BadTokenException e){
                        }
                    // The audio player's position replaces the one saved at minimize, because the
                    // sound kept playing in the meantime.
                    savedPosition = audioPlayer.getCurrentPosition();
                    audioPlayer.stop();
                    audioPlayer.release();
                    // A reopen clears mute; the prepared listener also unmutes the reloaded video.
                    if (flag_volume) {
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        flag_volume = false;
                    }
                    // Leaves the screen-sized layout so the reopened popup starts small.
                    if (floatingMode) {
                        minimizeMethod();
                    }
                }
                // Reloads the file from the start and seeks to the saved position; the prepared
                // listener then resizes the window.
                videoView.setVideoURI(Uri.parse(playingUrl));
                videoView.seekTo(savedPosition);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                updateProgressBar();

            } else {
                if (mode.equals("popup")) {
                    String videourl = GalleryActivity.videourl;
                    playingUrl = videourl;
                    url_service2 = videourl;
                    videoView.setVideoURI(Uri.parse(videourl));
                } else {
                    playingUrl = MainActivity.url;
                    url_service2 = MainActivity.url;
                    // Handoff from the full player: the repeat mode comes from the intent,
                    // defaulting to 0 (stop at end).
                    repeatCounter = intent.getIntExtra("repeatCounter", 0);
                    videoView.setVideoURI(Uri.parse(MainActivity.url));
                }
            }
        } catch (Exception e) {
        }

        try {
            if (startMode == 400) {
                // After a background-audio failure, the background-play setting is read again for
                // the next minimize.
                if (audioFallback != null && audioFallback) {
                    backgroundPlayingPopup = settings.getbackgroundplayingPopup();
                    audioFallback = false;
                }
                // startMode 3 counts as not minimized, so Home minimizes again and the call
                // listener uses the video view.
                startMode = 3;
            } else {
                if (mode.equals("popup")) {
                    videoView.start();
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    updateProgressBar();
                } else {
                    // Starts at the full player's current position so playback continues where it
                    // was.
                    videoView.seekTo(MainActivity.mVodView.getCurrentPosition());
                    videoView.start();
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    updateProgressBar();
                }
            }
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // onInfo, and with it the in-file subtitle list, is only wired from API 17 on.
            videoView.setOnInfoListener(this);
        }

        // Runs for every normal load. It hooks up the subtitles, computes aspectRatio, sizes the
        // window, unmutes and shows the controls. The screen-sized layout fits the video inside
        // screenWidth x screenHeight: on 1920x1080 a 4:3 video gets height 1080 and width 1440,
        // while 21:9 would give 2520 px, so the width is capped at 1920 and the height becomes
        // 822.
        preparedListener = new OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if(internalSubtitle) {
                        attachTimedTextListener(mp);
                    }
                }
                if (subtitleEnabled) {
                    if (playingUrl != null) {
                        if (StaaticVariable.isFileExist(subtitlePathFor(playingUrl))) {
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleView.setPlayer(mp);
                            subtitleView.setSubSource(subtitlePathFor(playingUrl), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                        } else {
                            subtitleView.setText("");
                            subtitleView.setVisibility(View.GONE);
                            subtitleView.setPlayer(mp);
                            subtitleView.setSubSource(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                        }
                    }
                }
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                aspectRatio = ((float) videoWidth) / videoHeight;

                if (floatingMode) {
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.CENTER;
                    params.height = screenHeight;
                    params.width = (int) (params.height * aspectRatio);

                    if (params.width > screenWidth) {
                        params.width = screenWidth;
                        params.height = (int) (params.width / aspectRatio);
                    }

                    videoView.setFixedVideoSize(params.width, params.height);
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    wm.updateViewLayout(myView, params);
                } else {
                    // The small popup uses a fixed width by orientation and derives the height
                    // from aspectRatio, as minimizeMethod does.
                    if (videoHeight > videoWidth) {

                        params.width = convertDpToPixels(StaaticVariable.Portrait_Width);
                        params.height = (int) (params.width / aspectRatio);

                        videoView.setFixedVideoSize(params.width, params.height);
                        wm.updateViewLayout(myView, params);
                    } else {
                        params.width = convertDpToPixels(StaaticVariable.Landscape_width);
                        params.height = (int) (params.width / aspectRatio);

                        videoView.setFixedVideoSize(params.width, params.height);
                        wm.updateViewLayout(myView, params);
                    }
                }
                // Every prepare through this listener unmutes, so a mute set on the previous video
                // does not carry over.
                volumeButton.setBackgroundResource(R.drawable.volume_icon);
                mp.setVolume(100, 100);
                flag_volume = false;

                bottomLayout.setVisibility(View.VISIBLE);
                upLayout.setVisibility(View.VISIBLE);
            }
        };
        videoView.setOnPreparedListener(preparedListener);
        // Syncs the repeat icon with repeatCounter, which a full-player start may have just read
        // from the intent.
        setRepeatButton();
        // START_NOT_STICKY: the system does not recreate this service with a null intent after
        // killing it. onStartCommand relies on a non-null intent at the "mode" read.
        return START_NOT_STICKY;
    }


    /**
     * A single tap toggles the control bars and restarts the 20 s auto-hide; the double-tap hook
     * only passes the event on.
     */
    private class MySimpleOnGestureListener extends SimpleOnGestureListener {

        private MySimpleOnGestureListener(serviceTwo serviceTwo) {
        }

        public boolean onDoubleTapEvent(MotionEvent event) {
            return super.onDoubleTapEvent(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            controlHandler.removeCallbacks(hideControlsRunnable);
            controlHandler.postDelayed(hideControlsRunnable, 20000);
            togglevisibility();
            return true;
        }
    }

    /**
     * isShown is false when a bar or any of its parents is hidden, or the popup is not attached,
     * so in those cases both bars are made visible.
     */
    public void togglevisibility() {
        if (upLayout.isShown() && bottomLayout.isShown()) {
            upLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            upLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            upLayout.invalidate();
            bottomLayout.invalidate();
        }
    }

    /**
     * Stops the updater while the thumb is dragged so it doesn't pull the bar back.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        progressHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Converts the bar's 0..100 value into a time with Utilities.progressToTimer, seeks there,
     * then restarts the update loop.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(mUpdateTimeTask);
        videoView.seekTo(utilities.progressToTimer(seekBar.getProgress(), videoView.getDuration()));
        updateProgressBar();
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // The first update runs 100 ms from now, and each run schedules the next.
        progressHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Runs on its own thread and polls every 100 ms until StaaticVariable.isAppIsInBackground
     * returns false. It then posts ShowPopupTask to the main looper, because window and view
     * changes must happen on the main thread. The loop ends when keepWaiting becomes false, which
     * it sets itself or minimizeMethod sets.
     */
    class WaitForBackgroundTask implements Runnable {
        WaitForBackgroundTask(FullscreenClickListener fullscreenClickListener) {
        }

        public void run() {
            while (keepWaiting) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!StaaticVariable.isAppIsInBackground(getApplicationContext())) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new ShowPopupTask(this));
                    keepWaiting = false;
                    return;
                }
            }

            return;
        }

        class ShowPopupTask implements Runnable {
            ShowPopupTask(WaitForBackgroundTask waitForBackgroundTask) {
            }

            @Override
            public void run() {
                // Switches to the screen-sized layout: it starts orientationEnforcer, fits the
                // video inside screenWidth x screenHeight as the prepared listener does, and
                // re-enables the buttons the fullscreen button dimmed.
                floatingMode = true;
                orientationEnforcer.start();
                videoFrame.setBackgroundResource(R.color.popup_background_transparent);

                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.height = screenHeight;
                params.width = (int) (params.height * aspectRatio);

                if (params.width > screenWidth) {
                    params.width = screenWidth;
                    params.height = (int) (params.width / aspectRatio);
                }
                fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                wm.updateViewLayout(myView, params);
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

    /**
     * In the screen-sized layout it goes back to the small popup. Otherwise it calls
     * StaaticVariable.OpenApp, dims and disables nine buttons, and starts the wait thread;
     * ShowPopupTask or minimizeMethod undoes the dimming.
     */
    class FullscreenClickListener implements OnClickListener {
        FullscreenClickListener(serviceTwo serviceTwo) {
        }

        @SuppressLint("NewApi")
        public void onClick(View v) {
            if (floatingMode) {
                minimizeMethod();
            } else {
                StaaticVariable.OpenApp(instance);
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
                // Reset before the new thread starts; an earlier minimize or completed wait may
                // have left it false, which would end the loop at once.
                keepWaiting = true;
                waitThread = new Thread(new WaitForBackgroundTask(this));
                waitThread.start();
            }
        }
    }

    class OpenGalleryClickListener implements OnClickListener {
        OpenGalleryClickListener(serviceTwo serviceTwo) {
        }

        public void onClick(View v) {
            // Settings.canDrawOverlays exists from Android M on, so older versions open the
            // gallery without the check. Without the permission a dialog offers the settings
            // screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                intent = new Intent(getApplicationContext(), GalleryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("flag", inputConfig.get_Videocount_Type());
                intent.putExtra("inputType", inputConfig.get_Input_Type());
                intent.putExtra("fullscreenmode", "popumode");
                startActivity(intent);
            } else if (Settings.canDrawOverlays(getApplicationContext())) {
                intent = new Intent(getApplicationContext(), GalleryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("flag", inputConfig.get_Videocount_Type());
                intent.putExtra("inputType", inputConfig.get_Input_Type());
                intent.putExtra("fullscreenmode", "popumode");
                startActivity(intent);
            } else {
                showAlertDialog(serviceTwo.this, "Permission needed", getString(R.string.System_permission_dialog_message));
            }
        }
    }

    class ErrorListener implements OnErrorListener {
        ErrorListener(serviceTwo serviceTwo) {
        }

        /**
         * lastErrorState 2 tells the previous button, on its next press, to step back one extra
         * slot. That makes up for the index advance done below.
         */
        public boolean onError(MediaPlayer mp, int what, int extra) {

            lastErrorState = 2;
            // A video with height 1080 is retried once from the same list entry; other failures move
            // on to the next entry.
            if (videoHeight == 1080) {
                // The height is known again only once the retry prepares, so a file that fails
                // before that moves on at its next error.
                videoHeight = 0;
                try {
                    // Setting video source
                    entryUrl = GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex).url;
                    Uri videoUri = Uri.parse(entryUrl);
                    playingUrl = entryUrl;
                    videoView.setVideoURI(videoUri);
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    videoView.start();
                    updateProgressBar();
                } catch (final Exception e) {
                }
            } else if (currentSongIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 1)) {
                try {
                    entryUrl = GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).url;
                    currentSongIndex = currentSongIndex + 1;
                    // Setting video source
                    Uri videoUri = Uri.parse(entryUrl);
                    playingUrl = entryUrl;
                    videoView.setVideoURI(videoUri);
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    videoView.start();
                    updateProgressBar();
                } catch (final Exception e) {
                }
            } else {

                playingUrl = null;
                stopSelf();
                instance = null;
                wm.removeView(myView);
            }
            return true;
        }
    }

    /**
     * Hides the controls and detaches subtitles, then moves forward, skipping one flagged entry.
     * Past the end it wraps to 0 with a toast: in a 5-entry list at index 4, 4 < 4 fails and entry
     * 0 plays.
     */
    class NextClickListener implements OnClickListener {
        NextClickListener(serviceTwo serviceTwo) {
        }

        @Override
        public void onClick(View v) {
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);

            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }


            if (currentSongIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 1)) {
                Log.e("GridViewAds", "flag==" + GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag() + "and position==" + currentSongIndex + 1);
                if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                    playVideobyItsPosition(currentSongIndex + 1);
                } else {
                    if (currentSongIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 2)) {
                        playVideobyItsPosition(currentSongIndex + 2);
                    } else {
                        Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_SHORT).show();
                        playVideobyItsPosition(0);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_SHORT).show();
                playVideobyItsPosition(0);
            }
        }
    }

    /**
     * Steps back, skipping one flagged entry; at index 0 or below it wraps to the last entry, or
     * to the one before it when the last is flagged. After an error the index is first moved back
     * one: index 3 becomes 2, then entry 1 plays, or 0 if entry 1 is flagged.
     */
    class PreviousClickListener implements OnClickListener {
        PreviousClickListener(serviceTwo serviceTwo) {
        }

        @Override
        public void onClick(View v) {
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);


            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }
            if (lastErrorState == 2) {
                currentSongIndex = currentSongIndex - 1;
                lastErrorState = 1;
            }

            if (currentSongIndex <= 0) {
                Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_SHORT).show();
                if ((GridViewVideoAdapter.mGalleryModelList.get(GridViewVideoAdapter.mGalleryModelList.size() - 1)).getFlag()) {
                    playVideobyItsPosition((GridViewVideoAdapter.mGalleryModelList.size()) - 2);
                } else {
                    playVideobyItsPosition((GridViewVideoAdapter.mGalleryModelList.size()) - 1);
                }
            } else {
                if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex - 1).getFlag()) {
                    playVideobyItsPosition(currentSongIndex - 1);
                } else {
                    if (currentSongIndex > 1) {
                        playVideobyItsPosition(currentSongIndex - 2);
                    } else {
                        Toast.makeText(getApplicationContext(), "Last Video of Folder", Toast.LENGTH_SHORT).show();
                        playVideobyItsPosition((GridViewVideoAdapter.mGalleryModelList.size()) - 1);

                    }
                }
            }

        }
    }

    /**
     * Each press advances the mode and updates the icon to match.
     */
    class RepeatClickListener implements OnClickListener {
        RepeatClickListener(serviceTwo serviceTwo) {
        }

        public void onClick(View v) {
            changeRepeatCounter();
            setRepeatButton();
        }
    }

    /**
     * Only ever hides the bars: if either one is already hidden, it does nothing.
     */
    class HideControlsTask implements Runnable {
        HideControlsTask(serviceTwo serviceTwo) {
        }

        public void run() {
            if (upLayout.isShown() && bottomLayout.isShown())
                togglevisibility();
        }
    }

    /**
     * mW and mH start from the video view's size at onScaleBegin and are multiplied by each step's
     * scale factor. The window takes the new size only when it is wider than the small popup width
     * and shorter than screenWidth; a 600x338 view scaled by 1.2 becomes 720x405 after truncation.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        private MyScaleGestureListener(serviceTwo serviceTwo) {
        }

        private int mW, mH;

        public boolean onScale(ScaleGestureDetector detector) {
            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);

            if (videoHeight > videoWidth) {
                if (mW > convertDpToPixels(StaaticVariable.Portrait_Width) && mH < screenWidth) {
                    params.width = mW;
                    params.height = mH;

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

            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
            mW = videoView.getWidth();
            mH = videoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

    }


    /**
     * Returns null, so clients can start the service but cannot bind to it.
     */
    public IBinder onBind(Intent intent) {
        return null;

    }

    /**
     * The bar's position is read only in onStopTrackingTouch, so nothing happens while it is
     * dragged.
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {

    }

    /**
     * The positive button, labelled "Cancel", closes the dialog; the negative one opens the
     * overlay settings. The dialog is not cancelable, so one of the two buttons must be pressed.
     */
    public void showAlertDialog(Context context, String title, CharSequence message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder((new ContextThemeWrapper(context, R.style.MyAlertDialogStyle)));
        if (title != null) alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("Cancel",
                new DialogInterface.OnClickListener() {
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
        AlertDialog dialog = alertDialog.create();
        // Shown from the service, so it needs a system window type, as the subtitle dialog does.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Opens the system screen for this package's draw-over-other-apps permission; NEW_TASK is
     * required because the activity is started from a service context.
     */
    public void requestManageOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
