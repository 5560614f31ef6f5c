/*
 * Checks the data stream tab of an ECU's function page: picking parameters one by one or all at
 * once, then showing their converted live values until Previous is pressed. openTab swaps the
 * simulated device's request table for a Recorder, so every request the device looks up lands in
 * SENT. SENT is a CopyOnWriteArrayList, so the device may add entries while the test reads it.
 * SENT is cleared on each openTab, so a test's assertions see only the requests made after its tab
 * opened.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.p.IDsParamsPickSubP;
import com.bralalor.diag.p.impl.DsParamsPickSubP;
import com.bralalor.diag.p.impl.PFactory;
import com.velrezo.sdvci.comm.impl.TestDiag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The data stream tab, picking parameters and showing their live values. */
@RunWith(RobolectricTestRunner.class)
public class DataStreamVTest {

    /** Requests the simulated device answered since the last {@link #openTab}. */
    static final List<String> SENT = new CopyOnWriteArrayList<>();

    /** The simulated device's table, noting each request looked up in it. */
    @SuppressWarnings("serial")
    static class Recorder extends HashMap<String, String> {
        /**
         * Only get is overridden, so lookups through other map methods go unrecorded. A request is
         * noted before the lookup, whether it has an answer or not.
         */
        @Override
        public String get(Object request) {
            SENT.add((String) request);
            return super.get(request);
        }
    }

    /**
     * Opens the ECU list item given and then the tab given of its function page; from then on the
     * simulated device's requests are noted in SENT.
     */
    @SuppressWarnings("unchecked")
    static EcuFunctionActivity openTab(Activity list, int ecu, int tab) throws Exception {
        EcuFunctionActivity fn = (EcuFunctionActivity) EcuFunctionActivityTest.openEcu(list, ecu);
        // The table is a field of the TestDiag singleton and is reached by reflection.
        Field field = AppRun.simulatedDeviceTableField();
        Map<String, String> table = (Map<String, String>) field.get(TestDiag.get());
        // The Recorder is installed only once; later calls find it in place and do not wrap it
        // again.
        if (!(table instanceof Recorder)) {
            Recorder recorder = new Recorder();
            recorder.putAll(table);
            field.set(TestDiag.get(), recorder);
        }
        // Cleared after the ECU page opened, so only requests made after the tab click are
        // counted.
        SENT.clear();
        ((ViewGroup) fn.findViewById(R.id.tabFlow)).getChildAt(tab).performClick();
        AppRun.settle(200);
        return fn;
    }

    /**
     * Reads the checkbox of each row the list holds as a child view, in screen order.
     */
    private static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            checks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.dsParamsPickCheckbox)).isChecked());
        }
        return checks;
    }

    /**
     * Runs the toolbar's first menu item, which switches between Select all and Deselect all.
     */
    private static void clickMenuItem1(EcuFunctionActivity fn) throws InterruptedException {
        ((Toolbar) fn.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuItem1, 0);
        AppRun.settle(100);
    }

    @Test
    public void picksParametersOneByOneOrAll() throws Exception {
        // Opens the first ECU of the list and its fourth tab, index 3, the data stream.
        EcuFunctionActivity fn = openTab(EcuListActivityTest.ecuList(), 0, 3);
        View page = EcuListActivityTest.page(fn, DataStreamV.class).getView();
        RecyclerView params = page.findViewById(R.id.dsParamsPickRecyclerview);
        assertEquals("Vehicle speed\nkm/h\nBattery voltage\nV\nMotor temperature\n°C\nGear position\nNext\n",
                AppRun.text(page));
        Toolbar toolbar = fn.findViewById(R.id.toolbar);
        assertEquals("Select all", toolbar.getMenu().findItem(R.id.menuItem1).getTitle().toString());

        clickMenuItem1(fn);
        assertEquals(Arrays.asList(true, true, true, true), checks(params));
        assertEquals("Deselect all", toolbar.getMenu().findItem(R.id.menuItem1).getTitle().toString());
        clickMenuItem1(fn);
        assertEquals(Arrays.asList(false, false, false, false), checks(params));

        // Row 3 is toggled twice and ends unchecked, row 1 once, giving false, true, false, false.
        params.getChildAt(3).performClick();
        params.getChildAt(1).performClick();
        params.getChildAt(3).performClick();
        AppRun.settle(100);
        assertEquals(Arrays.asList(false, true, false, false), checks(params));
        // The picker presenter comes from the shared factory, so it holds the page's selection:
        // only Battery voltage.
        IDsParamsPickSubP picker = (IDsParamsPickSubP) PFactory.getInstance().getPresenter(DsParamsPickSubP.class.getName(), true);
        List<String> picked = new ArrayList<>();
        for (EcuDsParameter p : picker.getSelectedEcuDsParameters()) {
            picked.add(p.getParaName());
        }
        assertEquals(Arrays.asList("Battery voltage"), picked);
    }

    @Test
    public void showsConvertedLiveValuesUntilGoingBack() throws Exception {
        EcuFunctionActivity fn = openTab(EcuListActivityTest.ecuList(), 0, 3);
        View page = EcuListActivityTest.page(fn, DataStreamV.class).getView();
        clickMenuItem1(fn);
        page.findViewById(R.id.nextStepBtn).performClick();
        AppRun.waitFor(() -> AppRun.text(page).contains("Drive"));
        assertEquals("Vehicle speed\n50.0\n(0~200)km/h\nBattery voltage\n12.6\n(0~20)V\n"
                + "Motor temperature\n50\n(-40~150)°C\nGear position\nDrive\nPrevious\n", AppRun.text(page));
        // All four parameters were read with 22 requests, and no 2701 seed request was sent, so
        // showing the stream needed no security access.
        assertTrue(SENT.containsAll(Arrays.asList("22D001", "22D002", "22D003", "22D004")));
        assertFalse(SENT.contains("2701"));

        page.findViewById(R.id.preStepBtn).performClick();
        AppRun.settle(200);
        // Polling must stop on Previous: the count taken after 200 ms does not grow over 300 ms
        // more.
        int sent = SENT.size();
        AppRun.settle(300);
        assertEquals(sent, SENT.size());
        assertTrue(AppRun.text(page).contains("Next"));
        assertFalse(AppRun.text(page).contains("Previous"));
    }

    @Test
    public void anotherEcuShowsItsOwnParametersAndValues() throws Exception {
        Activity list = EcuListActivityTest.ecuList();
        EcuFunctionActivity fn = openTab(list, 0, 3);
        assertTrue(AppRun.text(EcuListActivityTest.page(fn, DataStreamV.class).getView()).contains("Vehicle speed"));
        // Back returns to the same ECU list, so the second openTab opens ECU 1 from it; the
        // Recorder stays in place and SENT is cleared again.
        fn.onBackPressed();
        fn = openTab(list, 1, 3);
        View page = EcuListActivityTest.page(fn, DataStreamV.class).getView();
        assertEquals("Signal strength\ndBm\nNetwork status\nNext\n", AppRun.text(page));
        clickMenuItem1(fn);
        page.findViewById(R.id.nextStepBtn).performClick();
        AppRun.waitFor(() -> AppRun.text(page).contains("Online"));
        assertEquals("Signal strength\n-73\n(-113~-51)dBm\nNetwork status\nOnline\nPrevious\n", AppRun.text(page));
        // Previous is pressed last so the value polling that Next started stops before the test
        // ends.
        page.findViewById(R.id.preStepBtn).performClick();
    }
}
