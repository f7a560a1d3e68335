/*
 * Shows the four AppSettings options as check boxes and stores each toggle at once. onCreate sets
 * each box from the stored value before attaching the listener. A single listener then tells the
 * boxes apart by identity and calls the matching setter.
 */
package com.GalnoVik.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.kajaru.videopopup.R;

/**
 * One on/off control for each AppSettings value; a change is stored at once.
 */
public class SettingActivity extends Activity {
    AppSettings settings;
    CheckBox backgroundPlayBox;
    CheckBox subtitleBox;
    CheckBox internalSubtitleBox;
    CheckBox multipleViewBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settings = AppSettings.getSettings(this);

        backgroundPlayBox = (CheckBox) findViewById(R.id.backgroundPlayBox);
        subtitleBox = (CheckBox) findViewById(R.id.subtitleBox);
        internalSubtitleBox = (CheckBox) findViewById(R.id.internalSubtitleBox);
        multipleViewBox = (CheckBox) findViewById(R.id.multipleViewBox);

        // Done before the listeners are attached; otherwise each setChecked that changed a box
        // would write its value back.
        backgroundPlayBox.setChecked(settings.getbackgroundplayingPopup());
        subtitleBox.setChecked(settings.getSubtitle());
        internalSubtitleBox.setChecked(settings.getInternalSubtitle());
        multipleViewBox.setChecked(settings.getMultipleView());

        SettingChangeListener listener = new SettingChangeListener();
        backgroundPlayBox.setOnCheckedChangeListener(listener);
        subtitleBox.setOnCheckedChangeListener(listener);
        internalSubtitleBox.setOnCheckedChangeListener(listener);
        multipleViewBox.setOnCheckedChangeListener(listener);
    }

    class SettingChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Compared by reference, since all four boxes share this listener; any other button
            // changes nothing.
            if (button == backgroundPlayBox) {
                settings.setbackgroundplayingPopup(isChecked);
            } else if (button == subtitleBox) {
                settings.setSubtitle(isChecked);
            } else if (button == internalSubtitleBox) {
                settings.setInternalSubtitle(isChecked);
            } else if (button == multipleViewBox) {
                settings.setMultipleView(isChecked);
            }
        }
    }
}
