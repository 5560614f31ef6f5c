/*
 * Sets up process-wide state once when the application starts. onCreate stores the instance for
 * the static get() accessor and picks the diagnostic log folder from the saved DIAG_TYPE
 * preference. It then sets the log mode, gives the application context to PFactory, forces the
 * light theme, applies a language from the device locale, sets the API service address and
 * initialises the SQLite helper. The steps run in the order written, and initLogPath runs before
 * all of the others.
 */
package com.bralalor.diag;

import android.app.Application;

import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.diaglogging.DiagLogCofig;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.sdvci.constant.DiagType;
import com.bralalor.db.SqliteP;
import com.bralalor.diag.helper.LanguageHelper;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.vtools.ThemeModeManager;
import com.hh.diagapi.ApiService;

import java.util.Locale;

public class BralalorApp extends Application {

    private static BralalorApp mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup step, so code reached from those steps can call get();
        // before onCreate runs, get() returns null.
        mInstance = this;
        initLogPath();
        /** 设置日志模式 */
        LogManager.setCurrentLogMode(2);
        /** 初始化Context对象 */
        PFactory.getInstance().setContext(getApplicationContext());
        /** 强制使用 日间模式 */
        ThemeModeManager.setThemeMode(this, "light");
        /** 初始化语言 */
        initLanguage();
        /** 初始化API服务地址 */
        ApiService.initURL("api.example");
        /** 初始化数据库 */
        SqliteP.get().init(this);
    }

    /**
     * Any earlier stored choice is overwritten, because LANGUAGE is written again from the device
     * locale on every start. A device in Chinese gets "zh", and every other language, for example
     * "fr", gets "en".
     */
    private void initLanguage() {
        // 获取当前设备的语言设置
        Locale defaultLocale = getResources().getConfiguration().locale;
        // 检查当前语言是否是中文
        if (defaultLocale.getLanguage().equals("zh")) {
            PreferenceUtils.setPrefString(this, "LANGUAGE", "zh");
            LanguageHelper.switchLanguage(this, "zh");
        } else {
            // 设置为英文
            PreferenceUtils.setPrefString(this, "LANGUAGE", "en");
            LanguageHelper.switchLanguage(this, "en");
        }
    }

    /**
     * With no saved DIAG_TYPE the default SD_VCI applies and the SMART folder is chosen. A saved
     * value that matches neither case leaves the log path as DiagLogCofig already had it.
     */
    private void initLogPath() {
        int prefInt = PreferenceUtils.getPrefInt(this, "DIAG_TYPE", DiagType.SD_VCI);
        switch (prefInt) {
            case DiagType.SD_VCI:
                DiagLogCofig.setLogFilePath("ZEEHO/SMART");
                break;
            case DiagType.ICAN_VCI:
                DiagLogCofig.setLogFilePath("ZEEHO/ICAN");
        }
    }

    public static BralalorApp get() {
        return mInstance;
    }
}
