/*
 * Runs a floating video player as a started service. It adds a window through WindowManager over
 * other apps and plays entries of the shared gallery list mGalleryModelList, with seek bar,
 * repeat, volume, subtitle, drag, pinch and fullscreen controls. onCreate builds the window
 * parameters, then inflates and attaches the view. onStartCommand then picks the URL by the "mode"
 * extra, starts playback and installs the prepared listener that sizes the window to the video.
 * Minimizing saves the position, index and subtitle settings into static fields and sets startMode
 * to 500, and a later start with startMode at 600 restores from them. The static repeatCounter
 * decides what happens when a video ends, and stepping through the list skips an entry whose
 * getFlag() is true.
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
import android.media.MediaPlayer.OnCompletionListener;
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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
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

import static com.GalnoVik.Gallary.Adapters.GridViewVideoAdapter.mGalleryModelList;

/**
 * Acts as the seek bar's change listener, so a drag seeks the video, and as the info listener of
 * videoView, where embedded subtitle tracks are listed. Many fields are static, so their values
 * outlive one service instance for as long as the process lives.
 */
public class serviceThree extends Service implements OnSeekBarChangeListener, OnInfoListener {
    /**
     * Set true when backgroundPlayer cannot start, in playInBackground or playAudiobyItsPosition,
     * and cleared again by a start with startMode at 600.
     */
    static Boolean audioUnsupported = false;
    /**
     * Holds the URL loaded by the fresh-start branch of onStartCommand; list stepping does not
     * update it.
     */
    public static String url_service3 = "";
    /**
     * URL of what is playing now. Both notification builders pass it to new File, and it is set to
     * null when the popup is closed or when an error runs past the last list entry.
     */
    public static String playingUrl;
    /**
     * Position in milliseconds. It is taken from videoView on minimize and from backgroundPlayer
     * on restore, and whichever player starts next seeks to it.
     */
    public static int savedPosition = 0;
    int unusedState = 1;
    /**
     * Index into the player's full track array, not into the dialog list; the dialog subtracts
     * subtitleTrackCount - 1 to find its item.
     */
    int selectedSubtitleTrack = 0;
    /**
     * True to show tracks embedded in the file through timed text; it is read from settings on a
     * fresh start or from savedInternalSubtitle on restore.
     */
    boolean internalSubtitle = false;
    /**
     * True to load an .srt file that sits beside the video into subtitleView; like
     * internalSubtitle, it comes from settings or from the saved copy.
     */
    boolean subtitleEnabled = false;
    /**
     * Set by the volume button just before it reloads, so ResumePreparedListener flips the mute
     * state instead of only reapplying it.
     */
    boolean volumeToggling = false;
    /**
     * Static mode shared between service instances. The minimize handler sets 500, a start with
     * 600 restores the minimized popup, and that restore sets 3 so the next start loads fresh.
     */
    public static int startMode;
    /**
     * True while muted. The prepared listener set in onStartCommand resets it to false on each
     * load it handles.
     */
    public boolean flag_volume;
    public boolean Flag_show;
    private WindowManager wm;
    Notification popupNotification;
    private Notification notification;
    private View myView;
    public static AppSettings settings;
    private Intent intent;
    Utilities utilities;
    VodView videoView;
    MediaPlayer backgroundPlayer;
    MediaPlayer subtitlePlayer;
    Button closeButton;
    /**
     * Index in mGalleryModelList of the entry playing now; the forward, backward, completion and
     * error paths all step from it.
     */
    private int currentSongIndex = 0;
    RelativeLayout topLayout;
    LinearLayout bottomLayout;
    TextView currentPositionText;
    TextView maxPositionText;
    /**
     * Static repeat mode cycled by the repeat button: 0 stops at the end of a video, 1 replays the
     * same entry, and 2 moves on through the list and wraps to the first entry.
     */
    static int repeatCounter=0;
    /**
     * Number of audio and video tracks counted by onInfo; it is the offset between dialog items
     * and player track indexes.
     */
    int subtitleTrackCount = 0;
    String playMode="";
    /**
     * Entries of the subtitle dialog; once onInfo has run, item 0 is "Disable" and the rest are
     * the embedded text tracks.
     */
    ArrayList<String> subtitleTrackLabels = new ArrayList<String>();
    /**
     * Started in onCreate and stopped in onDestroy; a home press leads to minimizeMethod.
     */
    HomeWatcher homeWatcher;
    /**
     * Registered with TelephonyManager in onCreate and unregistered in onDestroy.
     */
    CallStateListener phoneStateListener;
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
     * Background thread started by the fullscreen button, which polls until the app is in the
     * foreground. keepWaiting is volatile because the main thread clears it to end that loop.
     */
    Thread waitThread;
    volatile Boolean keepWaiting = true;
    /**
     * The live service, set in onCreate and cleared each time the service stops itself; the
     * fullscreen button passes it to StaaticVariable.OpenApp.
     */
    public static Context instance;
    private boolean isShuffle = false;
    /**
     * Setting that decides whether minimizing keeps the audio playing in backgroundPlayer or ends
     * the service with a notification.
     */
    boolean backgroundPlaying = false;
    /**
     * Both handlers belong to the thread that creates the service, the main thread.
     * progressHandler repeats the progress updater every 100 ms, and controlHandler runs
     * hideControlsTask 20 seconds after a start or a tap.
     */
    private Handler progressHandler = new Handler();
    private Handler controlHandler = new Handler();
    private Runnable mUpdateTimeTask = new ProgressUpdater(this);
    protected boolean pendingFlag = false;
    /**
     * Copies taken by the minimize handler. inflateview reads them back when startMode is 600, so
     * a new service instance restores the same entry and subtitle choices.
     */
    static int savedSongIndex = 0;
    static boolean savedSubtitleEnabled = false;
    static boolean savedInternalSubtitle = false;
    Runnable hideControlsTask;
    SubtitleView subtitleView;
    TextView subtitleText;
    public static int app_flag1 = 0;
    int errorState = 1;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Screen size as it is in landscape, whatever the orientation at onCreate, since in portrait
     * the display's width and height are swapped. A 1080x1920 portrait display gives
     * landscapeWidth 1920 and landscapeHeight 1080.
     */
    int landscapeWidth;
    int landscapeHeight;
    /**
     * Layout of the popup window. The drag handler keeps this same object, and the prepared
     * listener, the scale listener, the fullscreen task and minimizeMethod change it and pass it
     * to updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    int videoWidth;  // set in the prepared listener
    int videoHeight; // as soon as metadata is available.
    float aspectRatio;  // gets computed in the same place
    /**
     * True while the popup fills the screen; only ShowFullscreenTask sets it, and minimizeMethod
     * clears it.
     */
    boolean isFullscreen = false;
    /**
     * Started when fullscreen begins, and stopped when leaving fullscreen, minimizing or closing.
     */
    ScreenOrientationEnforcer orientationEnforcer;
    protected boolean unusedFlag = false;
    private String entryUrl = "";
    /**
     * Id of the notification posted by showNotification, also used as its PendingIntent request
     * code.
     */
    protected int notificationId = 3;
    private serviceThree spareService;
    private serviceThree ownerService;
    Button minimizeButton, repeatButton, volumeButton, playButton, forwardButton, backwardButton;
    /**
     * Supplies the extras passed to GalleryActivity when the app button opens the gallery.
     */
    InputLibraryConfig libraryConfig;
    Button appButton, subtitleButton;
    Button fullscreenButton;
    RelativeLayout videoFrame;
    String currentUrl;

    /*********************** END OF VARIABLES DECLARATION ********************************/

    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook pause whichever player is active, and idle resumes what they
            // paused. While startMode is 500 the popup is minimized and backgroundPlayer is
            // the active player.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (startMode == 500) {
                    // audioUnsupported is compared against null first because unboxing a null
                    // Boolean throws NullPointerException.
                    if (audioUnsupported != null && !audioUnsupported && backgroundPlayer != null && backgroundPlayer.isPlaying()) {
                        backgroundPlayer.pause();
                        pausedByCall = true;
                    }
                } else {
                    // Phone is ringing. So pause the player if playing.
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                        playButton.setBackgroundResource(R.drawable.play);
                        pausedByCall = true;
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                // Phone is idle after a call that paused playback.
                pausedByCall = false;
                // Which player resumes is chosen by startMode at this moment, not by its value at
                // the time of the pause.
                if (startMode != 500) {
                    videoView.start();
                    playButton.setBackgroundResource(R.drawable.pause_1);
                } else {
                    if (audioUnsupported != null && !audioUnsupported && backgroundPlayer != null)
                        backgroundPlayer.start();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Phone is off hook. Pause the player.
                if (startMode == 500) {
                    if (audioUnsupported != null && !audioUnsupported && backgroundPlayer != null && backgroundPlayer.isPlaying()) {
                        backgroundPlayer.pause();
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
     * Advances the repeat mode from 0 to 1 to 2 and back to 0; any other value is left as it is.
     * For example, a press at 2 gives 0, so the next video end stops playback.
     */
    private void changeRepeatCounter()
    {
        if(repeatCounter==0)
        {
            repeatCounter=1;

        }else if(repeatCounter==1)
        {
            repeatCounter=2;
        }else if(repeatCounter==2)
        {
            repeatCounter=0;
        }
        Log.e("DefaultServ","repeatCounter=="+repeatCounter);
    }
    /**
     * A home press while the popup is on screen runs minimizeMethod, which leaves fullscreen or
     * re-enables the controls; it does not move playback to the background.
     */
    private void startHomeWatcher() {
        homeWatcher = new HomeWatcher(serviceThree.this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (startMode != 500) { // Checks if app is minimized. If so, it doesn't minimize again and the
                    minimizeMethod(); // user can close the popup normally pressing on X button;
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeWatcher.startWatch();
    }
    /**
     * Loads list entry position into backgroundPlayer after a reset and prepares it synchronously.
     * Prepare exceptions are only logged and start is called regardless, so isPlaying afterwards
     * is the test of whether the audio plays. On success the mute state carries over and the
     * foreground notification is built again with the new file name.
     */
    private void playAudiobyItsPosition(int position){
        entryUrl = mGalleryModelList.get(position).url;
        currentSongIndex = position;
        playingUrl = entryUrl;

        try {
            backgroundPlayer.reset();
            backgroundPlayer.setDataSource(playingUrl);
            backgroundPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        backgroundPlayer.start();
        if (backgroundPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    backgroundPlayer.setVolume(0f, 0f);
                }

            } catch (Exception e) {
            }
            startForegroundNotification(33);
        } else {
            // audioUnsupported is static and makes the call-state listener leave backgroundPlayer
            // alone. A later start with startMode at 600 clears it.
            audioUnsupported = true;
            // Tapping the posted notification opens the StartService3 activity after the service
            // has stopped.
            showNotification(1);
            Toast.makeText(getApplicationContext(),
                    "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            instance = null;
            stopSelf();
        }

    }
    /**
     * Loads list entry position into videoView and starts it. The prepared listener set in
     * onStartCommand then resizes the window and resets the volume, while the progress bar is
     * reset to 0 of 100 and the updater is posted again.
     */
    private void  playVideobyItsPosition(int position){
        entryUrl = mGalleryModelList.get(position).url;
        currentSongIndex = position;
        playingUrl = entryUrl;

        Uri videoUri = Uri.parse(playingUrl);
        videoView.setVideoURI(videoUri);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        videoView.start();
        updateProgressBar();
        playButton.setBackgroundResource(R.drawable.pause_1);

    }
    /**
     * Repeat button: cycles repeatCounter and shows the matching icon.
     */
    class RepeatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            changeRepeatCounter();
            setRepeatButton();
        }
    }
    /**
     * Shows the icon for the current repeatCounter. It also runs at the end of onStartCommand,
     * because repeatCounter can change there through the intent extra.
     */
    private void setRepeatButton()
    {
        if(repeatCounter==0)
        {
            repeatButton.setBackgroundResource(R.drawable.popup_pause_one);

        }else if(repeatCounter==1)
        {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
        }else if(repeatCounter==2)
        {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }
    /**
     * Steps to the previous list entry, skipping one entry whose getFlag() is true, and wraps from
     * the first entry to the end of the list. Controls and subtitles are hidden first; the
     * prepared listener shows the controls again.
     */
    class BackwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }
            // errorState 2 takes one more step back and then resets to 1. If the error listener
            // moved from a failed entry 3 to entry 4, a press here plays entry 2 when it is not
            // flagged.
            if (errorState == 2) {
                currentSongIndex = currentSongIndex - 1;
                errorState = 1;
            }

            // From the first entry it wraps. With 6 entries it plays entry 5, or entry 4 when
            // entry 5 is flagged.
            if (currentSongIndex <= 0) {
                Toast.makeText(getApplicationContext(),
                        "Last Video of Folder", Toast.LENGTH_LONG).show();
                if(mGalleryModelList.get(mGalleryModelList.size()-1).getFlag()) {
                    playVideobyItsPosition(mGalleryModelList.size() - 2);
                }else{
                    playVideobyItsPosition(mGalleryModelList.size() - 1);
                }

            } else {

                // Example: at entry 4 with entry 3 flagged, entry 2 plays. At entry 1 with entry 0
                // flagged, playback wraps to the last entry without checking its flag.
                if (!mGalleryModelList.get(currentSongIndex - 1).getFlag()) {
                    playVideobyItsPosition(currentSongIndex - 1);
                } else if (currentSongIndex > 1) {
                    playVideobyItsPosition(currentSongIndex - 2);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Last Video of Folder", Toast.LENGTH_LONG).show();
                    playVideobyItsPosition(mGalleryModelList.size() - 1);
                }

            }

        }
    }

    /**
     * Mirror of the backward step: moves to the next entry, skips one flagged entry, and wraps to
     * entry 0 past the end.
     */
    class ForwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            if (subtitleView != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                subtitleView.setPlayer(null);
            }
            // Example with 6 entries: at entry 3 with entry 4 flagged, entry 5 plays. At entry 4
            // with entry 5 flagged there is no entry after the skip, so entry 0 plays.
            if (currentSongIndex < (mGalleryModelList.size() - 1)) {
                Log.e("GridViewAds", "flag==" + mGalleryModelList.get(currentSongIndex + 1).getFlag()+"and position=="+currentSongIndex+"1");
                if (!mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
                    playVideobyItsPosition(currentSongIndex + 1);
                } else if (currentSongIndex < (mGalleryModelList.size() - 2)) {
                    playVideobyItsPosition(currentSongIndex + 2);
                } else {
                    Toast.makeText(getApplicationContext(), "First Video of Folder", Toast.LENGTH_LONG).show();
                    playVideobyItsPosition(0);
                }

            } else {
                Toast.makeText(getApplicationContext(),
                        "First Video of Folder", Toast.LENGTH_LONG).show();
                playVideobyItsPosition(0);
            }

        }
    }

    /**
     * Posts an ongoing notification that shows the file name, and tapping it opens the
     * StartService3 activity. It is used when minimizing without background audio and when
     * background audio fails, and in both cases the service stops right after.
     */
    protected Notification showNotification(int notifyMode) {
        // playingUrl must be non-null here, because new File(null) throws
        // NullPointerException.
        popupNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(playingUrl).getName()).setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, notificationId,
                        new Intent(this, StartService3.class),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(com.kajaru.videopopup.R.drawable.notification).build();

        popupNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        popupNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, popupNotification);

        return popupNotification;
    }

    /**
     * Generates Subtitle filepath based on videopath
     **/
    protected String getSubtitlePath(String videoPath) {
        // Replaces everything from the last dot with .srt, so /sdcard/Movies/clip.mp4 gives
        // /sdcard/Movies/clip.srt. The dot is searched for in the whole path, and a path with no
        // dot at all makes lastIndexOf return -1, so substring throws
        // StringIndexOutOfBoundsException.
        return videoPath.substring(0, videoPath.lastIndexOf(".")) + ".srt";
    }

    /**
     * Continues the minimized popup as audio only, in a new MediaPlayer. The minimize handler
     * calls it after removing the view. Prepare is synchronous and its exceptions are only logged,
     * and after start, isPlaying tells whether the format plays.
     */
    protected void playInBackground() {

        backgroundPlayer = new MediaPlayer();
        try {
            backgroundPlayer.setDataSource(playingUrl);
            backgroundPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Resume where the popup stopped. savedPosition is saved in the minimize handler before the view is
        // removed.
        backgroundPlayer.seekTo(savedPosition);
        backgroundPlayer.start();

        if (backgroundPlayer.isPlaying()) {
            try {
                if (flag_volume) {
                    backgroundPlayer.setVolume(0f, 0f);
                }
                // The player is started first so that isPlaying can show the format plays. If the
                // video was paused when the popup was minimized, the audio is paused again right
                // away.
                if (!videoView.isPlaying()) {
                    backgroundPlayer.pause();
                }
            } catch (Exception e) {
            }

            // Makes the service foreground with a notification that shows the file name and opens
            // StartService3 when tapped.
            startForegroundNotification(33);
            Toast.makeText(getApplicationContext(),
                    "You can reopen the Popup From Notifications",
                    Toast.LENGTH_LONG).show();
            // Same list stepping as the video completion listener, but through
            // playAudiobyItsPosition. With repeatCounter 0 nothing happens and the player stays
            // stopped at the end.
            backgroundPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if(repeatCounter==2){
                        // Example with 6 entries: the end of entry 5 plays entry 0, and the end of
                        // entry 3 with entry 4 flagged plays entry 5.
                        if(currentSongIndex<mGalleryModelList.size() - 1) {
                            Log.e("GridViewAds", "flag==" + mGalleryModelList.get(currentSongIndex + 1).getFlag()+"and position=="+currentSongIndex+"1");

                            if (!mGalleryModelList.get(currentSongIndex+1).getFlag()) {
                                playAudiobyItsPosition(currentSongIndex+1);
                            } else {
                                if (currentSongIndex < mGalleryModelList.size()-2) {
                                    playAudiobyItsPosition(currentSongIndex+2);
                                }else{
                                    playAudiobyItsPosition(0);
                                }
                            }
                        }
                        else {
                            playAudiobyItsPosition(0);
                        }
                    }
                    else if(repeatCounter==1){
                        playAudiobyItsPosition(currentSongIndex);
                    }
                }

            });
        } else {
            audioUnsupported = true;
            showNotification(1);
            Toast.makeText(getApplicationContext(),
                    "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
            instance = null;
            stopSelf();
        }

    }

    /**
     * Reads embedded subtitle tracks, and adds SubtitleTracks if they exist
     **/
    @SuppressLint("NewApi")
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The list is built once for each new player, so later info events such as buffering keep
        // the track the user picked.
        if (internalSubtitle && mp != subtitlePlayer) {
            subtitlePlayer = mp;
            TrackInfo[] trackInfo = mp.getTrackInfo();

            // The list is cleared first to keep entries of an earlier player from piling up.
            if (!subtitleTrackLabels.isEmpty()) {
                subtitleTrackLabels.clear();
            }
            selectedSubtitleTrack = 0;
            subtitleTrackLabels.add(0, "Disable");
            boolean trackSelected = false;
            subtitleTrackCount = 0;
            // Each text track label is placed at j minus (tracks counted so far minus one). With
            // tracks video, audio, text, text the count is 2 at j=2, so "Track 1" becomes item 1
            // and j=3 becomes item 2, and the dialog maps item i back to track 1 + i. The dialog
            // uses the count after the loop, so both mappings agree when all audio and video
            // tracks come before the text tracks.
            for (int j = 0; j < trackInfo.length; j++) {
                if (trackInfo[j].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    subtitleTrackCount++;
                }
                if (trackInfo[j].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    subtitleTrackLabels.add(j-(subtitleTrackCount-1), "Track " + (j-(subtitleTrackCount-1)) + " - " + "[" + trackInfo[j].getLanguage() + "]");
                    if (!trackSelected) { // Select first subtitle found by default
                        // The first text track is selected at once, so embedded subtitles appear
                        // without opening the dialog.
                        mp.selectTrack(j);
                        trackSelected = true;
                        selectedSubtitleTrack = j;
                    }
                }
                if (trackInfo[j].getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    subtitleTrackCount++;
                }
            }

            // A non-zero selection means a text track was found, so the subtitle button and text
            // are shown.
            if (selectedSubtitleTrack != 0) {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleButton.setVisibility(View.VISIBLE);
            } else {
                subtitleText.setVisibility(View.GONE);
                subtitleButton.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    protected void setupTimedText(MediaPlayer mp) {
        // Sends each timed text from the player to subtitleText; the prepared listener installs
        // this when internalSubtitle is on. A TimedText with no text clears the line, while a null
        // TimedText leaves the last line showing.
        mp.setOnTimedTextListener(new OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (text != null) {
                    if (text.getText() != null) {
                        subtitleText.setText(text.getText());
                    } else {
                        subtitleText.setText("");
                    }
                }
            }
        });
    }

    /**
     * Builds the same notification as showNotification but makes it the service's foreground
     * notification under id, so the service keeps running while the audio plays with no window.
     * Like showNotification, it needs playingUrl to be non-null.
     */
    protected Notification startForegroundNotification(int id) {

        Intent intent = new Intent(this, StartService3.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The foreground id is the one the caller passes (33 in this class), replacing the
        // notification started with id 600 in onCreate.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5,
                intent, 0);

        popupNotification = new NotificationCompat.Builder(this)
                .setContentTitle("Video Popup Player")
                .setContentText(new File(playingUrl).getName()).setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(com.kajaru.videopopup.R.drawable.notification).build();

        startForeground(id, popupNotification);

        return popupNotification;
    }

    /**
     * Rounds dp to the nearest pixel. At density 1.5, 15 dp is 22.5, adding 0.5 gives 23.0, and
     * the cast returns 23.
     */
    public int convertDpToPixels(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows the embedded subtitle tracks as a single-choice dialog. The checked item is
     * selectedSubtitleTrack - (subtitleTrackCount - 1), so with one video track, one audio track
     * and track 2 selected, item 1 is checked.
     */
    @SuppressLint("InlinedApi")
    protected void showSubtitleTrackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(serviceThree.this, R.style.AlertDialogCustom));
        builder.setTitle("Subtitle track");

        CharSequence[] subtitleTrackLabelsArray = new CharSequence[subtitleTrackLabels.size()];
        subtitleTrackLabels.toArray(subtitleTrackLabelsArray);

        builder.setSingleChoiceItems(subtitleTrackLabelsArray, selectedSubtitleTrack - (subtitleTrackCount - 1),
                new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int item) {
                        // Picking item 0 stores subtitleTrackCount - 1 and only hides the text,
                        // while the player keeps its selected track. That stored value maps back
                        // to item 0 the next time the dialog opens.
                        selectedSubtitleTrack = subtitleTrackCount - 1 + item;
                        if (item == 0) {
                            subtitleText.setVisibility(View.GONE);
                        } else {
                            subtitleText.setVisibility(View.VISIBLE);

                            // subtitlePlayer is set only in onInfo while internalSubtitle
                            // is true, so an info event must have arrived before a track is picked
                            // here.
                            subtitlePlayer.selectTrack(subtitleTrackCount - 1 + item);
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // A service has no activity window token, so the dialog has to be a system alert window to
        // be shown at all. From Android O on that is TYPE_APPLICATION_OVERLAY, as for the popup.
        alert.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Inflates the popup layout, finds its views, restores or reads the subtitle and index
     * settings, wires each control and adds the view to the window. It runs from onCreate after
     * params and wm are set, because the drag listener captures params and the last step calls
     * wm.addView.
     */
    public void inflateview() {

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myView = li.inflate(R.layout.pop_xml, null);
        mScaleGestureDetector = new ScaleGestureDetector(this,
                new MyScaleGestureListener());
        videoView = (VodView) myView.findViewById(R.id.videoView);
        progressBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
        currentPositionText = (TextView)myView.findViewById(R.id.mplayer_curpos);
        maxPositionText = (TextView)myView.findViewById(R.id.mplayer_maxpos);
        repeatButton = (Button) myView.findViewById(R.id.suffle_btn);
        volumeButton = (Button) myView.findViewById(R.id.popup_btn);
        playButton = (Button) myView.findViewById(R.id.play_btn);
        bottomLayout = (LinearLayout)myView.findViewById(R.id.bottom_layout);
        topLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
        forwardButton = (Button) myView.findViewById(R.id.forword_btn);
        backwardButton = (Button) myView.findViewById(R.id.backword_btn);
        videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
        fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);
        subtitleView = (SubtitleView) myView.findViewById(R.id.subs_box);
        subtitleText = (TextView) myView.findViewById(R.id.SubtitleTextView);
        subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
        progressBar.setOnSeekBarChangeListener(serviceThree.this);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        appButton = (Button) myView.findViewById(R.id.app);
        // The duration and position labels are filled once here; ProgressUpdater keeps them
        // current while playback runs.
        long finalTime = videoView.getDuration();
        currentPositionText.setText(utilities.milliSecondsToTimer(videoView.getCurrentPosition()));
        maxPositionText.setText(utilities.milliSecondsToTimer(finalTime));
        hideControlsTask = new HideControlsTask();
        // When startMode is 600, state saved by the minimize handler is restored. Otherwise
        // the gallery position and settings are read fresh; backgroundPlaying is only read in that
        // case.
        if (startMode == 600) {
            currentSongIndex = savedSongIndex;
            subtitleEnabled = savedSubtitleEnabled;
            internalSubtitle = savedInternalSubtitle;
        }else {
            backgroundPlaying=settings.getbackgroundplayingPopup();
            subtitleEnabled = settings.getSubtitle();
            // The starting index comes from the gallery adapter's static currentpos.
            currentSongIndex = GridViewVideoAdapter.currentpos;
            internalSubtitle = settings.getInternalSubtitle();
        }

        // Only the visibility is set here; the prepared listener loads the .srt source.
        if (subtitleEnabled) {
            subtitleView.setVisibility(View.VISIBLE);
        }
        fullscreenButton.setOnClickListener(new FullscreenClickListener());
        forwardButton.setOnClickListener(new ForwardClickListener());
        backwardButton.setOnClickListener(new BackwardClickListener());
        repeatButton.setOnClickListener(new RepeatClickListener());
        videoView.setOnErrorListener(new PlaybackErrorListener());
        subtitleButton.setOnClickListener(new SubtitleClickListener());
        // Handles the end of a video by repeatCounter: 2 advances, skipping one flagged entry and
        // wrapping to entry 0; 1 reloads the same entry; 0 only shows the play icon.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if(repeatCounter==2){
                    // Example with 6 entries: the end of entry 5 plays entry 0, and the end of
                    // entry 4 with entry 5 flagged also plays entry 0.
                    if(currentSongIndex<mGalleryModelList.size() - 1) {
                        Log.e("GridViewAds", "flag==" + mGalleryModelList.get(currentSongIndex + 1).getFlag()+"and position=="+currentSongIndex+"1");

                        if (!mGalleryModelList.get(currentSongIndex+1).getFlag()) {
                            playVideobyItsPosition(currentSongIndex+1);
                        } else {
                            if (currentSongIndex < mGalleryModelList.size()-2) {
                                playVideobyItsPosition(currentSongIndex+2);
                            }else{
                                playVideobyItsPosition(0);
                            }
                        }
                    }
                    else {
                        playVideobyItsPosition(0);
                    }
                }
                else if(repeatCounter==1){
                    playVideobyItsPosition(currentSongIndex);
                }
                else {
                    playButton.setBackgroundResource(R.drawable.play);
                }
            }
        });

        // On clicking on this button the gallery opens
        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Android M there is no runtime overlay permission to check, so the gallery
                // opens directly. From M on it opens only if this app may draw overlays; otherwise
                // a dialog offers the settings page.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    intent = new Intent(getApplicationContext(),
                            GalleryActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // service rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("flag", libraryConfig.get_Videocount_Type());
                    intent.putExtra("inputType", libraryConfig.get_Input_Type());
                    intent.putExtra("fullscreenmode", "popumode");
                    startActivity(intent);
                } else {
                    if (Settings.canDrawOverlays(getApplicationContext())) {

                        intent = new Intent(getApplicationContext(),
                                GalleryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.putExtra("flag", libraryConfig.get_Videocount_Type());
                        intent.putExtra("inputType", libraryConfig.get_Input_Type());
                        intent.putExtra("fullscreenmode", "popumode");
                        startActivity(intent);

                    } else {
                        showAlertDialog(serviceThree.this,
                                "Permission needed",
                                getString(R.string.System_permission_dialog_message));
                    }

                }
            }
        });
        // On clicking on this button volume toggling starts
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same URI is loaded again at the current position. The new mute state is
                // applied when that reload prepares, since the prepared callback hands over the
                // MediaPlayer whose volume is set.
                volumeToggling = true;
                try {
                    int currentPosition = videoView.getCurrentPosition();
                    Uri videoUri = Uri.parse(playingUrl);
                    if (subtitleView != null)
                        subtitleView.setPlayer(null);
                    videoView.setVideoURI(videoUri);
                    videoView.seekTo(currentPosition);
                    playButton.setBackgroundResource(R.drawable.pause_1);
                    videoView.start();
                } catch (Exception e) {
                }
                // This reload's prepare goes through ResumePreparedListener, which puts the
                // listener set in onStartCommand back for later videos.
                videoView.setOnPreparedListener(new ResumePreparedListener());
            }

            // Used for one prepare only: it first puts preparedListener back, so the next load by
            // list stepping is sized by the normal listener. It does not resize the window, since
            // the video is the same.
            class ResumePreparedListener implements OnPreparedListener {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.setOnPreparedListener(preparedListener);
                    // Subtitles are attached to the new MediaPlayer, because the volume button
                    // detached subtitleView from the old one before the reload.
                    if (subtitleEnabled && playingUrl != null) {
                        if (StaaticVariable
                                .isFileExist(getSubtitlePath(playingUrl))) {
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
                    // A press flips the mute state; any other prepare that reaches this listener
                    // reapplies flag_volume unchanged.
                    if (volumeToggling) {
                        volumeToggling = false;
                        if (flag_volume) {
                            volumeButton.setBackgroundResource(R.drawable.volume_icon);
                            mediaPlayer.setVolume(100f, 100f);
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
                            mediaPlayer.setVolume(100f, 100f);
                        }
                    }
                }
            }
        });
        // On clicking on this button video play and pause
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon shows the action the next press takes: play while paused, pause while
                // playing.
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
        minimizeButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves what is needed to come back. With background playback the view is removed
                // and playInBackground takes over while the service stays alive; otherwise the
                // view is removed, the reopen notification is posted and the service stops. The
                // saved statics let inflateview in a new instance restore the entry and subtitle
                // settings.
                controlHandler.removeCallbacks(hideControlsTask);
                try {
                    if (isFullscreen)
                        orientationEnforcer.stop();
                    // The position must be read before the view is removed, while videoView still
                    // holds the video.
                    savedPosition = videoView.getCurrentPosition();
                    startMode = 500;
                    savedSongIndex = currentSongIndex;
                    savedSubtitleEnabled = subtitleEnabled;
                    savedInternalSubtitle = internalSubtitle;
                    if (subtitleView != null)
                        subtitleView.setPlayer(null);
                    if (backgroundPlaying) {
                        wm.removeView(myView);
                        playInBackground();
                    } else {
                        Toast.makeText(getApplicationContext(),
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
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ends the popup: playingUrl is cleared and the GalleryActivity statics are
                // updated before the view is removed and the service stops.
                controlHandler.removeCallbacks(hideControlsTask);
                try {
                    if (isFullscreen)
                        orientationEnforcer.stop();
                    if (subtitleView != null)
                        subtitleView.setPlayer(null);
                    GalleryActivity.servic3 = true;
                    playingUrl = null;
                    GalleryActivity.flag_check_popup4=0;
                    GalleryActivity.counter--;
                    wm.removeView(myView);
                    instance = null;
                    stopSelf();
                } catch (Exception e) {
                }
            }
        });
        // The popup state flags kept by GalleryActivity are cleared each time this view is built.
        GalleryActivity.servic1 = false;
        GalleryActivity.servic2 = false;
        GalleryActivity.servic3 = false;
        // Dragging moves the window by the finger's raw screen movement since ACTION_DOWN. Each
        // event first goes to the scale and tap detectors, so pinches and single taps are seen as
        // well.
        myView.setOnTouchListener(new View.OnTouchListener() {

            double touchStartX, touchStartY, viewStartX, viewStartY;
            // Captures the params object when the listener is built, so params has to exist before
            // inflateview runs. Moving the window changes params itself.
            WindowManager.LayoutParams layoutparams = params;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewStartX = layoutparams.x;
                        viewStartY = layoutparams.y;

                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a touch down at raw x 300 with the window at x 0, then a move
                        // to raw x 420, gives x 120.
                        layoutparams.x = (int) (viewStartX + (event.getRawX() - touchStartX));
                        layoutparams.y = (int) (viewStartY + (event.getRawY() - touchStartY));

                        // Window offsets are kept within half the screen each way. Fullscreen uses
                        // the landscape size and the windowed popup uses it swapped, so with
                        // landscapeWidth 1920 and landscapeHeight 1080 a windowed popup keeps y
                        // within ±960 and x within ±540.
                        if (isFullscreen) {
                            if (layoutparams.y > landscapeHeight / 2) {
                                layoutparams.y = landscapeHeight / 2;
                            }
                            if (layoutparams.y < -landscapeHeight / 2)
                                layoutparams.y = -landscapeHeight / 2;
                            if (layoutparams.x > landscapeWidth / 2) {
                                layoutparams.x = landscapeWidth / 2;
                            }
                            if (layoutparams.x < -landscapeWidth / 2) {
                                layoutparams.x = -landscapeWidth / 2;
                            }
                        } else {
                            if (layoutparams.y > landscapeWidth / 2)
                                layoutparams.y = landscapeWidth / 2;
                            if (layoutparams.y < -landscapeWidth / 2)
                                layoutparams.y = -landscapeWidth / 2;
                            if (layoutparams.x > landscapeHeight / 2)
                                layoutparams.x = landscapeHeight / 2;
                            if (layoutparams.x < -landscapeHeight / 2)
                                layoutparams.x = -landscapeHeight / 2;
                        }
                        wm.updateViewLayout(myView, layoutparams);
                        break;
                }
                return false;
            }
        });
        // If adding the window fails, for example because overlay drawing is not permitted, the
        // exception is swallowed and no popup appears.
        try {
            wm.addView(myView, params);
        } catch (Exception e) {
        }

    }

    /**
     * isShown is true only when the view is attached and it and all its ancestors are visible, so
     * a detached popup takes the show branch.
     */
    public void togglevisibility() {
        if (topLayout.isShown() && bottomLayout.isShown()) {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            // Invalidate the layout to force Android to redraw the controls
            topLayout.invalidate();
            bottomLayout.invalidate();
        }
    }

    /**
     * In fullscreen, it centers the window, sizes it to the windowed width for the video's
     * orientation with the height from aspectRatio, and resets the fullscreen icon. Otherwise it
     * undoes the disabled, dimmed buttons left by a pending fullscreen request and tells the wait
     * thread to stop.
     */
    @SuppressLint("NewApi")
    public void minimizeMethod() {
        if (isFullscreen) {
            isFullscreen = false;
            orientationEnforcer.stop();
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);

            if (videoHeight > videoWidth) {

                params.x = 0;
                params.y = 0;
                params.gravity = Gravity.CENTER;
                params.width = convertDpToPixels(StaaticVariable.Portrait_Width);
                // Example: a windowed width of 480 px and a 9:16 video (aspectRatio 0.5625) give a
                // height of 853.
                params.height = (int) (params.width / aspectRatio);
                videoView.setFixedVideoSize(params.width, params.height);

                // updateViewLayout throws IllegalArgumentException when the view is not attached
                // to the window manager, and that is ignored here.
                try {
                    wm.updateViewLayout(myView, params);
                } catch (IllegalArgumentException e) {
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
            closeButton.setClickable(true);

            fullscreenButton.setAlpha(1f);
            appButton.setAlpha(1f);
            minimizeButton.setAlpha(1f);
            backwardButton.setAlpha(1f);
            forwardButton.setAlpha(1f);
            playButton.setAlpha(1f);
            repeatButton.setAlpha(1f);
            volumeButton.setAlpha(1f);
            closeButton.setAlpha(1f);

            // keepWaiting is cleared only while the thread still runs, and the thread then ends at
            // its next 100 ms check.
            if (waitThread != null)
                if (waitThread.isAlive())
                    keepWaiting = false;
        }
    }

    public void updateProgressBar() {
        // Posts the first progress update after 100 ms. ProgressUpdater then posts itself again,
        // so the chain runs until removeCallbacks in a seek-bar drag or in onDestroy.
        progressHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Builds what the popup needs before the first start request: settings, the landscape size,
     * the window parameters, then the view. params and wm must be set before inflateview, which
     * captures params and calls wm.addView. The gesture detector is created after it, which works
     * because it is only used once a touch arrives.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        utilities = new Utilities();
        instance = serviceThree.this;
        settings = AppSettings.getSettings(this);
        libraryConfig = InputLibraryConfig.getSettings(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = windowManager.getDefaultDisplay().getWidth();
            landscapeHeight = windowManager.getDefaultDisplay().getHeight();
        } else {
            landscapeHeight = windowManager.getDefaultDisplay().getWidth();
            landscapeWidth = windowManager.getDefaultDisplay().getHeight();
        }

        orientationEnforcer = new ScreenOrientationEnforcer(serviceThree.this);

        // From Android O, windows drawn over other apps use TYPE_APPLICATION_OVERLAY, while
        // earlier versions use TYPE_PHONE. NOT_FOCUSABLE keeps key input with the app below,
        // NOT_TOUCH_MODAL lets touches outside the popup reach windows behind it, and
        // LAYOUT_NO_LIMITS lets the window be dragged past the screen edges.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = 0;
            params.y = 0;
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = 0;
            params.y = 0;
        }

        // Taken from the application context; inflateview and each later add, update and removal
        // of the popup go through it.
        wm = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        inflateview();
        startHomeWatcher();
        mGestureDetector = new GestureDetector(this,
                new MySimpleOnGestureListener());
        // A generic foreground notification is posted at once, so the service is in the foreground
        // before any video is chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(com.kajaru.videopopup.R.drawable.notification)
                    .setContentTitle("Video Popup player").build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(600, notification);
        }
        phoneStateListener = new CallStateListener();
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null)
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Only started, never bound: onBind returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }
        // The progress updater, the call-state listener and the background player end with the
        // service.
        progressHandler.removeCallbacks(mUpdateTimeTask);
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null)
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (backgroundPlayer != null) {
            backgroundPlayer.release();
        }

        super.onDestroy();
    }

    /**
     * Runs for each start request. Subtitles of the previous video are cleared and the hide timer
     * is posted. Then either a minimized popup is restored (startMode 600) or a new URL is chosen
     * by the "mode" extra and played. Last it installs preparedListener and the repeat icon.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Clearing first keeps a line from the previous video from staying on screen while the
        // next one loads.
        if (subtitleView != null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
            subtitleView.setPlayer(null);
        }
        playMode=intent.getStringExtra("mode");
        try {
            // Each start posts another hide of the controls 20 seconds later.
            controlHandler.postDelayed(hideControlsTask, 20000);
        } catch (Exception e) {
        }
        try {
            // When startMode is 600 a minimized popup is restored. With background playback
            // on, the view is re-added and the position is taken from backgroundPlayer, which is
            // then released; the video then reloads at savedPosition.
            if (startMode == 600) {
                if (backgroundPlaying) {
                    try {
                        wm.addView(myView, params);

                    } catch (BadTokenException e1) {
                    }
                    savedPosition = backgroundPlayer.getCurrentPosition();
                    backgroundPlayer.stop();
                    backgroundPlayer.release();
                    // A restore leaves the video unmuted: a muted state shows the unmuted icon
                    // again and flag_volume is cleared.
                    if (flag_volume) {
                        volumeButton
                                .setBackgroundResource(R.drawable.volume_icon);
                        flag_volume = false;
                    }
                    if (isFullscreen) {
                        minimizeMethod();
                    }
                }
                // This reload also runs without background audio, when the service is new and
                // inflateview restored the index and subtitle settings; savedPosition then comes
                // from the minimize handler.
                videoView.setVideoURI(Uri.parse(playingUrl));
                videoView.seekTo(savedPosition);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                updateProgressBar();
            } else {
                // Gallery starts take the URL from GalleryActivity.videourl. Other modes take
                // MainActivity.url and the repeat mode from the "repeatCounter" extra, 0 if it is
                // absent.
                if(playMode.equals("popup")) {
                    currentUrl=GalleryActivity.videourl;
                    playingUrl =currentUrl;
                    url_service3 = currentUrl;
                    videoView.setVideoURI(Uri.parse(currentUrl));
                }else {
                    currentUrl=MainActivity.url;
                    playingUrl =currentUrl;
                    url_service3 =currentUrl;
                    repeatCounter=intent.getIntExtra("repeatCounter",0);
                    videoView.setVideoURI(Uri.parse(currentUrl));

                }
            }
        } catch (Exception e) {
        }

        try {
            if (startMode == 600) {
                // A failed background audio run is forgotten here: the setting is read again and
                // the flag cleared, so the call listener and the next minimize deal with
                // backgroundPlayer again.
                if (audioUnsupported != null && audioUnsupported) {
                    backgroundPlaying=settings.getbackgroundplayingPopup();
                    audioUnsupported = false;
                }
                // A value other than 500 and 600 marks a normal popup, so the next start loads
                // fresh and the call listener acts on videoView.
                startMode = 3;
            } else {
                if(playMode.equals("popup")) {
                    videoView.start();
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    updateProgressBar();
                }else {
                    // Continues from the position of the full-screen player in MainActivity, so
                    // switching to the popup does not restart the video.
                    videoView.seekTo(MainActivity.mVodView.getCurrentPosition());
                    videoView.start();
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    updateProgressBar();
                }
            }
        } catch (Exception e) {
        }

        // The listener that reads tracks with getTrackInfo is set only from Jelly Bean MR1 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            videoView.setOnInfoListener(serviceThree.this);
        // Every prepare of videoView goes through this listener, except the one that the volume
        // button starts, which goes through ResumePreparedListener.
        preparedListener = new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                if (internalSubtitle) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        setupTimedText(mp);
                }
                if (subtitleEnabled && playingUrl != null) {
                    if (StaaticVariable
                            .isFileExist(getSubtitlePath(playingUrl))) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setPlayer(mp);
                        subtitleView.setSubSource(getSubtitlePath(playingUrl), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    } else {
                        subtitleView.setText("");
                        subtitleView.setVisibility(View.GONE);
                        subtitleView.setPlayer(mp);
                        subtitleView.setSubSource(null, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                    }
                }
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                // aspectRatio is width over height, so 1920x1080 gives about 1.778 and a portrait
                // 1080x1920 gives 0.5625.
                aspectRatio = ((float) videoWidth) / videoHeight;
                // Example with a 1920x1080 landscape size: a 4:3 video (1.333) gets height 1080
                // and width 1440. A 2.35:1 video would be 2538 wide, more than 1920, so the width
                // is capped at 1920 and the height becomes 817.
                if (isFullscreen) {
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.CENTER;
                    params.height = landscapeHeight;
                    params.width = (int) (params.height * aspectRatio);
                    if (params.width > landscapeWidth) {
                        params.width = landscapeWidth;
                        params.height = (int) (params.width / aspectRatio);
                    }
                    videoView.setFixedVideoSize(params.width, params.height);
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    wm.updateViewLayout(myView, params);
                } else {
                    // In the windowed size, portrait videos use Portrait_Width and the rest use
                    // Landscape_width, both through convertDpToPixels. The height follows the aspect
                    // ratio.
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
                volumeButton.setBackgroundResource(R.drawable.volume_icon);
                // Every prepare through this listener resets playback to full volume, the unmuted
                // icon and flag_volume.
                mp.setVolume(100f, 100f);
                flag_volume = false;
                bottomLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
            }
        };
        videoView.setOnPreparedListener(preparedListener);
        setRepeatButton();
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service until another start request arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Opens the system page where the user can let this app draw over other apps.
     */
    public void requestManageOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Asks for the overlay permission. The positive button, labeled Cancel, only closes the
     * dialog, and the negative one opens the settings page. Back presses and outside taps do not
     * dismiss it.
     */
    public void showAlertDialog(Context context, String title, CharSequence message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));
        if (title != null)
            alertDialog.setTitle(title);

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
        AlertDialog alert = alertDialog.create();
        // Shown from the service, so it needs a system window type, as the subtitle dialog does.
        alert.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();

    }

    /**
     * Progress changes are not applied during a drag; the seek happens once, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {

    }

    /**
     * Seek bar with a range of 0 to 100, found in inflateview.
     */
    SeekBar progressBar;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater so it does not move the thumb while the user drags.
        progressHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // progressToTimer turns the bar position and the video duration into the seek target, and
        // the updater then restarts.
        progressHandler.removeCallbacks(mUpdateTimeTask);
        videoView.seekTo(utilities.progressToTimer(seekBar.getProgress(),
                videoView.getDuration()));
        updateProgressBar();
    }

    /**
     * Resizes the window by pinch. mW and mH start at videoView's size when the pinch begins and
     * are multiplied by each step's scale factor. int *= float truncates, so 400 * 1.05 gives 420
     * and 401 * 1.05 gives 421.
     */
    private class MyScaleGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {
        private int mW, mH;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();

            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            // A new size is taken only when its width stays above the windowed width for the
            // video's orientation and its height below landscapeWidth, so a pinch cannot make the
            // popup smaller than its windowed size. mW and mH keep following the gesture even
            // while a size is refused.
            if (videoHeight > videoWidth) {
                if (mW > convertDpToPixels(StaaticVariable.Portrait_Width)
                        && mH < landscapeWidth) {

                    params.width = mW;
                    params.height = mH;

                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(
                            params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            } else {
                if (mW > convertDpToPixels(StaaticVariable.Landscape_width)
                        && mH < landscapeWidth) {

                    params.width = mW;
                    params.height = mH;

                    videoView.setFixedVideoSize(params.width, params.height);
                    videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(
                            params.width, params.height));
                    videoFrame.requestLayout();
                    videoFrame.invalidate();
                    wm.updateViewLayout(myView, params);
                }
            }

            return true;

        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The controls are hidden as the pinch begins, and the size to scale from is read.
            videoFrame.setBackgroundResource(R.color.popup_background_transparent);
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);

            mW = videoView.getWidth();
            mH = videoView.getHeight();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private class MySimpleOnGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * A confirmed single tap, one not followed by a second tap, shows or hides the controls
         * and restarts the 20-second hide timer.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            controlHandler.removeCallbacks(hideControlsTask);
            controlHandler.postDelayed(hideControlsTask, 20000);
            togglevisibility();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

    }

    // Updates the seekbar and time labels according to the playing position
    class ProgressUpdater implements Runnable {
        ProgressUpdater(serviceThree owner) {
        }

        @Override
        public void run() {
            // Refreshes both time labels and the bar from videoView's position and duration, then
            // posts itself again.
            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            maxPositionText.setText(utilities.milliSecondsToTimer(totalDuration));
            currentPositionText.setText(utilities.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            int progress = utilities.getProgressPercentage(currentDuration, totalDuration);
            progressBar.setProgress(progress);

            // Running this thread after 100 milliseconds
            progressHandler.postDelayed(this, 100);
        }
    }
    class HideControlsTask implements Runnable {

        @Override
        public void run() {
                // Hides the controls only when both bars are showing, so if the user already hid
                // them, this does not bring them back.
                if (topLayout.isShown() && bottomLayout.isShown()) {
                    togglevisibility();
                }

        }
    }

    class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // errorState 2 makes the next BackwardClickListener press step back one extra entry.
            errorState = 2;

            // A failed 1080-high video is loaded again once from the same list entry. Any other
            // failure moves on to the next entry, and after the last entry the popup is torn down.
            if (videoHeight == 1080) {
                // The height is known again only once the retry prepares, so a file that fails
                // before that moves on at its next error.
                videoHeight = 0;
                try {
                    entryUrl = mGalleryModelList.get(currentSongIndex).url;
                    Uri videoUri = Uri.parse(entryUrl);
                    playingUrl = entryUrl;

                    videoView.setVideoURI(videoUri);
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    videoView.start();
                    updateProgressBar();
                } catch (Exception e) {
                }

            } else {
                // Unlike forward stepping, this move does not skip flagged entries. With 6
                // entries, a failure at entry 2 loads entry 3 and a failure at entry 5 ends the
                // popup.
                if (currentSongIndex < mGalleryModelList.size() - 1) {
                    try {
                        entryUrl = mGalleryModelList.get(currentSongIndex + 1).url;

                        currentSongIndex = currentSongIndex + 1;
                        Uri videoUri = Uri.parse(entryUrl);
                        playingUrl = entryUrl;

                        videoView.setVideoURI(videoUri);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        videoView.start();
                        updateProgressBar();
                    } catch (Exception e) {
                    }
                } else {
                    playingUrl = null;
                    // stopSelf only requests the stop and onDestroy runs later, so the view can
                    // still be removed after it.
                    stopSelf();
                    instance = null;
                    wm.removeView(myView);
                }
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    }

    /**
     * Opens the embedded subtitle track dialog.
     */
    class SubtitleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showSubtitleTrackDialog();
        }
    }

    /**
     * Going fullscreen takes two stages. A click calls StaaticVariable.OpenApp, disables and dims
     * each control and starts waitThread, and once the app is in the foreground ShowFullscreenTask
     * enlarges the window on the main thread. A click while in fullscreen leaves it through
     * minimizeMethod.
     */
    class FullscreenClickListener implements View.OnClickListener {
        class WaitForForegroundTask implements Runnable {
            class ShowFullscreenTask implements Runnable {
                /**
                 * Runs on the main looper because it changes views and the window. It sizes the
                 * window as the prepared listener does in fullscreen, then enables and undims the
                 * controls again.
                 */
                public void run() {
                    isFullscreen = true;

                    orientationEnforcer.start();
                    videoFrame.setBackgroundResource(R.color.popup_background_transparent);
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.CENTER;
                    // fill the screen vertically
                    params.height = landscapeHeight;
                    params.width = (int) (params.height * aspectRatio);
                    // The width is capped at landscapeWidth and the height recomputed, so a very
                    // wide video fits by width.
                    if (params.width > landscapeWidth) {
                        params.width = landscapeWidth;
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
                    closeButton.setClickable(true);

                    fullscreenButton.setAlpha(1f);
                    appButton.setAlpha(1f);
                    minimizeButton.setAlpha(1f);
                    backwardButton.setAlpha(1f);
                    forwardButton.setAlpha(1f);
                    playButton.setAlpha(1f);
                    repeatButton.setAlpha(1f);
                    volumeButton.setAlpha(1f);
                    closeButton.setAlpha(1f);
                }
            }

            public void run() {
                // Checks every 100 ms whether the app is in the foreground, and ends when it is or
                // when minimizeMethod clears keepWaiting.
                while (keepWaiting) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!StaaticVariable
                            .isAppIsInBackground(getApplicationContext())) {
                        new Handler(Looper.getMainLooper())
                                .post(new ShowFullscreenTask());
                        keepWaiting = false;
                        return;
                    }
                }
            }
        }

        @SuppressLint("NewApi")
        public void onClick(View v) {
            if (isFullscreen) {
                minimizeMethod();
            } else {
                StaaticVariable.OpenApp(instance);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.LandScapeToPortrait), Toast.LENGTH_LONG).show();
                fullscreenButton.setClickable(false);
                appButton.setClickable(false);
                minimizeButton.setClickable(false);
                backwardButton.setClickable(false);
                forwardButton.setClickable(false);
                playButton.setClickable(false);
                repeatButton.setClickable(false);
                volumeButton.setClickable(false);
                closeButton.setClickable(false);

                fullscreenButton.setAlpha(0.5f);
                appButton.setAlpha(0.5f);
                minimizeButton.setAlpha(0.5f);
                backwardButton.setAlpha(0.5f);
                forwardButton.setAlpha(0.5f);
                playButton.setAlpha(0.5f);
                repeatButton.setAlpha(0.5f);
                volumeButton.setAlpha(0.5f);
                closeButton.setAlpha(0.5f);

                // keepWaiting is set before the thread starts, so a flag left false by an earlier
                // wait does not end this one at once.
                keepWaiting = true;
                waitThread = new Thread(new WaitForForegroundTask());
                waitThread.start();
            }

        }
    }
}
