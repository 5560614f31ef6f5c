/*
 * Persists the theme mode under KEY_THEME_MODE, always normalised to DARK or LIGHT; setThemeMode
 * picks the value and changeThemeMode writes it.
 */
package com.bralalor.diag.v.vtools;

import android.content.Context;
import android.text.TextUtils;

import com.velrezo.baselib.utils.PreferenceUtils;

public class ThemeModeManager {
    public static final String KEY_THEME_MODE = "key_theme_mode";
    public static final String DARK = "dark";
    public static final String LIGHT = "light";

    public static void setThemeMode(Context context, String themeMode) {
        if (!TextUtils.isEmpty(themeMode)) {
            changeThemeMode(context, themeMode);
        } else {
            // Empty or null input re-saves the stored mode, and when nothing is stored the ""
            // default is saved as light.
            changeThemeMode(context, PreferenceUtils.getPrefString(context, KEY_THEME_MODE, ""));
        }
    }

    public static void changeThemeMode(Context context, String themeMode) {
        // Only the exact lowercase "dark" matches, so "Dark" is saved as light, and a null
        // argument throws NullPointerException here.
        if (themeMode.equals("dark")) {
            PreferenceUtils.setPrefString(context, KEY_THEME_MODE, DARK);
        } else {
            PreferenceUtils.setPrefString(context, KEY_THEME_MODE, LIGHT);
        }
    }

}
