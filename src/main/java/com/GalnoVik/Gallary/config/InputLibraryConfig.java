/*
 * Persists two string settings, input type and video count, in a private SharedPreferences file.
 * Unset values read back as "video" and "single", which match the key names.
 */
package com.GalnoVik.Gallary.config;

import android.content.Context;
import android.content.SharedPreferences;

public class InputLibraryConfig {
    private static InputLibraryConfig config=null;

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private String VIDEO_TEXT_SETTINGS="InputLibrarySettings";
    String inputTypeKey="video";
    String videoCountKey="single";

    public InputLibraryConfig(Context context){
        appSharedPrefs = context.getSharedPreferences(VIDEO_TEXT_SETTINGS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * Lazily creates one shared instance. The first caller's context backs it, and contexts passed
     * on later calls are ignored.
     */
    public static InputLibraryConfig getSettings(Context context){
        if(config==null)
            config = new InputLibraryConfig(context);
        return config;
    }

    public String get_Input_Type(){
        return appSharedPrefs.getString(inputTypeKey, "video");
    }

    public String get_Videocount_Type(){
        return appSharedPrefs.getString(videoCountKey, "single");
    }

    public void set_Input_Type(String s){
        // The single editor created in the constructor is reused, and commit writes synchronously
        // before returning.
        prefsEditor.putString(inputTypeKey,s).commit();
    }

    public void set_Videocount_Type(String s){
        prefsEditor.putString(videoCountKey,s).commit();
    }


}
