/*
 * Reads and writes four boolean options in one private SharedPreferences file; each reads false
 * while unset. getSettings keeps one shared instance. The setters write through a single cached
 * editor and commit at once, so the value is stored when the call returns.
 */
package com.GalnoVik.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    private static AppSettings settings = null;

    private SharedPreferences appSharedPrefs;
    /**
     * Created once and reused. Each put is committed right away, so no change is left waiting in
     * it.
     */
    private SharedPreferences.Editor prefsEditor;
    private String APP_SETTINGS = "AppSettings";
    String backgroundPlayingPopupKey = "backgroundPlayingPopup";
    String subtitleKey = "subtitle";
    String internalSubtitleKey = "internalSubtitle";
    String multipleViewKey = "multipleView";

    public AppSettings(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Lazily created once. Later calls ignore their context and reuse the first one's preferences.
     */
    public static AppSettings getSettings(Context context) {
        // Only the first caller's context is used to open the preferences.
        if (settings == null)
            settings = new AppSettings(context);
        return settings;
    }

    /**
     * Whether a minimized popup goes on as audio. Off when nothing is stored.
     */
    public boolean getbackgroundplayingPopup() {
        return appSharedPrefs.getBoolean(backgroundPlayingPopupKey, false);
    }

    public boolean getSubtitle() {
        return appSharedPrefs.getBoolean(subtitleKey, false);
    }

    public boolean getInternalSubtitle() {
        return appSharedPrefs.getBoolean(internalSubtitleKey, false);
    }

    /**
     * Whether up to three popups may play at once.
     */
    public boolean getMultipleView() {
        return appSharedPrefs.getBoolean(multipleViewKey, false);
    }

    public void setbackgroundplayingPopup(boolean b) {
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        prefsEditor.putBoolean(backgroundPlayingPopupKey, b).commit();
    }

    public void setSubtitle(boolean b) {
        prefsEditor.putBoolean(subtitleKey, b).commit();
    }

    public void setInternalSubtitle(boolean b) {
        prefsEditor.putBoolean(internalSubtitleKey, b).commit();
    }

    public void setMultipleView(boolean b) {
        prefsEditor.putBoolean(multipleViewKey, b).commit();
    }
}
