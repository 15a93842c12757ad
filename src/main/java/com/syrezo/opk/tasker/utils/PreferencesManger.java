/*
 * Wraps one private SharedPreferences file. Each setter writes with apply, which updates the
 * in-memory values at once and the disk in the background, and each getter reads back with a fixed
 * default. The key strings below are what is stored, so changing one leaves existing installs
 * reading the default for it. addAuth and isPASSWORD share hashPassword: storing makes a fresh
 * random salt, checking reuses the salt kept before the colon, so the same password only gives the
 * same string with the same salt.
 */
package com.syrezo.opk.tasker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The signed-in user's session, stored in SharedPreferences: token and profile (addAuth), the app
 * layout (icon, title, colours), the admin/demo flags, the device id and the "remember me" flag
 * (isConnected). Logout clears only isConnected, so the last credentials stay for offline login.
 * Strings default to "" and flags to false; the colours are written at login, before any themed
 * screen opens.
 */
public class PreferencesManger {
    /**
     * Every key lives in this one file, so changing its name starts every install with empty
     * preferences.
     */
    private static final String PREF_NAME = "tasker_preferences";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_ICON = "icon";
    private static final String KEY_TITLE = "title";
    private static final String KEY_IS_ADMIN = "is_admin";
    private static final String KEY_IS_DEMO = "is_demo";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_IS_CONNECTED = "is_connected";
    private static final String KEY_MENU_HEADER_BACKGROUND = "menu_header_background";
    private static final String KEY_MENU_HEADER_FOREGROUND = "menu_header_foreground";
    private static final String KEY_MENU_CONTENT_BACKGROUND = "menu_content_background";
    private static final String KEY_MENU_CONTENT_FOREGROUND = "menu_content_foreground";
    private static final String KEY_APPBAR_BACKGROUND = "appbar_background";
    private static final String KEY_APPBAR_FOREGROUND = "appbar_foreground";
    private static final String KEY_MODULE_HEADER_BACKGROUND = "module_header_background";
    private static final String KEY_MODULE_HEADER_FOREGROUND = "module_header_foreground";
    private static final String KEY_MODULE_CONTENT_BACKGROUND = "module_content_background";
    private static final String KEY_MODULE_CONTENT_FOREGROUND = "module_content_foreground";

    /**
     * Instances opened with the same file name read and write the same stored values, so any
     * screen can make its own PreferencesManger.
     */
    private final SharedPreferences preferences;

    public PreferencesManger(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void addAuth(String token, String name, String email, int userId, String password, String image) {
        // The six values go through one editor and so are stored together. The password is kept
        // only as its salted hash, never as given.
        preferences.edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_PASSWORD, hashPassword(password, null))
                .putString(KEY_IMAGE, image)
                .apply();
    }

    public void addicon(String icon) {
        preferences.edit().putString(KEY_ICON, icon).apply();
    }

    public void addTitle(String title) {
        preferences.edit().putString(KEY_TITLE, title).apply();
    }

    /**
     * The admin and demo flags are written separately from addAuth, so each keeps its last value
     * until set again.
     */
    public void setIsAdmin(boolean isAdmin) {
        preferences.edit().putBoolean(KEY_IS_ADMIN, isAdmin).apply();
    }

    public void setIsDemo(boolean isDemo) {
        preferences.edit().putBoolean(KEY_IS_DEMO, isDemo).apply();
    }

    /**
     * Stored as given, with no check of its form; getDeviceId returns "" until this runs.
     */
    public void setDeviceId(String deviceId) {
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    /**
     * The login screen's "remember me": when true, MainActivity opens without asking to log in.
     */
    public void setIsConnected(boolean isConnected) {
        preferences.edit().putBoolean(KEY_IS_CONNECTED, isConnected).apply();
    }

    /**
     * Colours as "#RRGGBB" or "#AARRGGBB" strings, in the order of the login reply's app layout.
     */
    public void addColors(String menuHeaderBackground, String menuHeaderForeground, String menuContentBackground,
                          String menuContentForeground, String appbarBackground, String appbarForeground,
                          String moduleHeaderBackground, String moduleHeaderForeground,
                          String moduleContentBackground, String moduleContentForeground) {
        // The ten colours share one editor and are stored as given, with no check that they parse;
        // each getter returns "" until this runs.
        preferences.edit()
                .putString(KEY_MENU_HEADER_BACKGROUND, menuHeaderBackground)
                .putString(KEY_MENU_HEADER_FOREGROUND, menuHeaderForeground)
                .putString(KEY_MENU_CONTENT_BACKGROUND, menuContentBackground)
                .putString(KEY_MENU_CONTENT_FOREGROUND, menuContentForeground)
                .putString(KEY_APPBAR_BACKGROUND, appbarBackground)
                .putString(KEY_APPBAR_FOREGROUND, appbarForeground)
                .putString(KEY_MODULE_HEADER_BACKGROUND, moduleHeaderBackground)
                .putString(KEY_MODULE_HEADER_FOREGROUND, moduleHeaderForeground)
                .putString(KEY_MODULE_CONTENT_BACKGROUND, moduleContentBackground)
                .putString(KEY_MODULE_CONTENT_FOREGROUND, moduleContentForeground)
                .apply();
    }

    public String getTOKEN() {
        return preferences.getString(KEY_TOKEN, "");
    }

    public String getNAME() {
        return preferences.getString(KEY_NAME, "");
    }

    public String getEmail() {
        return preferences.getString(KEY_EMAIL, "");
    }

    public int getUSERID() {
        // 0 before any login, as the user id is only written by addAuth.
        return preferences.getInt(KEY_USER_ID, 0);
    }

    /**
     * Offline login: whether the password is the one of the last online login. Only a salted
     * PBKDF2 hash of it is stored, as "salt:hash".
     */
    public boolean isPASSWORD(String password) {
        // Before any online login the stored value is "", which has no colon and so fails the
        // check below.
        String stored = preferences.getString(KEY_PASSWORD, "");
        int colon = stored.indexOf(':');
        // Base64 text has no colon, so everything before the first colon is the whole salt. colon
        // > 0 rejects an empty value or one without a salt. The recomputed string must match in
        // full, salt included.
        return colon > 0 && stored.equals(hashPassword(password, stored.substring(0, colon)));
    }

    private static String hashPassword(String password, String salt) {
        // A null salt means a new hash is being made for storing; a given salt means a stored hash
        // is being checked.
        if (salt == null) {
            // 16 random bytes give 24 Base64 characters, padding included.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        try {
            // 10000 iterations and a 256-bit key give 32 bytes, which encode to 44 Base64
            // characters.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
                    new PBEKeySpec(password.toCharArray(), salt.getBytes(), 10000, 256)).getEncoded();
            // The stored form is salt, colon, hash: 24 + 1 + 44 = 69 characters.
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked so that callers need no handler; it means the key factory or key
            // spec was rejected, not that the password is wrong.
            throw new IllegalStateException(e);
        }
    }

    public String getImage() {
        return preferences.getString(KEY_IMAGE, "");
    }

    public String getICON() {
        return preferences.getString(KEY_ICON, "");
    }

    public String getDeviceId() {
        return preferences.getString(KEY_DEVICE_ID, "");
    }

    public boolean getIsConnected() {
        // False until setIsConnected(true) runs, so a fresh install is treated as not remembered.
        return preferences.getBoolean(KEY_IS_CONNECTED, false);
    }

    public boolean getIsAdmin() {
        // Both flags read false before any login has written them.
        return preferences.getBoolean(KEY_IS_ADMIN, false);
    }

    public boolean getIsDemo() {
        return preferences.getBoolean(KEY_IS_DEMO, false);
    }

    public String getMenu_header_background() {
        return preferences.getString(KEY_MENU_HEADER_BACKGROUND, "");
    }

    public String getMenu_header_foreground() {
        return preferences.getString(KEY_MENU_HEADER_FOREGROUND, "");
    }

    public String getMenu_content_background() {
        return preferences.getString(KEY_MENU_CONTENT_BACKGROUND, "");
    }

    public String getMenu_content_froground() {
        return preferences.getString(KEY_MENU_CONTENT_FOREGROUND, "");
    }

    public String getAppbar_background() {
        return preferences.getString(KEY_APPBAR_BACKGROUND, "");
    }

    public String getAppbar_foreground() {
        return preferences.getString(KEY_APPBAR_FOREGROUND, "");
    }

    public String getModule_header_background() {
        return preferences.getString(KEY_MODULE_HEADER_BACKGROUND, "");
    }

    public String getModule_header_foreground() {
        return preferences.getString(KEY_MODULE_HEADER_FOREGROUND, "");
    }

    public String getModule_content_background() {
        return preferences.getString(KEY_MODULE_CONTENT_BACKGROUND, "");
    }

    public String getModule_content_foreground() {
        return preferences.getString(KEY_MODULE_CONTENT_FOREGROUND, "");
    }
}
