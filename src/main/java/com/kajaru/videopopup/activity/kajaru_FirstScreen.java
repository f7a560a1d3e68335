/*
 * Entry screen with two paths. A VIEW intent that carries a Uri becomes a path, which is handed to
 * ApplicationOpenService as the "videoPath" extra; the activity then finishes without a layout.
 * Otherwise, three buttons open the gallery in popup mode (after the overlay permission where
 * needed), open it in full-screen mode, or open the settings. openGallery copies the library's
 * video-count type and input type into the gallery intent.
 */
package com.kajaru.videopopup.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.GalnoVik.Gallary.Ui.GalleryActivity;
import com.GalnoVik.Gallary.config.InputLibraryConfig;
import com.GalnoVik.service.ApplicationOpenService;
import com.GalnoVik.setting.SettingActivity;
import com.kajaru.videopopup.R;

/**
 * The launcher: opens the gallery for the popup or the full-screen player, or the settings. A
 * video that another app opens with this one goes straight to ApplicationOpenService.
 */
public class kajaru_FirstScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri video = getIntent().getData();
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && video != null) {
            // A file Uri gives its path; any other scheme keeps the whole Uri text, which the
            // content branch below may replace.
            String path = "file".equals(video.getScheme()) ? video.getPath() : video.toString();
            // The popup works on file paths: a content Uri goes by its MediaStore path where the
            // resolver gives one.
            if ("content".equals(video.getScheme())) {
                try {
                    Cursor cursor = getContentResolver().query(video, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
                    // With no row or a null column, the Uri text from above is kept. Any exception
                    // from the query or cursor is swallowed with the same result.
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                } catch (Exception e) {
                }
            }
            Intent service = new Intent(this, ApplicationOpenService.class);
            service.putExtra("videoPath", path);
            startService(service);
            // Returning here skips setContentView, so this screen is never shown for an opened
            // video.
            finish();
            return;
        }
        setContentView(R.layout.activity_first_screen);

        findViewById(R.id.popupPlayerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android 6.0 the check is skipped. From 6.0 on, without the overlay
                // permission the tap opens this app's overlay settings page instead of the
                // gallery.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(kajaru_FirstScreen.this)) {
                    openGallery("popumode");
                } else {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                }
            }
        });
        findViewById(R.id.fullScreenPlayerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery("fullscreen");
            }
        });
        findViewById(R.id.settingsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(kajaru_FirstScreen.this, SettingActivity.class));
            }
        });
    }

    private void openGallery(String fullScreenMode) {
        InputLibraryConfig libraryConfig = InputLibraryConfig.getSettings(this);
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("flag", libraryConfig.get_Videocount_Type());
        intent.putExtra("inputType", libraryConfig.get_Input_Type());
        intent.putExtra("fullscreenmode", fullScreenMode);
        startActivity(intent);
    }
}
