/*
 * Checks the controller list on the main screen's third tab. Picking a row fills the selection
 * text, and Next raises a confirm dialog. Confirming opens the ECU function page with that ECU's
 * identity values. Without a pick, or with the page gone before the read ends, nothing is started.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A controller of Ecu-identity.xml chosen on the main screen's third tab. */
@RunWith(RobolectricTestRunner.class)
public class ControllerSelectVTest {

    @Test
    public void pickedControllerOpensItsFunctionPageWithItsInfo() throws Exception {
        EcuListActivityTest.fresh();
        Activity main = AppRun.mainTab(2);
        View page = EcuListActivityTest.page(main, ControllerSelectV.class).getView();
        ViewGroup list = page.findViewById(R.id.controllerSelectRecyclerview);
        // The first row is the header; clicking it opens the list. The list then holds the header
        // and the two controllers, so row 2 is TBOX(CAN).
        list.getChildAt(0).performClick();
        AppRun.settle(100);
        assertEquals("Controller\nVCU(CAN)\nTBOX(CAN)\n", AppRun.text(list));

        // Next with no controller picked names what is missing and connects nothing.
        next(page);
        assertEquals("Please select a controller", AppRun.toast());
        // getNextStartedActivity returns null when no activity was started since the last check.
        assertNull(shadowOf(main).getNextStartedActivity());

        list.getChildAt(2).performClick();
        AppRun.settle(100);
        // The pick is named CAN-TBOX in the selection text, which differs from the row's label.
        assertEquals("CAN-TBOX", ((TextView) page.findViewById(R.id.vehicleSelectText)).getText().toString());
        next(page);
        Activity ecu = AppRun.next(main);
        assertTrue(ecu instanceof EcuFunctionActivity);
        assertEquals("Telematics Box", ((TextView) ecu.findViewById(R.id.toolbarTitle)).getText().toString());
        View info = EcuListActivityTest.page(ecu, EcuInfoV.class).getView();
        // The identity values arrive asynchronously, so the test waits for the last one, the
        // hardware version, before comparing the whole text.
        AppRun.waitFor(() -> AppRun.text(info).contains("TH1.00"));
        assertEquals("VINDataIdentifier\nLCEF8T1A5R0001234\nSoftware version\nT2.01.00\nHardware version\nTH1.00\n",
                AppRun.text(info));
    }

    @Test
    public void leavingWhileTheFirmwareIsReadOpensNothing() throws Exception {
        EcuListActivityTest.fresh();
        FragmentActivity main = (FragmentActivity) AppRun.mainTab(2);
        Fragment controllers = EcuListActivityTest.page(main, ControllerSelectV.class);
        ViewGroup list = controllers.getView().findViewById(R.id.controllerSelectRecyclerview);
        list.getChildAt(0).performClick();
        AppRun.settle(100);
        list.getChildAt(2).performClick();
        AppRun.settle(100);
        controllers.getView().findViewById(R.id.nextBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The page is removed right after the confirm while the read still runs; commitNow applies
        // the removal at once.
        main.getSupportFragmentManager().beginTransaction().remove(controllers).commitNow();
        AppRun.settle(200);
        // A read that finishes after the page has left starts no activity within 200 ms.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Presses Next, confirms the SweetAlert dialog it raises, then gives the work that follows 200
     * ms.
     */
    private static void next(View page) throws InterruptedException {
        page.findViewById(R.id.nextBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppRun.settle(200);
    }
}
