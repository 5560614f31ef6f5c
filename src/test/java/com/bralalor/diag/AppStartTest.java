/*
 * Checks the app's launch under Robolectric: the application object runs its start-up code first,
 * setting the language preference and the API base address and copying the bundled database. The
 * splash screen then shows the version, starts login and finishes itself. After that, the VIN
 * presenter from the shared factory can load ECUs for a VIN.
 */
package com.bralalor.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bralalor.db.SqliteP;
import com.bralalor.diag.p.IVinInputP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.VinInputP;
import com.bralalor.diag.v.impl.LoginActivity;
import com.hh.diagapi.ApiService;
import com.velrezo.baselib.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start and the splash. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartSetsLanguageApiAndCopiesDatabase() {
        // Robolectric creates the application named in the manifest before the test body runs, so
        // everything checked here was done by its start-up code.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BralalorApp);
        assertEquals("en", PreferenceUtils.getPrefString(app, "LANGUAGE", ""));
        assertEquals("https://api.example/", ApiService.CURRENT_SALE_DIAG_URL);
        assertTrue(app.getDatabasePath("VelrezoDiag.db").exists());
        // The copied file must exist and also be readable through SqliteP, holding service rows
        // for VCU_CAN.
        assertFalse(SqliteP.get().queryInfoSvcList("VCU_CAN").isEmpty());
    }

    @Test
    public void splashShowsVersionParsesDataAndOpensLogin() throws Exception {
        Activity splash = AppRun.launch();
        assertTrue(AppRun.text(splash).contains("V1.2.33-Build2024082301"));
        Activity login = AppRun.next(splash);
        assertTrue(login instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        // The presenter comes from the shared factory, so it sees the data the splash parsed;
        // loading ECUs for the VIN set on it must return true.
        IVinInputP vinInputP = (IVinInputP) PFactory.getInstance().getPresenter(VinInputP.class.getName(), true);
        vinInputP.setVin("LCEF8T1A5R0001234");
        assertTrue(vinInputP.loadEcusOfVin());
    }
}
