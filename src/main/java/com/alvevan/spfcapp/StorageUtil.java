package com.alvevan.spfcapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import data.Audio;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's queue and the index to play, kept in SharedPreferences. MainActivity stores them and
 * MediaPlayerService loads them back.
 */
public class StorageUtil {

    private static final String STORAGE = "com.alvevan.spfcapp.STORAGE";

    private SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeAudio(List<Audio> audioList) {
        preferences.edit().putString("audioArrayList", new Gson().toJson(audioList)).apply();
    }

    /**
     * An empty list when nothing was stored.
     */
    public List<Audio> loadAudio() {
        List<Audio> audioList = new Gson().fromJson(preferences.getString("audioArrayList", null), new TypeToken<List<Audio>>() {
        }.getType());
        if (audioList == null) {
            audioList = new ArrayList<>();
        }
        return audioList;
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt("audioIndex", index).apply();
    }

    /**
     * -1 when no index was stored.
     */
    public int loadAudioIndex() {
        return preferences.getInt("audioIndex", -1);
    }
}
