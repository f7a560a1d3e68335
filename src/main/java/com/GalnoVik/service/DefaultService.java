/*
 * Runs a floating video player in a system overlay window over other apps, and can hand the
 * current video off to a separate MediaPlayer for audio-only playback after a minimize. onCreate
 * builds the overlay through inflateview, which binds every control and its listener, then starts
 * the home-key watcher and a call-state listener. onStartCommand picks the URL, resumes at the
 * saved position or starts fresh, and installs the prepared listener that sizes the window to the
 * video. Static fields (startMode, savedPosition, playingUrl, savedSongIndex and the subtitle
 * flags) carry state from one service instance to the next one. Progress and auto-hide run as
 * Runnables on two main-thread Handlers, and the fullscreen switch polls on a worker thread before
 * posting back to the main looper.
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
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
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
import com.GalnoVik.playerService.MainActivity;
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
 * Implements the seek-bar callbacks so that dragging the bar seeks the video, and OnInfoListener
 * so that the first info event from a player builds the in-stream subtitle track list.
 */
public class DefaultService extends Service implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnInfoListener {

	/**
	 * Set in onCreate and set back to null on every path in this class that calls stopSelf, so
	 * code outside the service can tell whether a popup is live.
	 */
	public static DefaultService instance;
	/**
	 * Created only by playBackgroundAudio after a minimize with background play on. It is stopped
	 * and released when onStartCommand returns to video, and released again in onDestroy if it is
	 * non-null.
	 */
	public MediaPlayer gMediaPlayer;
	/**
	 * Milliseconds into the video, captured from videoView on minimize or from gMediaPlayer on
	 * return. Both the audio player and the reloaded video seek to it.
	 */
	public static int savedPosition;
	public static int app_flag1;
	/**
	 * 1000 marks the minimized state set by the minimize button. 2000 is treated by inflateview
	 * and onStartCommand as a return from that state. onStartCommand then moves it to 3, so a
	 * later start is not read as a return.
	 */
	public static int startMode;
	/**
	 * URL of whatever is playing now. The notification builders take the file name from it, and
	 * close and the end-of-list error path set it to null.
	 */
	public static String playingUrl;

	/**
	 * Written by the minimize button and read back by inflateview when startMode is 2000.
	 */
	static int savedSongIndex;
	static boolean savedShowSubtitle;
	static boolean savedInternalSubtitle;
	/**
	 * 0 stops after the current item, 1 replays it, 2 moves through the gallery list. The
	 * RepeatClickListener cycles it, and a non-popup launch takes it from the "repeatCounter"
	 * extra.
	 */
	static int repeatMode;
	
    private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	
	/**
	 * The overlay's video surface. Most playback control goes through it, except in the minimized
	 * audio state, where gMediaPlayer is used.
	 */
	VodView videoView;
	
	/**
	 * Loaded in onCreate and read by inflateview for the background-play and subtitle preferences.
	 */
	public static AppSettings settings;
	
	private NotificationCompat.Builder builder;
	
	Button minimizeButton;
	Button closeButton;
	Button appButton;
	Button volumeButton;
	Button playButton;
	Button backwardButton;
	Button forwardButton;
	Button repeatButton;
	Button fullscreenButton;
	Button subtitleButton;
	SeekBar seekBar;
	TextView curPosText;
	TextView maxPosText;
	TextView subtitleText;
	Utilities utilities;
	RelativeLayout upLayout;
	LinearLayout bottomLayout;
	RelativeLayout videoFrame;

	/**
	 * onCreate fills these so that screenWidth holds the display's long side whatever the
	 * orientation at creation. The clamps and the fullscreen sizing rely on that.
	 */
	int screenWidth;
	int screenHeight;
	int videoHeight;
	int videoWidth;
	/**
	 * videoWidth divided by videoHeight, taken on each prepare. A 1280x720 video gives about 1.78,
	 * and popup heights are derived from width divided by it.
	 */
	float aspectRatio;

	SubtitleView subtitleView;

	int defaultFlag = 1;
	/**
	 * A track index in the player's own numbering. Adding subtitleTrackOffset - 1 converts a
	 * dialog row to this index, and subtracting it converts back.
	 */
	int subtitleTrackIndex = 0;
	/**
	 * Counts the audio and video tracks that onInfo met, used for the row/track conversion above.
	 */
	int subtitleTrackOffset = 0;
	boolean internalSubtitle = false;
	/**
	 * Set only by the volume button, so that the next VolumePreparedListener run flips the mute
	 * state once instead of re-applying it.
	 */
	boolean volumeToggled = false;

	boolean fullscreenMode = false;
	Thread fullscreenThread;
	/**
	 * Written on the main thread and read by the BackgroundWaiter thread. The volatile keeps each
	 * thread seeing the other's write.
	 */
	volatile Boolean keepWaiting = true;
	
	/**
	 * Records that a call paused playback, so that the end of the call, or a new start command,
	 * resumes only what the call stopped.
	 */
	boolean pausedByCall = false;
	PhoneStateListener phoneStateListener;

	/**
	 * True means muted. Every ordinary prepare sets it back to false.
	 */
	public boolean flag_volume = false;

	/**
	 * The player whose tracks onInfo last listed, also used by the track dialog to select a track.
	 */
	MediaPlayer subtitlePlayer;
	/**
	 * Built in onStartCommand. VolumePreparedListener puts it back after its one-off use.
	 */
	MediaPlayer.OnPreparedListener preparedListener;
	String launchMode = "";
	/**
	 * Row 0 is always "Disable". Rows from 1 up are the in-stream text tracks.
	 */
	ArrayList<String> subtitleTracks = new ArrayList<String>();

	String videoUrl;
	HomeWatcher homeWatcher;
	/**
	 * Set to true when the background player is not playing after start. It blocks the call
	 * listener and onStartCommand from touching gMediaPlayer, and onStartCommand clears it on a
	 * return.
	 */
	static Boolean audioUnsupported = false;
	/**
	 * When true, minimize keeps audio going through gMediaPlayer. When false, minimize leaves a
	 * notification and stops the service.
	 */
	public boolean backgroundPlay = false;
	private Notification notification;
	public boolean showSubtitle = false;
	protected boolean  unusedFlag2 = false;
	private WindowManager wm;
	/**
	 * Index into GridViewVideoAdapter.mGalleryModelList of the item playing now. Next, previous,
	 * completion and error handling all step from it.
	 */
	private int currentSongIndex = 0;
	private boolean isShuffle = false;
	/**
	 * Started when fullscreen is entered and stopped when fullscreen is left, and by minimize and
	 * close while in fullscreen.
	 */
	ScreenOrientationEnforcer orientationEnforcer;
	Notification foregroundNotification;
    protected boolean unusedFlag = false;
    /**
     * Used both as the notify() id and as the PendingIntent request code in updateNotification.
     */
    protected int notificationId = 4;
    
	private String entryUrl = "";

	/**
	 * Posted 20 seconds after each start command and after each single tap. It hides both control
	 * bars only if both are showing.
	 */
	Runnable hideControlsTask;
	/**
	 * Both handlers are made while the service object is built, so they run their Runnables on the
	 * main thread and may touch views.
	 */
	private Handler progressHandler = new Handler();
	private Handler controlHandler = new Handler();
	private Runnable mUpdateTimeTask = new ProgressUpdater();
	/**
	 * Set to 2 by ErrorListener. The next previous press steps back one extra index and sets it
	 * back to 1.
	 */
	int errorState = 1;
	/**
	 * One LayoutParams object shared by addView, drag, fullscreen, pinch and prepare sizing. A
	 * change made by any of them persists for the others.
	 */
	private WindowManager.LayoutParams params;
	private View myView;
	boolean unusedFlag3 = false;
    private DefaultService r1;
    private DefaultService r2;
    
	/**
	 * Linear scan of the running services, returning true on the first whose class name equals
	 * className exactly.
	 */
	public static boolean isMyServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	

	// Minimize of home button
	private void startHomeWatcher() {

		// A home press runs minimizeMethod unless already minimized (startMode 1000). That only
		// leaves fullscreen or cancels a pending fullscreen wait, and the overlay stays on screen.
		homeWatcher = new HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				if (startMode != 1000) {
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
	 * Reuses gMediaPlayer through reset for the next list item. Errors from setDataSource or
	 * prepare are only logged, and the isPlaying check after start decides between going on and
	 * giving up.
	 */
	private void playAudiobyItsPosition(int position) {

		entryUrl = GridViewVideoAdapter.mGalleryModelList.get(position).url;
		currentSongIndex = position;
		playingUrl = entryUrl;

		try {
			gMediaPlayer.reset();

			gMediaPlayer.setDataSource(playingUrl);
			gMediaPlayer.prepare();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		gMediaPlayer.start();

		if (gMediaPlayer.isPlaying()) {

			try {
				// Re-applies mute to the new track so that a muted popup stays silent in the audio
				// state.
				if (flag_volume) {

					gMediaPlayer.setVolume(0, 0);

				}
			} catch (Exception e) {

			}

			// Replaces the foreground notification, so its text shows the new file name from
			// playingUrl.
			startForegroundNotification(44);


		} else {
			audioUnsupported = true;
			updateNotification(1);

			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.",
					Toast.LENGTH_LONG).show();

			instance = null;
			stopSelf();

		}
	}

	/**
	 * Loads the item at position into the video view and resets the bar to a 0–100 percent scale.
	 * The prepared listener installed in onStartCommand then sizes the window.
	 */
	private void playVideobyItsPosition(int position) {

		entryUrl = GridViewVideoAdapter.mGalleryModelList.get(position).url;
		currentSongIndex = position;
		playingUrl = entryUrl;
		videoView.setVideoURI(Uri.parse(entryUrl));

		seekBar.setProgress(0);
		seekBar.setMax(100);
		videoView.start();
		updateProgressBar();
		playButton.setBackgroundResource(R.drawable.pause_1);

	}

	/**
	 * Function to change repeat mode
	 * */

	private void changeRepeatCounter() {

		// Cycles 0 to 1 to 2 and back to 0. Any other value is left as it is.
		if (repeatMode == 0) {
			repeatMode = 1;
		} else if (repeatMode == 1) {
			repeatMode = 2;
		} else if (repeatMode == 2) {
			repeatMode = 0;
		}
		Log.e("DefaultServ", "repeatCounter==" + repeatMode);
	}

	/**
	 * Shows the in-stream text tracks listed by onInfo as a single-choice dialog, in the overlay
	 * since a service has no activity window.
	 */
	protected void showSubtitleTrackDialog() {
		AlertDialog.Builder subtitleDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(DefaultService.this,
						R.style.AlertDialogCustom));
		subtitleDialog.setTitle("Subtitle track");

		String[] trackList = new String[subtitleTracks.size()];
		subtitleTracks.toArray(trackList);

		// Converts the stored track index back to its dialog row. With tracks [video, audio,
		// text], the offset is 2 and track 2 maps to row 2 - 1 = 1.
		subtitleDialog.setSingleChoiceItems(trackList, subtitleTrackIndex
				- (subtitleTrackOffset - 1),
				new DialogInterface.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {

						subtitleTrackIndex = (subtitleTrackOffset - 1) + which;

						// Row 0 only hides the subtitle text view. The previously selected track
						// stays selected in the player.
						if (which == 0) {
							subtitleText.setVisibility(View.GONE);
						} else {
							subtitleText.setVisibility(View.VISIBLE);
							subtitlePlayer
									.selectTrack((subtitleTrackOffset - 1)
											+ which);
						}
						dialog.dismiss();
					}
				});
		AlertDialog showDialog = subtitleDialog.create();

		// A dialog shown from a Service has no activity window token, so it has to be given a
		// system window type to appear at all.
		showDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		showDialog.setCanceledOnTouchOutside(true);
		showDialog.show();
	}

	public int convertDpToPixels(int dp) {
		// Adds 0.5 before the int cast to round to the nearest pixel. For example, 201 dp at
		// density 1.5 gives 301.5 + 0.5 = 302.
		return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
	}
	/**
	 * Compares the default display's width and height, reporting square when they are equal.
	 */
	public int getScreenOrientation()
	{
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int orientation = Configuration.ORIENTATION_UNDEFINED;
	    if(display.getWidth()==display.getHeight()){
	        orientation = Configuration.ORIENTATION_SQUARE;
	    } else{ 
	        if(display.getWidth() < display.getHeight()){
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        }else { 
	             orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
	    return orientation;
	}
	
	
	/**
	 * Inflates pop_xml, binds the controls, restores either saved or configured subtitle state,
	 * wires every listener and finally adds the overlay. It needs utilities, params and wm set
	 * before it runs, as onCreate does.
	 */
	public void inflateview() {

	
		 LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		  myView = inflater.inflate(R.layout.pop_xml,null);
		  mScaleGestureDetector = new ScaleGestureDetector(DefaultService.this, new MyScaleGestureListener());
		  videoView = (VodView) myView.findViewById(R.id.videoView);
		  seekBar = (SeekBar) myView.findViewById(R.id.mplayer_seekbar);
		  curPosText = (TextView) myView.findViewById(R.id.mplayer_curpos);
		  maxPosText = (TextView) myView.findViewById(R.id.mplayer_maxpos);
		  repeatButton = (Button) myView.findViewById(R.id.suffle_btn);// bottom repeat
		  volumeButton = (Button) myView.findViewById(R.id.popup_btn);
		  playButton = (Button) myView.findViewById(R.id.play_btn);// Bottom play
		  bottomLayout = (LinearLayout) myView.findViewById(R.id.bottom_layout);
		  upLayout = (RelativeLayout) myView.findViewById(R.id.up_layout);
		  forwardButton = (Button) myView.findViewById(R.id.forword_btn);
		  backwardButton = (Button) myView.findViewById(R.id.backword_btn);
		  videoFrame = (RelativeLayout) myView.findViewById(R.id.video_frame);
		  subtitleView = (SubtitleView) myView.findViewById(R.id.subs_box);
		  subtitleText = (TextView) myView.findViewById(R.id.SubtitleTextView);
		  subtitleButton = (Button) myView.findViewById(R.id.subtitle_btn);
		  fullscreenButton = (Button) myView.findViewById(R.id.fullscreenplayer);
		  seekBar.setOnSeekBarChangeListener(DefaultService.this);  
		  seekBar.setProgress(0);
		  seekBar.setMax(100);
		  minimizeButton = (Button) myView.findViewById(R.id.minimize);
		  closeButton = (Button) myView.findViewById(R.id.cross);
		  appButton = (Button) myView.findViewById(R.id.app);
		  long totalDuration = videoView.getDuration();
		  curPosText.setText(utilities.milliSecondsToTimer(videoView.getCurrentPosition()));
		  maxPosText.setText(utilities.milliSecondsToTimer(totalDuration));

		  fullscreenButton.setOnClickListener(new FullscreenClickListener());

			hideControlsTask = new ControlsHider();

			// On a return from the minimized state, the index and subtitle flags come from the
			// statics written by the minimize button. backgroundPlay keeps its current field value
			// in this case.
			if (DefaultService.startMode == 2000) {
				currentSongIndex = savedSongIndex;

				showSubtitle = savedShowSubtitle;
				internalSubtitle = savedInternalSubtitle;
			} else {
				currentSongIndex = GridViewVideoAdapter.currentpos;
				
				backgroundPlay = settings.getbackgroundplayingPopup();
				showSubtitle = settings.getSubtitle();
				internalSubtitle = settings.getInternalSubtitle();
			}
			
			if (showSubtitle) {
				subtitleView.setVisibility(View.VISIBLE);
			}

			videoView.setOnErrorListener(new ErrorListener());

			forwardButton.setOnClickListener(new NextClickListener());

			backwardButton.setOnClickListener(new PreviousClickListener());

			/**
			 * Change repeat mode
			 * */

			repeatButton.setOnClickListener(new RepeatClickListener());

			/**
			 * Get subtitles by audio track click
			 * */
			subtitleButton.setOnClickListener(new SubtitleClickListener());

			// Repeat-all moves to the next item, skipping at most one item whose getFlag() is
			// true, and wraps to 0 at the end. With 5 items, index 2 and item 3 flagged, item 4
			// plays. With index 3 and item 4 flagged, item 0 plays.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (repeatMode == 2) {
						// current video and repeat mode is selected as repat
						// all
						// then next video will be played and the
						// current
						// folder
						// videos will be repeat one by one

						if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 1)) {
							Log.e("GridViewAds",
									"flag=="
											+ GridViewVideoAdapter.mGalleryModelList.get(
													currentSongIndex + 1)
													.getFlag()
											+ "and position=="
											+ currentSongIndex + "1");
							if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1)
									.getFlag()) {
								playVideobyItsPosition(currentSongIndex + 1);
							} else {
								if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList
										.size() - 2)) {
									playVideobyItsPosition(currentSongIndex + 2);
								} else {
									playVideobyItsPosition(0);
								}
							}
						} else {
							playVideobyItsPosition(0);
						}
					} else if (repeatMode == 1) {

						playVideobyItsPosition(currentSongIndex);
					} else {
						playButton.setBackgroundResource(R.drawable.play);
					}
				}
			});
			// Brings the launcher screen up as a new task only when the app is in the background.
			// Any exception from the launch is ignored.
			appButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (StaaticVariable
							.isAppIsInBackground(getApplicationContext())) {

						try {
							Intent intent = new Intent(DefaultService.this,
									kajaru_FirstScreen.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							startActivity(intent);

						} catch (Exception e) {
						}
					}
				}
			});
			
			// The mute toggle works by reloading the same URL at the current position, so that the
			// next prepare runs VolumePreparedListener, which flips the volume.
			volumeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					volumeToggled = true;
					try {
						int currentPosition = videoView.getCurrentPosition();
						Uri vidUri = Uri.parse(playingUrl);
						if (subtitleView != null) {
							subtitleView.setPlayer(null);
						}
						videoView.setVideoURI(vidUri);
						videoView.seekTo(currentPosition);
						playButton.setBackgroundResource(R.drawable.pause_1);
						videoView.start();
					} catch (Exception e) {

					}

					/**
					 * Set up subtitles after video is ready to play
					 * */
					videoView
							.setOnPreparedListener(new VolumePreparedListener(this));
				}

				// Installed on each volume click for the reloaded video's prepare only. It then puts
				// back the listener set in onStartCommand for later videos.
				class VolumePreparedListener implements
				MediaPlayer.OnPreparedListener {
					View.OnClickListener clickListener;

					VolumePreparedListener(View.OnClickListener clickListener) {
						this.clickListener = clickListener;
					}

					@Override
					public void onPrepared(MediaPlayer mp) {
						if (showSubtitle && playingUrl != null) {
							if (StaaticVariable
									.isFileExist(getSubtitlePath(playingUrl))) {

								subtitleView.setVisibility(View.VISIBLE);
								subtitleView.setPlayer(mp);
								subtitleView.setSubSource(
										getSubtitlePath(playingUrl),
										MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);

							} else {
								subtitleView.setText("");
								subtitleView.setVisibility(View.GONE);
								subtitleView.setPlayer(mp);
								subtitleView.setSubSource(null,
										MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
							}

						}

							// Only a volume click flips flag_volume. Any other prepare that
							// reaches this listener re-applies the current mute state and its
							// icon.
							if (volumeToggled) {
								volumeToggled = false;
								if (flag_volume) {
									volumeButton
											.setBackgroundResource(R.drawable.volume_icon);
									mp.setVolume(100, 100);
									flag_volume = false;
								} else {
									mp.setVolume(0, 0);
									volumeButton
											.setBackgroundResource(R.drawable.mute_blue_60);
									flag_volume = true;
								}
							} else if (flag_volume) {
								mp.setVolume(0, 0);
								volumeButton
										.setBackgroundResource(R.drawable.mute_blue_60);
							} else {
								volumeButton
										.setBackgroundResource(R.drawable.volume_icon);
								mp.setVolume(100, 100);
							}
							videoView.setOnPreparedListener(preparedListener);
					}
				}

			});
			playButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Toggles on the view's own playing state, so the icon always follows what the
					// view reports.
					if (videoView.isPlaying()) {
						playButton.setBackgroundResource(R.drawable.play);
						videoView.pause();
					} else {
						playButton.setBackgroundResource(R.drawable.pause_1);
						videoView.start();
					}

				}
			});

			minimizeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The hide task is cancelled first so that it does not run against an overlay
					// about to be removed.
					controlHandler.removeCallbacks(hideControlsTask);

					// Any exception in this block is swallowed, so a failure partway through
					// leaves the later steps, including stopSelf, undone.
					try {
						if (fullscreenMode) {
							orientationEnforcer.stop();
						}
						savedPosition = videoView.getCurrentPosition();

						// Marks the minimized state for the home watcher, the call listener and
						// the next onStartCommand.
						startMode = 1000;

						savedSongIndex = currentSongIndex;
						savedShowSubtitle = showSubtitle;
						savedInternalSubtitle = internalSubtitle;

						if (subtitleView != null) {
							subtitleView.setPlayer(null);
						}

						// With background play, the overlay is removed and audio continues from
						// savedPosition. Otherwise a notification is left to reopen the popup and the
						// service stops.
						if (backgroundPlay) {

							wm.removeView(myView);

							playBackgroundAudio();
						} else {

							Toast.makeText(
									getApplicationContext(),
									"You can reopen the Popup From Notifications",
									Toast.LENGTH_LONG).show();

							updateNotification(1);

							wm.removeView(myView);

							instance = null;
							stopSelf();

						}

					} catch (Exception e) {

					}

				}
			});

			// Closing clears playingUrl, flags GalleryActivity with flag_check_popup1 = 1,
			// decrements its counter, removes the overlay and stops the service.
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					controlHandler.removeCallbacks(hideControlsTask);

					try {

						if (fullscreenMode) {
							orientationEnforcer.stop();
						}
						if (subtitleView != null) {
							subtitleView.setPlayer(null);
						}

						playingUrl = null;
						GalleryActivity.flag_check_popup1 = 1;
						GalleryActivity.counter--;
						

						wm.removeView(myView);
						instance = null;

						stopSelf();

					} catch (Exception e) {

					}

				}
			});

			// Feeds every event to the pinch and tap detectors first, then drags the window. Both
			// the detectors and the drag share params through layoutParams, which is the same
			// object.
			myView.setOnTouchListener(new View.OnTouchListener() {

				WindowManager.LayoutParams layoutParams = params;
				private double startX;
				private double startY;
				private double startRawX;
				private double startRawY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
                    mScaleGestureDetector.onTouchEvent(event);
					
					mGestureDetector.onTouchEvent(event);

					
					
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						startX = layoutParams.x;
						startY = layoutParams.y;
						startRawX = event.getRawX();
						startRawY = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						// The new offset is the window's start offset plus the finger's raw
						// movement. For example, a start x of 0 and a drag from raw x 100 to 250
						// gives x = 150.
						layoutParams.x = (int) (startX + (event.getRawX() - startRawX));
						layoutParams.y = (int) (startY + (event.getRawY() - startRawY));
						// keep the popup within half the screen size from the center
			           if(fullscreenMode){
			        	   if(layoutParams.y > screenHeight/2){
			        		   layoutParams.y = screenHeight/2;
			        	   }
			        	   if(layoutParams.y < -(screenHeight/2)){
			        		   layoutParams.y = -(screenHeight/2);
			        	    }
			        	   if(layoutParams.x > screenWidth/2){
			        		   layoutParams.x = screenWidth/2;
			        	   }
			        	   if(layoutParams.x < -(screenWidth/2)){
			        		   layoutParams.x = -(screenWidth/2);
			        	   }
			           }
			           else{
			        	   if(layoutParams.y > screenWidth/2){
			        		   layoutParams.y = screenWidth/2;
			        	   }
			        	   if(layoutParams.y < -(screenWidth/2)){
			        		   layoutParams.y = -(screenWidth/2);
			        	    }
			        	   if(layoutParams.x > screenHeight/2){
			        		   layoutParams.x = screenHeight/2;
			        	   }
			        	   if(layoutParams.x < -(screenHeight/2)){
			        		   layoutParams.x = -(screenHeight/2);
			        	   }
			           }
			  
						wm.updateViewLayout(myView, layoutParams);
						

						break;
					}
					return false;

				}
			});
	
		  try {
			   // A BadTokenException is swallowed, so if the overlay cannot be added nothing is
			   // shown and no error is reported.
			   wm.addView(myView, params);
			  } catch (WindowManager.BadTokenException e) {
			  
			  }
		  
		  


	}
	


	/**
	 * In fullscreen, shrinks the window back to popup width at the video's aspect ratio. Otherwise
	 * it re-enables the controls greyed out by the fullscreen click and ends a pending
	 * BackgroundWaiter.
	 */
	@SuppressLint("NewApi")

			public void minimizeMethod() {

				// leaving fullscreen mode
		  		
				if(fullscreenMode){
					fullscreenMode = false;
					orientationEnforcer.stop();
					videoFrame.setBackgroundResource(R.color.popup_background_transparent);
					fullscreenButton.setBackgroundResource(R.drawable.screen_zoomin_popup);
					// Taller-than-wide videos use Portrait_Width and wider ones use
					// Landscape_width, both in dp, with height = width / aspectRatio. For example,
					// 600 px wide at 1.78 gives 337 px tall.
					if(videoHeight>videoWidth){
		        		   params.x = 0;
		        		   params.y = 0;
		        		   params.gravity = Gravity.CENTER;
		        		   params.width = convertDpToPixels(StaaticVariable.Portrait_Width); 
		        		   params.height = (int) (params.width/aspectRatio);
		        		   videoView.setFixedVideoSize(params.width, params.height);
		        		   try{
		        		   wm.updateViewLayout(myView, params);
		        		   }catch(IllegalArgumentException e){
		        		    
		        	   }
		        	   }
		        	   else{
		        		   
		        		   params.x = 0;
		        		   params.y = 0;
		        		   params.gravity = Gravity.CENTER;
		        		   params.width = convertDpToPixels(StaaticVariable.Landscape_width); 
		        		   params.height = (int) (params.width/aspectRatio);
		        		   videoView.setFixedVideoSize(params.width, params.height);
		        		   try{
		        		   wm.updateViewLayout(myView, params);
		        		   }
		        		   catch(IllegalArgumentException e){
		        		    
		        	   }
		        	   }

				}
				else{

					fullscreenButton.setClickable(true);
					appButton.setClickable(true);
					minimizeButton.setClickable(true);
					backwardButton.setClickable(true);
					forwardButton.setClickable(true);
					playButton.setClickable(true);
					repeatButton.setClickable(true);
					volumeButton.setClickable(true);
					closeButton.setClickable(true);
					fullscreenButton.setAlpha(1.0f);
					appButton.setAlpha(1.0f);
					minimizeButton.setAlpha(1.0f);
					backwardButton.setAlpha(1.0f);
					forwardButton.setAlpha(1.0f);
					playButton.setAlpha(1.0f);
					repeatButton.setAlpha(1.0f);
					volumeButton.setAlpha(1.0f);
					closeButton.setAlpha(1.0f);
					if (fullscreenThread != null) {
						if(fullscreenThread.isAlive()) {
							// stop the thread waiting for the app
							keepWaiting = false;
						}
					}
				}
		        	  
		        }
		

		/**
		 * Hides both bars only when both are shown. A mixed state, with one bar hidden, resolves
		 * to both visible.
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
		 * Update timer on seekbar
		 * */
		public void updateProgressBar() {
			// Only schedules the first tick. ProgressUpdater then posts itself every 100 ms until
			// removed by a seek touch or by onDestroy.
			progressHandler.postDelayed(mUpdateTimeTask, 100);
		}

	/**
	 * A confirmed single tap restarts the 20 second auto-hide and toggles the bars. A double tap
	 * only falls through to the default.
	 */
	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return super.onDoubleTapEvent(event);
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			controlHandler.removeCallbacks(hideControlsTask);
			controlHandler.postDelayed(hideControlsTask, 20000);
			togglevisibility();
			return true;
		}

	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: returning null means no client can bind to it.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
        // Must exist before inflateview, which formats the position labels with it.
        utilities = new Utilities();

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		settings = AppSettings.getSettings(this);
        // Picks the pair so that screenWidth always gets the long side. In portrait the display's
        // height goes into screenWidth.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        } else {
            screenHeight = windowManager.getDefaultDisplay().getWidth();
            screenWidth = windowManager.getDefaultDisplay().getHeight();
        }
        
        
		instance = this;
		
		 // A phone-type overlay that never takes focus, so keys still reach the app below.
		 // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges when dragged.
		 params = new WindowManager.LayoutParams(
		 WindowManager.LayoutParams.WRAP_CONTENT,
		 WindowManager.LayoutParams.WRAP_CONTENT,
		 WindowManager.LayoutParams.TYPE_PHONE,
		 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		 PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		 
		 wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		 

		 
		inflateview();
		startHomeWatcher();
		orientationEnforcer = new ScreenOrientationEnforcer(this);

		mGestureDetector = new GestureDetector(DefaultService.this, new MySimpleOnGestureListener());
		
		// Makes the service foreground at once under id 300. startForegroundNotification later
		// promotes it again under another id.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		     Notification n = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.notification)
		             .setContentTitle("Video Popup Player").build();
		     n.flags |= Notification.FLAG_ONGOING_EVENT;
		     startForeground(300, n);
		}


		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// Ringing and off-hook pause whichever player is active (gMediaPlayer when
					// minimized, videoView otherwise). Idle starts it again if they paused it.
					if (startMode == 1000) {
						if ((audioUnsupported != null) && !audioUnsupported) {
							if (gMediaPlayer != null && gMediaPlayer.isPlaying()) {
								pausedByCall = true;
								gMediaPlayer.pause();
							}
						}
					} else {
						if (videoView != null && videoView.isPlaying()) {
							pausedByCall = true;
							videoView.pause();
							playButton.setBackgroundResource(R.drawable.play);
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
					//Not in call: Play music that the call paused
					pausedByCall = false;
					// The player resumed is chosen by startMode at the time the call ends, not at
					// the time it began.
					if (startMode != 1000) {
						videoView.start();
						playButton.setBackgroundResource(R.drawable.pause_1);
					} else {
						if ((audioUnsupported != null) && !audioUnsupported) {
							if (gMediaPlayer != null) {
								gMediaPlayer.start();
							}
						}
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					//A call is dialing, active or on hold
					if (startMode == 1000) {
						if ((audioUnsupported != null) && !audioUnsupported) {
							if (gMediaPlayer != null && gMediaPlayer.isPlaying()) {
								pausedByCall = true;
								gMediaPlayer.pause();
							}
						}
					} else {
						if (videoView != null && videoView.isPlaying()) {
							pausedByCall = true;
							playButton.setBackgroundResource(R.drawable.play);
							videoView.pause();
						}
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// Registers for call-state changes. onDestroy unregisters the same listener with
		// LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null) {
		    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	@Override
	public void onDestroy() {
		if (homeWatcher != null) {
			homeWatcher.stopWatch();
		}
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		progressHandler.removeCallbacks(mUpdateTimeTask);
		if (gMediaPlayer != null) {
			gMediaPlayer.release();
		}
		super.onDestroy();

	}

	@Override
	@SuppressLint("NewApi") public	boolean onInfo(MediaPlayer mp, int what, int extra){
		
		// The track list is built once for each player, so a later info event keeps the user's pick.
		if (internalSubtitle && subtitlePlayer != mp) {
			subtitlePlayer = mp;
			MediaPlayer.TrackInfo[] trackList = mp.getTrackInfo();

			boolean defaultSubtitle = true;
			if (!subtitleTracks.isEmpty()) {
				subtitleTracks.clear();
			}
			subtitleTrackIndex = 0;
			subtitleTracks.add(0, "Disable");
			subtitleTrackOffset = 0;

			for (int i = 0; i < trackList.length; i++) {

				if (trackList[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					subtitleTrackOffset = subtitleTrackOffset + 1;
				}

				if (trackList[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					subtitleTracks.add(i - (subtitleTrackOffset - 1), "Track "
							+ (i - (subtitleTrackOffset - 1)) + " - ["
							+ trackList[i].getLanguage() + "]");
					if (defaultSubtitle) {
						mp.selectTrack(i);
						defaultSubtitle = false;
						subtitleTrackIndex = i;
					}
				}

				if (trackList[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					subtitleTrackOffset = subtitleTrackOffset + 1;
				}
			}
			// The subtitle text and its button are shown only when a text track was selected by
			// default.
			if (subtitleTrackIndex != 0) {
				subtitleText.setVisibility(View.VISIBLE);
				subtitleButton.setVisibility(View.VISIBLE);
			} else {
				subtitleText.setVisibility(View.GONE);
				subtitleButton.setVisibility(View.GONE);
			}
		}
		// Returning true marks every info event as handled.
		return true;
	
	}
	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	
	}

	

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system does not restart this service with a null intent. The
		// "mode" extra can still be absent; like any mode other than "popup", it goes on from
		// MainActivity.
		launchMode = intent.getStringExtra("mode");

		// Clears the previous video's cues. The prepared listener wires the subtitles again once
		// the new video is ready.
		if (subtitleView != null) {
			subtitleView.setText("");
			subtitleView.setVisibility(View.GONE);
			subtitleView.setPlayer(null);
		}
		try {
			controlHandler.postDelayed(hideControlsTask, 20000);
		} catch (Exception e) {
			
		}
		
		// A video that a call paused plays again, and the call's end then leaves it alone.
		if(pausedByCall) {
			pausedByCall = false;
			videoView.start();
			playButton.setBackgroundResource(R.drawable.pause_1);
		}
		
		// Return from the background-audio state. The overlay is added again and video resumes at
		// savedPosition.
		if (DefaultService.startMode == 2000) {

			if (backgroundPlay) {

				try {

					// Re-adds the overlay removed by the minimize button before the audio player
					// hands back its position.
					wm.addView(myView, params);

				} catch (WindowManager.BadTokenException e) {
					
				}

				savedPosition = gMediaPlayer.getCurrentPosition();
				gMediaPlayer.stop();
				gMediaPlayer.release();

				// Only the icon and flag are reset here. The prepared listener sets full volume on
				// the reloaded video anyway.
				if (flag_volume) {
					volumeButton.setBackgroundResource(R.drawable.volume_icon);
					flag_volume = false;
				}

				if(fullscreenMode){
					
					minimizeMethod();
				}
			}
			try {
				
				// Reloads the same URL and seeks to savedPosition, so the video picks up where the
				// audio left off.
				videoView.setVideoURI(Uri.parse(playingUrl));
				videoView.seekTo(DefaultService.savedPosition);
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
				updateProgressBar();
			} catch (Exception e) {

			}

		} else {
			currentSongIndex = GridViewVideoAdapter.currentpos;
			
		
			if (audioUnsupported != null && (!audioUnsupported)) {
				if (backgroundPlay) {
					// Only the instance that went on as audio holds gMediaPlayer. A new instance
					// after a minimize to the notification has its view added already.
					if (startMode == 1000 && gMediaPlayer != null) {
						wm.addView(myView, params);
						DefaultService.savedPosition = gMediaPlayer.getCurrentPosition();
						gMediaPlayer.stop();
						gMediaPlayer.release();

					}
				}

			}
			
			if ("popup".equals(launchMode)) {

				// A popup launch takes its URL from GalleryActivity. Any other launch takes it
				// from MainActivity together with the repeat extra.
				videoUrl = GalleryActivity.videourl;
				playingUrl = videoUrl;

				videoView.setVideoURI(Uri.parse(playingUrl)); 

			} else {

				videoUrl = MainActivity.url;
				playingUrl = videoUrl;
				 
						
				repeatMode = intent.getIntExtra("repeatCounter", 0);
				



				videoView.setVideoURI(Uri.parse(videoUrl));
			}
		}

		
		// 2000 always becomes 3 here, and 1000 becomes 3 only with background play on. In any
		// other case startMode is left as it was.
		if (DefaultService.startMode == 2000) {
				
			if ((DefaultService.audioUnsupported != null) && DefaultService.audioUnsupported) {

				// After a failed background attempt, the preference is read again and the failure
				// flag cleared, so the next minimize tries audio again.
				backgroundPlay = settings.getbackgroundplayingPopup();
			DefaultService.audioUnsupported = false;
			}

			DefaultService.startMode = 3;

		} else {
			if (backgroundPlay) {

				if (startMode == 1000) {

					DefaultService.startMode = 3;

				}
			}
			if ("popup".equals(launchMode)) {

				videoView.start();
				seekBar.setProgress(0);
				seekBar.setMax(100);
				updateProgressBar();
			} else {
				// Continues from MainActivity's player position, so the popup takes over playback
				// without starting again.
				videoView.seekTo(MainActivity.mVodView.getCurrentPosition());
				videoView.start();
				seekBar.setProgress(0);
				seekBar.setMax(100);
				updateProgressBar();

			}

		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			// Registered from API 17 up. onInfo uses getTrackInfo and selectTrack, which need API
			// 16.
			videoView.setOnInfoListener(this);
		}

		// Runs on every ordinary prepare. It wires the subtitles, sizes the window to the video,
		// resets the volume and shows the control bars.
		preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {

				if (internalSubtitle) {
					if	(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						setupTimedText(mediaPlayer);
					}
				}
				
				if (showSubtitle && playingUrl != null) {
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
				// A float division, so a zero video height gives an infinite or NaN ratio instead
				// of throwing.
				aspectRatio = (float)videoWidth/videoHeight;
				
				if (fullscreenMode) {
					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.CENTER;
					// Fills the screen height and derives the width. If that is too wide, it fills
					// the width instead. On 1920x1080, a 4:3 video becomes 1440x1080, and a 21:9
					// video is capped at 1920 wide and about 823 tall.
					params.height = screenHeight;
					params.width = (int)(params.height * aspectRatio);
					if(params.width > screenWidth){
						params.width = screenWidth;
						params.height = (int)(params.width/aspectRatio);
					}
					videoView.setFixedVideoSize(params.width, params.height);
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
					wm.updateViewLayout(myView, params);
				} else {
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
				// the volume is on
				volumeButton.setBackgroundResource(R.drawable.volume_icon);
				// Because of this, an ordinary prepare always unmutes and resets flag_volume, so a
				// new item never starts muted.
				mediaPlayer.setVolume(100, 100);
				flag_volume = false;

				bottomLayout.setVisibility(View.VISIBLE);
				upLayout.setVisibility(View.VISIBLE);
			}
		};
		videoView.setOnPreparedListener(preparedListener);

		// Syncs the icon with repeatMode, which may have just been set from the intent.
		setRepeatButton();
		return START_NOT_STICKY;
	}

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the ticks while the finger is on the bar, so the updater does not move the thumb
		// under it.
		progressHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		progressHandler.removeCallbacks(mUpdateTimeTask);
		// Converts the 0–100 bar value into a time in the video through utilities.progressToTimer,
		// then restarts the ticks.
		videoView.seekTo(utilities.progressToTimer(seekBar.getProgress(),
				videoView.getDuration()));

		updateProgressBar();
	}

	@Override
	@SuppressLint("NewApi")
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}
	
	protected String getSubtitlePath(String videoPath) {
		// Swaps the extension for .srt, so "/a/clip.mp4" becomes "/a/clip.srt". A path with no dot
		// gets .srt added.
		String subtitlePath = videoPath.lastIndexOf(".") < 0 ? videoPath : videoPath.substring(0, videoPath.lastIndexOf("."));
		subtitlePath = subtitlePath + ".srt";
		return subtitlePath;
	}
	


	/**
	 * New player on the same URL, resumed at savedPosition. Prepare failures are only logged, and the
	 * isPlaying check below decides the outcome.
	 */
	protected void playBackgroundAudio() {
		gMediaPlayer = new MediaPlayer();
		try {
			gMediaPlayer.setDataSource(playingUrl);
			gMediaPlayer.prepare();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		gMediaPlayer.seekTo(DefaultService.savedPosition);
		gMediaPlayer.start();

		// Continues only if the player actually started. Otherwise the service marks the audio
		// unsupported, posts the reopen notification and stops.
		if (gMediaPlayer.isPlaying()) {
			try {

				if (flag_volume) {

					gMediaPlayer.setVolume(0, 0);
				}
				// If the video was paused when minimized, the audio is paused right after
				// starting, so the play state carries over.
				if (!videoView.isPlaying()) {
					gMediaPlayer.pause();
				}
			} catch (Exception e) {

			}

			startForegroundNotification(44);

			Toast.makeText(getApplicationContext(),
					"You can reopen the Popup From Notifications",
					Toast.LENGTH_LONG).show();

			// Follows the same repeat rules as the video player, using playAudiobyItsPosition. In
			// mode 0 the audio just ends.
			gMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					if (repeatMode == 2) {
						// current video and repeat mode is selected as repat
						// all
						// then next video will be played and the
						// current
						// folder
						// videos will be repeat one by one

						if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 1)) {
							Log.e("GridViewAds",
									"flag=="
											+ GridViewVideoAdapter.mGalleryModelList.get(
													currentSongIndex + 1)
													.getFlag()
											+ "and position=="
											+ currentSongIndex + "1");
							if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1)
									.getFlag()) {
								playAudiobyItsPosition(currentSongIndex + 1);
							} else {
								if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList
										.size() - 2)) {
									playAudiobyItsPosition(currentSongIndex + 2);
								} else {
									playAudiobyItsPosition(0);
								}
							}
						} else {
							playAudiobyItsPosition(0);
						}
					}

					else if (repeatMode == 1) {

						playAudiobyItsPosition(currentSongIndex);
					}

				}
			});
			
		} else {
			audioUnsupported = true;
			updateNotification(1);

			Toast.makeText(getApplicationContext(),
					"Audio Format Not Supported in background for this video.",
					Toast.LENGTH_LONG).show();

			instance = null;
			stopSelf();

		}
	}
	
	@SuppressLint("NewApi")
	protected void setupTimedText(MediaPlayer mp) {
		// Copies each in-stream cue's text into the overlay's subtitle view, and a cue with no
		// text clears it. A null cue changes nothing.
		mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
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
	 * The bars are hidden only when both are visible, so the delayed task never reveals controls
	 * the user has just hidden.
	 */
	class ControlsHider implements Runnable {
		@Override
		public void run() {
			if (upLayout.isShown() && bottomLayout.isShown()) {
				togglevisibility();
			}
		}
	}
	
	class ProgressUpdater implements Runnable {
		@Override
		public void run() {
			// Refreshes both labels and sets the bar to a percentage from utilities, then reposts
			// itself 100 ms later.
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();
			maxPosText.setText(utilities.milliSecondsToTimer(totalDuration));
			curPosText.setText(utilities.milliSecondsToTimer(currentDuration));
			seekBar.setProgress(utilities.getProgressPercentage(
					currentDuration, totalDuration));
			progressHandler.postDelayed(this, 100);
		}
	}
	
	/**
	 * Posted with notify(), not startForeground, so it can outlive the service. new File(null)
	 * throws, so playingUrl must be set first.
	 */
	protected Notification updateNotification(int refreshflag) {
		 
		 // FLAG_UPDATE_CURRENT with request code notificationId replaces the extras of any earlier
		 // PendingIntent made with the same code. Tapping the notification targets
		 // StartDefaultService.
		 foregroundNotification = new NotificationCompat.Builder(
				 this)

    
                 .setContentTitle("Video Popup Player")
				
				.setContentText((new File(playingUrl)).getName())
				
				.setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				
				.setContentIntent(PendingIntent.getActivity(this,
				  notificationId, new Intent(this,
				  StartDefaultService.class),
				  PendingIntent.FLAG_UPDATE_CURRENT))
				 
				.setOngoing(true).setAutoCancel(false)
				.setSmallIcon(R.drawable.notification).build();

		// Both flags are OR-ed onto the built notification after setOngoing(true) and
		// setAutoCancel(false), so the final flags differ from the builder calls.
		foregroundNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		foregroundNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, foregroundNotification);

		return foregroundNotification;

	}

	
	
	protected Notification startForegroundNotification(int id) {

		// Tapping this notification also targets StartDefaultService, with request code 5 and a
		// new-task flag.
		Intent notificationIntent = new Intent(this, StartDefaultService.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		foregroundNotification = new NotificationCompat.Builder(
				this)

                .setContentTitle("Video Popup Player")
				.setContentText((new File(playingUrl)).getName())
				
				.setTicker("Notification!")
				.setWhen(System.currentTimeMillis())
				.setContentIntent(
						PendingIntent.getActivity(this, 5,
								notificationIntent, 0))
				.setOngoing(true).setAutoCancel(false)
				.setSmallIcon(R.drawable.notification).build();

		

		// Promotes the service to the foreground under id, replacing any earlier foreground
		// notification for this service.
		startForeground(id, foregroundNotification);

		return foregroundNotification;

	}
	/**
	 * Picks the icon for modes 0, 1 and 2. Any other value leaves the current icon.
	 */
	private void setRepeatButton() {

		if (repeatMode == 0) {
			repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
		} else if (repeatMode == 1) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
		} else if (repeatMode == 2) {
			repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
		}
	}
	
	class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			errorState = 2;

			// videoHeight holds the last prepared video's height. At exactly 1080, the same item
			// is retried. Otherwise the service moves to the next item, or, at the end of the
			// list, clears playingUrl, stops and removes the overlay.
			if (videoHeight == 1080) {

				try {

					entryUrl = GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex).url;
					

					Uri vidUri = Uri.parse(entryUrl);

					playingUrl = entryUrl;
					videoView.setVideoURI(vidUri);
					seekBar.setProgress(0);
					seekBar.setMax(100);


					videoView.start();
					updateProgressBar();

				} catch (Exception e) {
				}

			}

			else {
				if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 1)) {
					try {

						entryUrl = GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).url;
						currentSongIndex = currentSongIndex + 1;
						
						

						Uri vidUri = Uri.parse(entryUrl);

						playingUrl = entryUrl;
						videoView.setVideoURI(vidUri);
						seekBar.setProgress(0);
						seekBar.setMax(100);

					
						videoView.start();
						updateProgressBar();

					} catch (Exception e) {
					}
				} else {

					playingUrl = null;

					stopSelf();
					instance = null;

					wm.removeView(myView);
					

				}
			}
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	}
	
	private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{
		private int mW;
		private int mH;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// mW and mH start at the view's size in onScaleBegin and are multiplied by each
			// event's factor, truncated to int. For example, 600x337 scaled by 1.2 becomes
			// 720x404.
			mW*=detector.getScaleFactor();
			mH*=detector.getScaleFactor();

			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);

			if(videoHeight>videoWidth){
				// A new size is applied only when it is wider than the base popup width and
				// shorter than screenWidth. Otherwise the pinch changes nothing on screen.
				if(mW > convertDpToPixels(StaaticVariable.Portrait_Width) && mH < screenWidth){

					params.width = mW; 
					params.height = mH;

					videoView.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width,params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();
					wm.updateViewLayout(myView,params);
				}
			}
			else{
				if(mW > convertDpToPixels(StaaticVariable.Landscape_width) && mH < screenWidth){

					params.width = mW; 
					params.height = mH;

					videoView.setFixedVideoSize(params.width, params.height);
					videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(params.width,params.height));
					videoFrame.requestLayout();
					videoFrame.invalidate();

					wm.updateViewLayout(myView,params);
				}

			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Hides both bars while scaling and records the starting size from the video view.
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
	
	class SubtitleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			showSubtitleTrackDialog();
		}
	}
	
	class RepeatClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			changeRepeatCounter();
			setRepeatButton();
		}
	}
	
	class PreviousClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);
			if (subtitleView != null) {
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			// After an error the index has already moved forward one, so it steps back one extra.
			// For example, an error at 3 advances to 4, and this step brings a press back to 2.
			if (errorState == 2) {
				currentSongIndex = currentSongIndex - 1;
				errorState = 1;
			}
			// At the first item, the list wraps to the last, or to the one before it when the last
			// is flagged.
			if (currentSongIndex <= 0) {

				Toast.makeText(DefaultService.this, "Last Video of Folder",
						Toast.LENGTH_SHORT).show();
				if (GridViewVideoAdapter.mGalleryModelList.get(GridViewVideoAdapter.mGalleryModelList.size() - 1)
						.getFlag()) {
					playVideobyItsPosition(GridViewVideoAdapter.mGalleryModelList.size() - 2);
				} else {

					playVideobyItsPosition(GridViewVideoAdapter.mGalleryModelList.size() - 1);
				}
			} else {
				// A flagged previous item is skipped by going back two. At index 1 that is not
				// possible, so the list wraps to the last item without checking its flag.
				if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex - 1).getFlag()) {
					playVideobyItsPosition(currentSongIndex - 1);
				} else {
					if (currentSongIndex > 1) {
						playVideobyItsPosition(currentSongIndex - 2);
					} else {

						Toast.makeText(DefaultService.this,
								"Last Video of Folder", Toast.LENGTH_SHORT)
								.show();
						playVideobyItsPosition(GridViewVideoAdapter.mGalleryModelList.size() - 1);
					}

				}
			}
		}
	}
	
	class NextClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			bottomLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.GONE);
			if (subtitleView != null) {
				subtitleView.setText("");
				subtitleView.setVisibility(View.GONE);
				subtitleView.setPlayer(null);
			}
			// Mirrors the completion rules: a flagged next item is skipped by going forward two,
			// and the list wraps to 0 at the end.
			if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 1)) {
				Log.e("GridViewAds",
						"flag=="
								+ GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1)
										.getFlag() + "and position=="
								+ currentSongIndex + "1");
				if (!GridViewVideoAdapter.mGalleryModelList.get(currentSongIndex + 1).getFlag()) {
					playVideobyItsPosition(currentSongIndex + 1);
				} else {
					if (currentSongIndex < (GridViewVideoAdapter.mGalleryModelList.size() - 2)) {
						playVideobyItsPosition(currentSongIndex + 2);
					} else {

						Toast.makeText(DefaultService.this,
								"First Video of Folder", Toast.LENGTH_SHORT)
								.show();
						playVideobyItsPosition(0);
					}
				}
			} else {

				Toast.makeText(DefaultService.this, "First Video of Folder",
						Toast.LENGTH_SHORT).show();
				playVideobyItsPosition(0);
			}
			
		}
	}
	
	class FullscreenClickListener implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {
			// When already fullscreen, this shrinks the window back to popup size. Otherwise it
			// brings the app forward and waits for it before expanding.
			if(fullscreenMode){
				minimizeMethod();
			}else{
				StaaticVariable.OpenApp(instance);

				Toast.makeText(DefaultService.this, getString(R.string.LandScapeToPortrait),
						Toast.LENGTH_LONG).show();

				/*
				 * Wait for the app to come to the foreground, then switch
				 * the popup to fullscreen mode
				 */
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
				keepWaiting = true;
				fullscreenThread = new Thread(new BackgroundWaiter());
				fullscreenThread.start();
			}
		}
		class BackgroundWaiter implements Runnable {
			public void run() {
				// Polls every 100 ms until the app is in the foreground or minimizeMethod clears
				// keepWaiting.
				while (keepWaiting) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!StaaticVariable.isAppIsInBackground(getApplicationContext())) {
						// View and window changes must run on the main thread, so the expansion is
						// posted to the main looper instead of done here.
						new Handler(Looper.getMainLooper()).post(new PopupExpander());
						keepWaiting = false;
						return;
					}
				}
			}
			/**
			 * Enters fullscreen with the same sizing as the prepared listener: full height at the
			 * video's aspect ratio, capped at screenWidth, centred at offset 0,0.
			 */
			class PopupExpander implements Runnable {
				public void run() {
					fullscreenMode = true;
					orientationEnforcer.start();
					videoFrame.setBackgroundResource(R.color.popup_background_transparent);
					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.CENTER;
					params.height = screenHeight;
					params.width = (int)(params.height * aspectRatio);
					if(params.width > screenWidth){
						params.width = screenWidth;
						params.height = (int)(params.width/aspectRatio);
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
					fullscreenButton.setAlpha(1.0f);
					appButton.setAlpha(1.0f);
					minimizeButton.setAlpha(1.0f);
					backwardButton.setAlpha(1.0f);
					forwardButton.setAlpha(1.0f);
					playButton.setAlpha(1.0f);
					repeatButton.setAlpha(1.0f);
					volumeButton.setAlpha(1.0f);
					closeButton.setAlpha(1.0f);
				}
				
			}
			
		}
		
	}


}
