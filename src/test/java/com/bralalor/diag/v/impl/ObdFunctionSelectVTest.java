/*
 * Drives the main screen's fourth tab from a fresh state, tapping rows of the OBD function list
 * until its selection text reads Read ECM info, then presses Next. The ObdFunctionActivity that
 * opens shows the ECU info page, and the page's text is checked once the ECU has answered.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OBD function "Read ECM info" from the main screen's fourth tab. */
@RunWith(RobolectricTestRunner.class)
public class ObdFunctionSelectVTest {

    @Test
    public void readEcmInfoConnectsAndShowsTheEcmInfo() throws Exception {
        EcuListActivityTest.fresh();
        Activity main = AppRun.mainTab(3);
        View page = EcuListActivityTest.page(main, ObdFunctionSelectV.class).getView();
        ViewGroup list = page.findViewById(R.id.obdFunctionSelectRecyclerview);
        list.getChildAt(0).performClick();
        // Settling after each tap lets the list update before getChildAt and the selection text
        // are read again.
        AppRun.settle(100);
        list.getChildAt(1).performClick();
        AppRun.settle(100);
        assertEquals("Read ECM info", ((TextView) page.findViewById(R.id.obdFuncSelectText)).getText().toString());

        page.findViewById(R.id.nextBtn).performClick();
        Activity obd = AppRun.next(main);
        assertTrue(obd instanceof ObdFunctionActivity);
        assertEquals("Read ECM info", ((TextView) obd.findViewById(R.id.toolbarTitle)).getText().toString());
        View info = EcuListActivityTest.page(obd, EcuInfoV.class).getView();
        // The page fills only after the ECU replies, so the wait for FA80 must come first;
        // otherwise the exact comparison below would see an incomplete page.
        AppRun.waitFor(() -> AppRun.text(info).contains("FA80"));
        assertEquals("VIN\nLCEF8T1A5R0001234\nCAL ID\nFA80VCU000000102\n", AppRun.text(info));
    }
}
