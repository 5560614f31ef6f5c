/*
 * Switches the app's resource locale between Chinese and English. It overwrites the current
 * Resources configuration in place and pushes it back with updateConfiguration, so later lookups
 * through those Resources use the new language.
 */
package com.bralalor.diag.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 语言切换帮助类
 *
 */
public class LanguageHelper {
    /**
     * Language codes that changeAppLanguage's switch accepts; switchLanguage returns one of them.
     */
    public static final String CN = "zh";
    public static final String EN = "en";

    /**
     * 切换语言
     *
     * @param context  Context
     * @param language 语言
     * @return 切换结果 zh：中文 en：英文
     */
    public static String switchLanguage(Context context, String language) {
        //设置应用语言类型
        Resources resources = context.getResources();
        // This configuration is changed in place and reapplied below. Any language other than
        // "zh", compared ignoring case, falls back to English: "ZH" gives zh, while "fr" gives en.
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        //获取语言设置
        if (Locale.CHINESE.getLanguage().equals(language.toLowerCase()))
            configuration.locale = Locale.CHINESE;//中文
        else
            configuration.locale = Locale.ENGLISH;//英文

        resources.updateConfiguration(configuration, metrics);

        return configuration.locale.getLanguage();
    }

    public static void changeAppLanguage(Context context, String msgLang) {
        Locale locale;
        // Matches exactly "zh" or "en", because a switch on a String is case-sensitive.
        switch (msgLang) {
            case "zh":
                locale = new Locale("zh", Locale.CHINESE.getCountry());
                break;
            case "en":
                locale = new Locale("en", Locale.ENGLISH.getCountry());
                break;
            default:
                locale = null;
        }
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
    }
}
