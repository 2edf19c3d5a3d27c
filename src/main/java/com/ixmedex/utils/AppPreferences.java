/*
 * Wraps one private SharedPreferences file, "app_settings", behind typed getters and setters, one
 * key per setting. Every getter returns a fixed default when its key was never written. Every
 * setter goes through apply(), so the value is readable at once and reaches disk in the
 * background.
 */
package com.ixmedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings kept on the device: the wall type, the night mode, whether the GIF section is on,
 * and a remembered login.
 */
public class AppPreferences {

    /**
     * Within the process every instance opened on "app_settings" shares one SharedPreferences
     * object, so a value set through one helper is read through another.
     */
    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** "Portrait", "Landscape" or "Square". */
    public String getWallType() {
        // "Portrait" when nothing was stored; the stored string comes back unchecked against the
        // three values.
        return preferences.getString("wall_type", "Portrait");
    }

    public void setWallType(String wallType) {
        preferences.edit().putString("wall_type", wallType).apply();
    }

    /** "on", "off" or "system". */
    public String getThemeMode() {
        // "system" until a mode has been chosen.
        return preferences.getString("theme_mode", "system");
    }

    public void setThemeMode(String mode) {
        preferences.edit().putString("theme_mode", mode).apply();
    }

    public Boolean isGifEnabled() {
        // Boxed, and true by default, so the GIF section is on until it is turned off.
        return preferences.getBoolean("gif_enabled", true);
    }

    public void setGifEnabled(Boolean enabled) {
        // putBoolean unboxes the argument, so passing null throws.
        preferences.edit().putBoolean("gif_enabled", enabled).apply();
    }

    public boolean isRememberLogin() {
        return preferences.getBoolean("remember_login", false);
    }

    public void setRememberLogin(boolean remember) {
        preferences.edit().putBoolean("remember_login", remember).apply();
    }

    /** Kept for the login at start while "remember login" is on. */
    public void setLoginDetails(String email, String password) {
        // Both strings go in one edit and are written together.
        preferences.edit().putString("login_email", email).putString("login_password", password).apply();
    }

    public String getLoginEmail() {
        // Empty when no login was stored, and likewise for the password.
        return preferences.getString("login_email", "");
    }

    public String getLoginPassword() {
        return preferences.getString("login_password", "");
    }
}
