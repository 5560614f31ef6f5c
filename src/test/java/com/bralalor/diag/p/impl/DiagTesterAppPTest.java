/*
 * Checks the presenter's getLocalValue, which translates an English text through the dictionary
 * the model loads. It picks the translation by the LANGUAGE preference, read again at each call,
 * so changing the preference between calls changes the result without rebuilding the presenter.
 */
package com.bralalor.diag.p.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bralalor.diag.m.IDiagTesterAppM;
import com.bralalor.diag.m.impl.DiagTesterAppM;
import com.bralalor.diag.m.impl.MFactory;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.v.impl.EcuListActivityTest;
import com.velrezo.baselib.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Texts of the dictionary asset in the language of the app. */
@RunWith(RobolectricTestRunner.class)
public class DiagTesterAppPTest {

    @Test
    public void localValueLooksUpTheEnglishTextInAnyCaseAndLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EcuListActivityTest.fresh();
        IDiagTesterAppP p = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        IDiagTesterAppM m = (IDiagTesterAppM) MFactory.getInstance().getModel(DiagTesterAppM.class.getName());
        // The dictionary fills in the background, so the test waits until the model's map holds
        // the upper-case key before looking anything up.
        com.bralalor.diag.AppRun.waitFor(() -> m.getSnsDictionInfoMap().containsKey("SYSTEM VOLTAGE LOW"));

        PreferenceUtils.setPrefString(app, "LANGUAGE", "zh");
        // The input is trimmed, its line break and runs of spaces folded into single spaces and
        // matched without regard to case. It therefore finds the key SYSTEM VOLTAGE LOW.
        assertEquals("系统电压过低", p.getLocalValue(" system VOLTAGE\r\n low "));
        PreferenceUtils.setPrefString(app, "LANGUAGE", "en");
        assertEquals("System voltage low", p.getLocalValue("SYSTEM VOLTAGE LOW"));
        // a text the dictionary lacks, or another language, gives the text cleaned of spaces and breaks
        assertEquals("Not in the dictionary", p.getLocalValue("  Not in the\n dictionary"));
        PreferenceUtils.setPrefString(app, "LANGUAGE", "fr");
        // For a language the dictionary lacks, the input keeps its case and only loses the
        // trailing break.
        assertEquals("system voltage low", p.getLocalValue("system voltage low\n"));
    }
}
