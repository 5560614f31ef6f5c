/*
 * Picks a year and a model in the expandable list on the main screen's second tab. It checks the
 * selection text, the Next button and the vehicle stored on the shared presenter. A helper finds
 * rows by their name text and scrolls the RecyclerView one position at a time, because only bound
 * rows have a view holder. Another helper opens a group only when the wanted item is not already
 * visible.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vehicle chosen by year and model on the main screen's second tab. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSelectVTest {

    private Activity main;
    private View page;
    /**
     * These three fields are set anew by signIn before each test and are read by the helpers.
     */
    private RecyclerView list;

    @Before
    public void signIn() throws Exception {
        main = AppRun.mainTab(1);
        page = EcuListActivityTest.page(main, VehicleSelectV.class).getView();
        list = page.findViewById(R.id.vehicleSelectRecyclerview);
    }

    /** Picks {@code item} of a group, opening the group first when it is closed. */
    private void pick(String group, String item) throws InterruptedException {
        // An item already shown is tapped directly, because tapping an open group first would
        // close it and hide the item.
        if (!tap(item)) {
            tap(group);
            assertTrue(tap(item));
        }
    }

    /** Taps the row showing {@code text}, scrolling the list to it; false if there is none. */
    private boolean tap(String text) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // scrollToPosition plus a short settle binds the row, so
            // findViewHolderForAdapterPosition does not return null for rows that were off screen.
            list.scrollToPosition(i);
            AppRun.settle(20);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.performClick();
                // The click is settled so the list and the selection text reflect it when the
                // caller continues.
                AppRun.settle(50);
                return true;
            }
        }
        return false;
    }

    private String choice() {
        return ((TextView) page.findViewById(R.id.vehicleSelectText)).getText().toString();
    }

    @Test
    public void yearAndModelIdentifyVehicleAndOpenItsEcuList() throws Exception {
        // At first only the two group headers are listed.
        assertEquals("Year\nModel\n", AppRun.text(list));
        pick("Year", "2024");
        assertEquals("2024", choice());
        pick("Model", "FA80 Touring");
        // The selection text joins year and model with a comma.
        assertEquals("2024,FA80 Touring", choice());
        page.findViewById(R.id.nextBtn).performClick();
        assertTrue(AppRun.next(main) instanceof EcuListActivity);
        Vehicle vehicle = ((IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true)).getCurrentVehicle();
        // Series, year, model and the number of ECUs are joined into one string so that a single
        // assertion checks them all.
        assertEquals("RDP 2024 FA80 Touring 2", vehicle.getSeries() + " " + vehicle.getYear() + " " + vehicle.getModel() + " " + vehicle.getEcuList().size());
    }

    @Test
    public void anotherYearClearsTheModelThatNextNeeds() throws Exception {
        pick("Year", "2024");
        pick("Model", "FA80 Street");
        // Picking another year, here the / entry, drops the model, so the selection shows the year
        // alone.
        pick("Year", "/");
        assertEquals("/", choice());
        page.findViewById(R.id.nextBtn).performClick();
        assertEquals("Please select the vehicle model", AppRun.toast());
        AppRun.settle(100);
        // After the toast, no activity may have been started.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Closing a group hides its rows.
        tap("Year");
        // Year is still open after the picks, so this tap closes it and the list begins with the
        // two headers again.
        assertTrue(AppRun.text(list).startsWith("Year\nModel\n"));
    }
}
