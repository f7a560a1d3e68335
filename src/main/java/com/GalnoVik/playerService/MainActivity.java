/*
 * Plays one video full screen and can hand it on. The repeat button cycles repeatMode. The popup
 * button pauses playback and starts a popup service with that mode. The background button starts
 * PlayAudioService and moves the task to the back. url and mVodView are static so the services can
 * read the video and view. On creation the video comes from the "id" extra, or from the audio
 * player when reopened from it, or else the earlier url is kept.
 */
package com.GalnoVik.playerService;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;

import com.GalnoVik.Gallary.Adapters.GridViewVideoAdapter;
import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.service.DefaultService;
import com.GalnoVik.service.serviceOne;
import com.GalnoVik.service.serviceThree;
import com.GalnoVik.service.serviceTwo;
import com.GalnoVik.setting.AppSettings;
import com.kajaru.videopopup.R;

/**
 * Full-screen player. Its video can go on in a popup or as background audio; the services read
 * the statics below to continue from this player.
 */
public class MainActivity extends Activity {

    public static String url;
    public static VodView mVodView;
    /**
     * Set just before PlayAudioService is started from here; the service clears it.
     */
    public static boolean back_ground_flag_on = false;
    /**
     * 0 stops at the end, 1 repeats the current video, 2 plays the folder's next one.
     */
    public static int repeatMode = 0;

    Button repeatButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mVodView = (VodView) findViewById(R.id.vodView);
        mVodView.setMediaController(new MediaController(this));
        repeatButton = (Button) findViewById(R.id.repeatBtn);
        setRepeatButton();

        int position = 0;
        String path = getIntent().getStringExtra("id");
        // Reopened from the background audio's notification: the video goes on where the audio
        // is, as the gallery's current item, and the audio stops. Recreated later (say on
        // rotation), it keeps url.
        if (PlayAudioService.flag_open_video == 40 && path == null && PlayAudioService.objPlayer != null) {
            url = PlayAudioService.audioUrl;
            GridViewVideoAdapter.currentpos = PlayAudioService.songIndex;
            // Read before the audio player is stopped and released, so the video resumes at the
            // millisecond the audio had reached.
            position = PlayAudioService.objPlayer.getCurrentPosition();
            PlayAudioService.objPlayer.stop();
            PlayAudioService.objPlayer.release();
            // With objPlayer null, the branch's condition fails on later creations, so the audio
            // handover happens only once.
            PlayAudioService.objPlayer = null;
        } else if (path != null) {
            url = path;
        }
        mVodView.setVideoURI(Uri.parse(url));
        // Stays 0 unless it was taken from the audio player.
        mVodView.seekTo(position);
        mVodView.start();

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2, 0; from 2, (2 + 1) % 3 gives 0.
                repeatMode = (repeatMode + 1) % 3;
                setRepeatButton();
            }
        });
        findViewById(R.id.popupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVodView.pause();
                // DefaultService is used unless multiple view is on. Then the first true
                // GalleryActivity flag picks serviceOne, serviceTwo or serviceThree, in that
                // order, and DefaultService stays if none is set.
                Class<?> popup = DefaultService.class;
                if (AppSettings.getSettings(MainActivity.this).getMultipleView()) {
                    if (GalleryActivity.servic1) {
                        popup = serviceOne.class;
                    } else if (GalleryActivity.servic2) {
                        popup = serviceTwo.class;
                    } else if (GalleryActivity.servic3) {
                        popup = serviceThree.class;
                    }
                }
                Intent service = new Intent(MainActivity.this, popup);
                service.putExtra("mode", "fullscreen");
                // The mode at the moment of the tap goes with the intent; later taps here do not
                // reach a service already started.
                service.putExtra("repeatCounter", repeatMode);
                startService(service);
                moveTaskToBack(true);
            }
        });
        findViewById(R.id.backgroundBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_ground_flag_on = true;
                Intent service = new Intent(MainActivity.this, PlayAudioService.class);
                service.setAction("com.com.VideoHandler.customnotification.action.startforeground");
                // The audio service gets the gallery's current item index; on return, its
                // songIndex is copied back into currentpos.
                service.putExtra("currentSongIndex", GridViewVideoAdapter.currentpos);
                startService(service);
                mVodView.pause();
                moveTaskToBack(true);
            }
        });
    }

    private void setRepeatButton() {
        // One drawable per mode; any value other than 0 or 1 shows the list-repeat drawable.
        if (repeatMode == 0) {
            repeatButton.setBackgroundResource(R.drawable.popup_pause_one);
        } else if (repeatMode == 1) {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_one);
        } else {
            repeatButton.setBackgroundResource(R.drawable.popup_reapeat_list);
        }
    }
}
