package com.syrezo.opk.tasker.trackUtils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Remembers the running tracking: the module, the post (header id, "0" for a post not saved yet)
 * and the Track field it was started from. A post is tracked while a post_id is stored, so
 * getTrackInfo().get("post_id") is never null when isTracked() is true.
 */
public class TrackSharedPref {
    private static final String PREF_NAME = "tasker_track";
    private static final String KEY_MODULE_ID = "module_id";
    private static final String KEY_POST_ID = "post_id";
    private static final String KEY_FIELD_ID = "field_id";

    private final SharedPreferences preferences;

    public TrackSharedPref(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Starts the record of a tracking; called when tracking starts from a Track field.
     */
    public void addTrackInfo(String moduleId, String postId, String fieldId) {
        preferences.edit()
                .putString(KEY_MODULE_ID, moduleId)
                .putString(KEY_POST_ID, postId)
                .putString(KEY_FIELD_ID, fieldId)
                .apply();
    }

    /**
     * Ends the record; called when tracking stops.
     */
    public void removeTrackInfo() {
        preferences.edit().clear().apply();
    }

    public boolean isTracked() {
        return preferences.getString(KEY_POST_ID, null) != null;
    }

    /**
     * Keys "module_id", "post_id" and "field_id"; a value is null when nothing is tracked.
     */
    public HashMap<String, String> getTrackInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put(KEY_MODULE_ID, preferences.getString(KEY_MODULE_ID, null));
        info.put(KEY_POST_ID, preferences.getString(KEY_POST_ID, null));
        info.put(KEY_FIELD_ID, preferences.getString(KEY_FIELD_ID, null));
        return info;
    }

    /**
     * Moves the tracking to another header id of the same post (local id once saved, server id
     * once sent).
     */
    public void updateHeaderID(int headerId) {
        preferences.edit().putString(KEY_POST_ID, String.valueOf(headerId)).apply();
    }
}
