package com.velrezo.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Static helpers over the app's default shared preferences. Every setter here uses commit(), so
 * each call is a blocking disk write on the calling thread and its boolean result is discarded.
 */
public class PreferenceUtils {

    /**
     * The function sets a string in a preference, it uses the commit editor and should be used once
     *
     * @param context The application context
     * @param key     Preference key
     * @param value   Preference value
     */
    public static void setPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * The function returns the string value for a given key
     *
     * @param context  The application context
     * @param key          Preference key
     * @param defaultValue Default preference value
     * @return Preference value
     */
    public static String getPrefString(Context context, String key, String defaultValue) {
        // If the key holds a value of another type, getString throws ClassCastException instead of
        // returning the default.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, defaultValue);
    }

    /**
     * The function sets a boolean in a preference, it uses the commit editor and should be used once
     *
     * @param context The application context
     * @param key     Preference key
     * @param value   Preference value
     */
    public static void setPrefBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value)
                .commit();
    }

    /**
     * The function returns the boolean value for a given key
     *
     * @param context  The application context
     * @param key          Preference key
     * @param defaultValue Default preference value
     * @return Preference value
     */
    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defaultValue);
    }

    /**
     * The function checks whether the key is inside the list of preferences
     *
     * @param context The application context
     * @param key     Preference key
     * @return True if key is found in the list of preferences
     */
    public static boolean hasKey(Context context, String key) {
        // Only checks the default preferences, so objects written by setObject, which live in
        // their own files, are not seen here.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    /**
     * The function sets an int in a preference, it uses the commit editor and should be used once
     *
     * @param context The application context
     * @param key     Preference key
     * @param value   Preference value
     */
    public static void setPrefInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * The function returns the int value for a given key
     *
     * @param context  The application context
     * @param key          Preference key
     * @param defaultValue Default preference value
     * @return Preference value
     */
    public static int getPrefInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    /**
     * The function sets a float in a preference, it uses the commit editor and should be used once
     *
     * @param context The application context
     * @param key     Preference key
     * @param value   Preference value
     */

    public static void setPrefFloat(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat(key, value).commit();
    }

    /**
     * The function returns the float value for a given key
     *
     * @param context  The application context
     * @param key          Preference key
     * @param defaultValue Default preference value
     * @return Preference value
     */

    public static float getPrefFloat(Context context, String key, float defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defaultValue);
    }

    /**
     * The function sets a long in a preference, it uses the commit editor and should be used once
     *
     * @param context The application context
     * @param key     Preference key
     * @param value   Preference value
     */

    public static void setPrefLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(key, value).commit();
    }

    /**
     * The function returns the long value for a given key
     *
     * @param context  The application context
     * @param key          Preference key
     * @param defaultValue Default preference value
     * @return Preference value
     */

    public static long getPrefLong(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    /**
     * The function clears the preferences storage
     *
     * @param context     The application context
     * @param preferences The preferences to clear
     */
    public static void clearPreference(Context context, SharedPreferences preferences) {
        // Clears only the preferences passed in; context is not used.
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The method sets an Object in a preference by serializing it into base64 string
     *
     * @param context    The application context
     * @param key        Preference key
     * @param objectData Preference value
     */
    public static void setObject(Context context, String key, Object objectData) {
        // Each object gets its own preferences file named after the key, separate from the default
        // preferences used above. getObject must open the file by the same name.
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(bos);
            // objectData and everything it references must be Serializable. Otherwise an
            // IOException is caught below and nothing is written.
            outputStream.writeObject(objectData);
            // Write it to shared preferences
            String objectString = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));

            Editor editor = prefs.edit();
            editor.putString(key, objectString);
            editor.commit();
        } catch (IOException ioe) {
            // On failure the previous value under the key is left as it was and the error is only
            // printed.
            ioe.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so the order of these two closes
                // does not matter.
                bos.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * The method returns an Object this is retrieved by key
     *
     * @param context   The application context
     * @param key       Preference key
     * @param classType Object class
     */
    public static <T> T getObject(Context context, String key, Class<T> classType) {
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);

        // A key that was never stored returns null without raising an error.
        if (prefs.contains(key)) {
            String objectBase64String = prefs.getString(key, null);
            // A stored value that is not a string makes getString throw ClassCastException. Text
            // that is not valid Base64 makes decode throw IllegalArgumentException. Neither is
            // caught here.
            byte[] objectData = Base64.decode(objectBase64String, Base64.DEFAULT);

            ByteArrayInputStream bis = new ByteArrayInputStream(objectData);
            ObjectInputStream in = null;
            Object objReturn = null;
            try {
                in = new ObjectInputStream(bis);

                objReturn = in.readObject();

                // classType is never checked. If the stored type differs, the unchecked cast fails
                // with ClassCastException at the caller's assignment, not here.
                return (T) objReturn;
            } catch (StreamCorruptedException sce) {
                // Each failure is only printed and control falls through to return null.
                sce.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            } finally {
                try {
                    bis.close();
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // Null means either a missing key or a failed read; callers cannot tell which.
        return null;
    }
}
