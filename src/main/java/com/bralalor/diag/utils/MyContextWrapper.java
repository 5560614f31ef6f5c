/*
 * Helper for attachBaseContext: it switches the language, then returns a new context built from a
 * copy of the updated configuration.
 */
package com.bralalor.diag.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.bralalor.diag.helper.LanguageHelper;

/**
 * Base context of an activity in the app language, set up in attachBaseContext.
 */
public class MyContextWrapper {

    /**
     * Applies the language with LanguageHelper ("zh" gives Chinese, any other value English) and
     * returns a context whose configuration carries that locale.
     */
    public static Context attachBaseContext(Context context, String language) {
        LanguageHelper.switchLanguage(context, language);
        // The copy is taken after the switch so the new context gets the locale just applied;
        // taking it first would keep the old language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        return context.createConfigurationContext(configuration);
    }
}
