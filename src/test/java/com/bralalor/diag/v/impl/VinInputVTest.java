/*
 * Types VINs into the first tab of the main screen and presses Next. A good VIN must open the ECU
 * list and set the vehicle on the shared presenter; a bad one must show the note dialog and start
 * no activity. The first test also gives the ECU list time to report the app version to the stub
 * server.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.hh.diagapi.stub.SaleDiagStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vehicle identified by its VIN on the main screen's first tab. */
@RunWith(RobolectricTestRunner.class)
public class VinInputVTest {

    private Activity main;
    private View page;

    @Before
    public void signIn() throws Exception {
        // Storage is granted before signing in, and the VIN page is then taken from the main
        // activity that signIn returns.
        AppRun.grantStorage();
        main = AppRun.signIn(100, true);
        page = EcuListActivityTest.page(main, VinInputV.class).getView();
    }

    /**
     * Replaces the whole VIN text and presses Next; the caller reads the outcome.
     */
    private void next(String vin) {
        ((EditText) page.findViewById(R.id.vinEditText)).setText(vin);
        page.findViewById(R.id.nextBtn).performClick();
    }

    private static Vehicle vehicle() {
        return ((IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true)).getCurrentVehicle();
    }

    @Test
    public void vinIdentifiesVehicleAndOpensItsEcuList() throws Exception {
        next("LCEF8T1A5R0001234");
        assertTrue(AppRun.next(main) instanceof EcuListActivity);
        Vehicle vehicle = vehicle();
        // VIN, model and year are joined into one string for a single comparison.
        assertEquals("LCEF8T1A5R0001234 FA80 Touring 2024", vehicle.getVin() + " " + vehicle.getModel() + " " + vehicle.getYear());
        StringBuilder ecus = new StringBuilder();
        for (Ecu ecu : vehicle.getEcuList()) {
            ecus.append(ecu.getLine()).append('-').append(ecu.getRealName()).append(' ');
        }
        // Each ECU appears as line and name, in the vehicle's list order, with a trailing space.
        assertEquals("CAN-VCU CAN-TBOX ", ecus.toString());
        // The ECU list reports the app version too after the main screen.
        SaleDiagStubServer api = SaleDiagStubServer.shared();
        // Two version reports are expected; the second one, sent by the ECU list, carries the
        // signed-in user.
        AppRun.waitFor(() -> api.userVersions().size() == 2);
        assertEquals("tester", api.userVersions().get(1).get("username").getAsString());
    }

    @Test
    public void vinThatIdentifiesNoVehicleIsRefused() throws Exception {
        // An empty VIN gets its own prompt, while 16 characters get the same message as an unknown
        // model.
        next("");
        assertEquals("Note\nPlease enter the VIN\nOK\n", AppRun.dialog());
        next("LCEF8T1A5R000123");
        assertEquals("Note\nThe vehicle cannot be identified\nOK\n", AppRun.dialog());
        // 17 characters, but no model has the code "F9X".
        next("LCEF9X1A5R0001234");
        assertEquals("Note\nThe vehicle cannot be identified\nOK\n", AppRun.dialog());
        AppRun.settle(100);
        // None of the refused VINs may have started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A year code that no range names leaves the year empty; the vehicle is still identified.
        next("LCEF8S1A5Z0001234");
        assertTrue(AppRun.next(main) instanceof EcuListActivity);
        // The empty year shows as nothing between the bars, and this model has one ECU.
        assertEquals("FA80 Street||1", vehicle().getModel() + "|" + vehicle().getYear() + "|" + vehicle().getEcuList().size());
    }
}
