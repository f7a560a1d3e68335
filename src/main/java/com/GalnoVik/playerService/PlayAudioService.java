/*
 * Plays the audio track of the video on screen through a static MediaPlayer and keeps notification
 * 101 in step with it. onStartCommand sends an intent to handleCommand when it has a DO extra or
 * the API is below 16, and to handleAction otherwise. The start branch of each handler builds the
 * player from MainActivity.url, seeks it to the VodView position and posts the notification. The
 * other branches share togglePlayPause, playNext, stopPlayback and openVideoActivity. rv and nm
 * are set only when the notification is built, so those helpers rely on a start intent having run
 * first.
 */
package com.GalnoVik.playerService;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.GalnoVik.Gallary.Adapters.GridViewVideoAdapter;
import com.kajaru.videopopup.R;

import java.io.File;
import java.io.IOException;

/**
 * Plays the audio of the video open in MainActivity in the background, controlled from a
 * notification. Player, URL and index are static so the notification handlers and MainActivity
 * share one playback state. Commands arrive in the "DO" extra below API 16 and from
 * NotificationPanel's buttons; otherwise, from 16 on, they arrive as intent actions.
 */
public class PlayAudioService extends Service {

    /**
     * Position in GridViewVideoAdapter.mGalleryModelList of the item playing; taken from the
     * currentSongIndex extra (0 if absent) and moved by playAudiobyItsPosition.
     */
    static int songIndex;
    /**
     * Null whenever nothing is loaded; each command handler checks it first and, if null, cancels
     * the notification and stops the service.
     */
    public static MediaPlayer objPlayer;
    public static String audioUrl;
    /**
     * Set only by showCompatNotification and showNotification; notificationCancel and all
     * re-posting code depend on it.
     */
    NotificationManager nm;
    /**
     * The single RemoteViews the notification shows; edits to it appear only after the
     * notification is posted again under id 101.
     */
    RemoteViews rv;
    private final String LOG_TAG = "NotificationService";
    static PlayAudioService instance;
    /**
     * Used below API 16; build() is called again on each update so the edited rv is picked up.
     */
    NotificationCompat.Builder builder;
    String command;
    /**
     * Set to 100 on every start command and to 40 just before openVideoActivity launches
     * MainActivity; this class never reads it.
     */
    public static int flag_open_video=1;
    /**
     * API 16+ notification; its contentView is rv, so this same object is re-posted after rv
     * changes.
     */
    Notification notification;
    /**
     * Kept so onDestroy can unregister the same listener that onCreate registered.
     */
    PhoneCallListener phoneListener;

    private void showCompatNotification(PlayAudioService service) {


        builder = new NotificationCompat.Builder(service)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true)
                .setAutoCancel(true);
        rv = new RemoteViews(service.getPackageName(),
                R.layout.big_notification);
        // new File(MainActivity.url) throws when url is null; the catch then skips both the title
        // and the pause icon, and the notification is still posted.
        try {
            rv.setTextViewText(R.id.textSongName, new File(MainActivity.url).getName());
            rv.setImageViewResource(R.id.play,
                    R.drawable.pause_white);
        } catch (Exception e) {

        }
        // Wires the buttons to DO-extra intents, which onStartCommand routes to handleCommand.
        PlayAudioService.setListeners(rv, service);
        builder.setContent(rv);
        nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 101 is shared with every later update and with notificationCancel; this path makes no
        // startForeground call.
        nm.notify(101, builder.build());
    }

    /**
     * PendingIntent matching ignores extras, so the distinct request codes 0, 1, 2 and 4 are what
     * keep the four button intents apart; a new button reusing a code would fire another button's
     * command.
     */
    public static void setListeners(RemoteViews view, PlayAudioService service) {
        Intent play = new Intent(service, PlayAudioService.class);
        play.putExtra("DO", "playpause");
        PendingIntent pendingplay = PendingIntent.getService(service, 0, play, 0);
        view.setOnClickPendingIntent(R.id.play, pendingplay);

        Intent cancel = new Intent(service, PlayAudioService.class);
        cancel.putExtra("DO", "stop");
        PendingIntent pendingcancel = PendingIntent.getService(service, 1, cancel, 0);
        view.setOnClickPendingIntent(R.id.cross, pendingcancel);

        Intent openvideo = new Intent(service, PlayAudioService.class);
        openvideo.putExtra("DO", "openvideo");
        PendingIntent pendingopenvideo = PendingIntent.getService(service, 2, openvideo, 0);
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, pendingopenvideo);



        Intent next = new Intent(service, PlayAudioService.class);
        next.putExtra("DO", "next");
        PendingIntent pendingnext = PendingIntent.getService(service, 4, next, 0);
        view.setOnClickPendingIntent(R.id.next, pendingnext);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(PlayAudioService service) {

        rv = new RemoteViews(service.getPackageName(),
                R.layout.big_notification);
        try {
            rv.setTextViewText(R.id.textSongName, new File(MainActivity.url).getName());
            rv.setImageViewResource(R.id.play,
                    R.drawable.pause_white);
        } catch (Exception e) {

        }
        // All four intents here use request code 0 but carry different actions, and the action
        // does count in PendingIntent matching, so each button stays distinct.
        Intent play = new Intent(this, PlayAudioService.class);
        play.setAction("com.com.VideoHandler.customnotification.action.play");
        PendingIntent pendingplay = PendingIntent.getService(this, 0, play, 0);
        rv.setOnClickPendingIntent(R.id.play, pendingplay);

        Intent next = new Intent(this, PlayAudioService.class);
        next.setAction("com.com.VideoHandler.customnotification.action.next");
        PendingIntent pendingnext = PendingIntent.getService(this, 0, next, 0);
        rv.setOnClickPendingIntent(R.id.next, pendingnext);

        Intent cross = new Intent(this, PlayAudioService.class);
        cross.setAction("com.com.VideoHandler.customnotification.action.stopforeground");
        PendingIntent pendingcross = PendingIntent.getService(this, 0, cross, 0);
        rv.setOnClickPendingIntent(R.id.cross, pendingcross);


        Intent openvideo = new Intent(this, PlayAudioService.class);
        openvideo.setAction("com.com.VideoHandler.customnotification.action.open");
        PendingIntent pendingopenvideo = PendingIntent.getService(this, 0, openvideo, 0);
        rv.setOnClickPendingIntent(R.id.imageViewAlbumArt, pendingopenvideo);

        notification = new Notification.Builder(service).build();
        // Pointing contentView at rv lets later rv edits show when this object is notified again.
        this.notification.contentView = rv;
        this.notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        this.notification.icon = R.drawable.notification;
        // Makes the service foreground with this notification; the stopforeground action undoes
        // this before stopping playback.
        startForeground(101, this.notification); //if api is +16

        nm = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(101, this.notification);
    }


    /**
     * Flips the static player between paused and playing and swaps the button icon to match:
     * play_gray_60 while paused, pause_white while playing.
     */
    void togglePlayPause() {

        if (objPlayer == null) {
            notificationCancel();
            stopSelf();


        } else if (objPlayer.isPlaying()) {

            objPlayer.pause();
            try {
                rv.setImageViewResource(R.id.play, R.drawable.play_gray_60);
                // Re-posts whichever object built the notification for this API level; the catch
                // keeps a missing rv or nm from interrupting, and the toggle has already happened
                // by then.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    nm.notify(101, builder.build());
                } else {
                    nm.notify(101, notification);
                }
            } catch (Exception e) {
            }

        } else {

            objPlayer.start();
            try {

                rv.setImageViewResource(R.id.play, R.drawable.pause_white);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    nm.notify(101, builder.build());
                } else {
                    nm.notify(101, notification);
                }
            } catch (Exception e) {
            }
        }

    }

    void stopPlayback() {


        // Closing system dialogs collapses the notification shade after a button press.
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(intent);

        if (objPlayer == null) {
            notificationCancel();
            stopSelf();

        } else {
            objPlayer.stop();
            objPlayer.release();
            // Nulled after release so every handler and both listeners see that no player exists.
            objPlayer = null;
            notificationCancel();
            stopSelf();
        }
    }

    /**
     * Advances through mGalleryModelList, skipping an item whose getFlag() is true and wrapping to
     * 0 with a toast. With size 5: songIndex 2 and item 3 flagged plays 4; songIndex 3 and item 4
     * flagged gives 3 < 3 false, so it plays 0; songIndex 4 plays 0.
     */
    void playNext() {


        if (objPlayer == null) {
            notificationCancel();
            stopSelf();

        } else {
            if (songIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 1)) {

                if (!GridViewVideoAdapter.mGalleryModelList.get(songIndex + 1).getFlag()) {
                    playAudiobyItsPosition(songIndex + 1);
                } else {
                    if (songIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 2)) {
                        playAudiobyItsPosition(songIndex + 2);
                    } else {
                        Toast.makeText(this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                        playAudiobyItsPosition(0);
                    }

                }


            } else {
                Toast.makeText(this, "First Video of Folder", Toast.LENGTH_SHORT).show();
                playAudiobyItsPosition(0);
            }
        }

    }

    void openVideoActivity() {

        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(intent);

        if (objPlayer == null) {
            notificationCancel();
            stopSelf();

        } else {
            flag_open_video = 40;
            Intent i = new Intent(this, MainActivity.class);
            // NEW_TASK is needed to start an activity from a service context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            // The player is not stopped or released here; it stays in objPlayer after the service
            // stops.
            notificationCancel();
            stopSelf();
        }
    }

    /**
     * API 16+ path for intents without a DO extra; startforeground loads and starts playback, and
     * the other actions are the ones showNotification puts on the buttons.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleAction(Intent intent) {

        if (intent.getAction().equals(
                "com.com.VideoHandler.customnotification.action.startforeground")) {


            songIndex = intent.getIntExtra("currentSongIndex", 0);

            // The earlier player is released before the field is replaced, so it does not keep
            // holding its media.
            if (objPlayer != null) {
                objPlayer.release();
            }
            // back_ground_flag_on is one-shot: it is cleared here, and this start uses
            // setDataSource and prepare on the path string, nulling the player on IOException.
            if (MainActivity.back_ground_flag_on) {

                MainActivity.back_ground_flag_on = false;
                audioUrl = MainActivity.url;
                objPlayer = new MediaPlayer();

                try {
                    objPlayer.setDataSource(audioUrl);
                    objPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    objPlayer.release();
                    objPlayer = null;
                }
            } else {
                // MediaPlayer.create returns null when it cannot prepare the media, which the null
                // checks below handle.
                audioUrl = MainActivity.url;
                objPlayer = MediaPlayer.create(this, Uri.parse(audioUrl));
            }

            if (objPlayer != null) {
                // Seeking to the VodView position makes the audio carry on from where the video
                // was.
                objPlayer.seekTo(MainActivity.mVodView.getCurrentPosition());
                objPlayer.start();
            }

            // If there is no player, or it is not playing right after start(), the audio is
            // treated as unsupported, and the service stops without a notification.
            if (objPlayer != null && objPlayer.isPlaying()) {

                showNotification(this);
                // Attached only once playback has started, so repeat handling never runs for a
                // player that failed.
                attachCompletionListener(objPlayer);

            } else {

                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                stopSelf();
            }
        }


        else if (intent.getAction().equals("com.com.VideoHandler.customnotification.action.open")) {


            openVideoActivity();
        }
        else if (intent.getAction().equals("com.com.VideoHandler.customnotification.action.play")) {
            togglePlayPause();

        } else if (intent.getAction().equals("com.com.VideoHandler.customnotification.action.next")) {

            playNext();

        } else if (intent.getAction().equals("com.com.VideoHandler.customnotification.action.stopforeground")) {


            // Leaves the foreground state and removes its notification before stopPlayback
            // releases the player and stops the service.
            stopForeground(true);

            stopPlayback();

        }




    }


    /**
     * Handles DO-extra intents: the Started command below API 16 and the button intents from
     * setListeners. Started repeats the startforeground steps of handleAction but posts the compat
     * notification without startForeground.
     */
    private void handleCommand(Intent intent) {
        // Assumes the DO extra is present; onStartCommand checks this on API 16 and up, but below
        // 16 every intent comes here.
        command = (String) intent.getExtras().get("DO");

        flag_open_video=100;
        if (command.equals("Started")) {
            songIndex = intent.getIntExtra("currentSongIndex", 0);
            if (objPlayer != null) {
                objPlayer.release();
            }
            if (MainActivity.back_ground_flag_on) {
                MainActivity.back_ground_flag_on = false;
                audioUrl = MainActivity.url;
                objPlayer = new MediaPlayer();

                try {
                    objPlayer.setDataSource(audioUrl);
                    objPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    objPlayer.release();
                    objPlayer = null;
                }
            } else {
                audioUrl = MainActivity.url;
                objPlayer = MediaPlayer.create(this, Uri.parse(audioUrl));
            }


            if (objPlayer != null) {
                objPlayer.seekTo(MainActivity.mVodView.getCurrentPosition());
                objPlayer.start();
            }

            if (objPlayer != null && objPlayer.isPlaying()) {
                showCompatNotification(this);
                attachCompletionListener(objPlayer);
            } else {
                Toast.makeText(getApplicationContext(), "Audio Format Not Supported in background for this video.", Toast.LENGTH_LONG).show();
                stopSelf();
            }

        } else if (command.equals("playpause")) {

            togglePlayPause();

        } else if (command.equals("stop")) {

            stopPlayback();

        } else if (command.equals("next")) {

            playNext();

        } else if (command.equals("openvideo")) {
            openVideoActivity();

        }

    }

    /**
     * Pauses while the phone is ringing or a call is active. On IDLE it starts again only the
     * playback that the call paused.
     */
    class PhoneCallListener extends PhoneStateListener{
        final PlayAudioService service;
        /**
         * Set only when this listener paused a playing player and cleared on every IDLE, so each
         * call resumes playback at most once.
         */
        boolean pausedByCall = false;

        PhoneCallListener(PlayAudioService service){
            
            this.service = service;
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber){

            // Any exception from the player is swallowed here so the callback still reaches super.
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING) {

                    if(objPlayer!=null &&objPlayer.isPlaying() ) {
                        objPlayer.pause();
                        pausedByCall = true;
                    }

                } else if (state == TelephonyManager.CALL_STATE_IDLE) {

                    if(objPlayer!=null && pausedByCall)
                        objPlayer.start();
                    pausedByCall = false;

                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold

                    if(objPlayer!=null &&objPlayer.isPlaying() ) {
                        objPlayer.pause();
                        pausedByCall = true;
                    }

                }
            }
            catch (Exception e){}


            super.onCallStateChanged(state, incomingNumber);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();


        // instance is set for the life of the service and cleared in onDestroy.
        instance = this;
        try {
            phoneListener = new PhoneCallListener(this);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // If the telephony service is absent or registering throws, the service runs
                // without call handling.
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
        catch (Exception e){

        }
    }
    @Override
    public void onDestroy() {
        instance = null;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneListener != null) {
            // LISTEN_NONE unregisters the listener, which holds a reference to this service.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        flag_open_video=100;

        // A DO extra takes precedence on any API level; below API 16 every intent goes to
        // handleCommand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || intent.hasExtra("DO")) {
            handleCommand(intent);
        } else {

            handleAction(intent);
        }
        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // its process is killed, so the handlers always get a real intent.
        return Service.START_NOT_STICKY;
    }



    /**
     * Requires nm, which is set only once a notification has been built.
     */
    public void notificationCancel(){
        nm.cancel(101);
    }


    /**
     * If the list lookup throws, audioUrl and songIndex keep their old values and the previous item is
     * reloaded. If the item can't be prepared, it is not started, and playback moves on to the next.
     */
    private void playAudiobyItsPosition(int position) {


        try {
            audioUrl = GridViewVideoAdapter.mGalleryModelList.get(position).url;
            songIndex = position;
        }catch (Exception e){}

        try{
            // reset() returns the existing player to idle so it can take a new data source;
            // objPlayer must already exist.
            objPlayer.reset();
            objPlayer.setDataSource(audioUrl);
            objPlayer.prepare();
            objPlayer.start();
        }catch(IllegalArgumentException e){
            // Each failure is only logged; the isPlaying check at the end catches an item that did
            // not start.
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Unlike the icon update below, this call is outside the try, so rv must already have been
        // created by a notification builder.
        rv.setTextViewText(R.id.textSongName, new File(audioUrl).getName());

        try {
            rv.setImageViewResource(R.id.play,
                    R.drawable.pause_white);


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                nm.notify(101, builder.build());
            } else {
                nm.notify(101, notification);
            }
        } catch (Exception e) {
        }

        if (!objPlayer.isPlaying()) {
            Toast.makeText(getApplicationContext(),"Audio Format Not Supported in background for this video.",Toast.LENGTH_LONG).show();
            // playNext then advances from songIndex, which the lookup above already moved to the
            // failed item.
            playNext();
        }
    }

    private void attachCompletionListener(MediaPlayer player) {

        player.setOnCompletionListener(new PlaybackCompletionListener(this));
    }
    /*This Class calls when audio file completes*/
    class PlaybackCompletionListener implements  MediaPlayer.OnCompletionListener{
        final PlayAudioService service;

        PlaybackCompletionListener(PlayAudioService service){

            this.service = service;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

            // repeatMode 2 steps on like playNext, with the same flagged-item skip and wrap to 0
            // but no toast; 1 replays the current index; any other value leaves playback ended.
            if (MainActivity.repeatMode == 2) {
                if (songIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 1)) {
                    Log.e("GridViewAds", "flag==" + GridViewVideoAdapter.mGalleryModelList.get(songIndex + 1).getFlag() + "and position==" + songIndex + "1");
                    if (!GridViewVideoAdapter.mGalleryModelList.get(songIndex + 1).getFlag()) {
                        service.playAudiobyItsPosition(songIndex + 1);
                    } else {
                        if (songIndex < ((GridViewVideoAdapter.mGalleryModelList.size()) - 2)) {
                            service.playAudiobyItsPosition(songIndex + 2);
                        } else {
                            service.playAudiobyItsPosition(0);
                        }

                    }
                } else {
                    service.playAudiobyItsPosition(0);

                }
            } else if (MainActivity.repeatMode == 1) {
                // Replays songIndex from its start by loading the same item again.
                service.playAudiobyItsPosition(songIndex);
            } else {

                try {
                    // Only the icon changes; the player stays completed, and a later start() from
                    // togglePlayPause plays it again from the beginning.
                    service.rv.setImageViewResource(R.id.play, R.drawable.play_gray_60);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        service.nm.notify(101, service.builder.build());
                    } else {
                        service.nm.notify(101, service.notification);
                    }
                } catch (Exception e) {
                }

            }
        }
    }




}
