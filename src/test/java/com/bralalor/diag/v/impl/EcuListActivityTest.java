/*
 * Tests the ECU list and its clearing of all ECUs, and holds helpers the other screen tests call.
 * answer edits the simulated device's request-to-response table through reflection and keeps the
 * first original value of each request in SAVED. restore writes those values back and must run
 * after every test, because the table outlives a single test. ecuList signs in and waits until the
 * DTC total reads 4 with no dialog open, so callers start from a settled list.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.p.impl.PFactory;
import com.velrezo.sdvci.comm.impl.TestDiag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The ECU list with its DTC scan of all ECUs, and clearing the DTCs of all ECUs. */
@RunWith(RobolectricTestRunner.class)
public class EcuListActivityTest {

    /**
     * Maps each overridden request to its original response, or to null when the table had none;
     * restore turns a null back into a removal.
     */
    private static final Map<String, String> SAVED = new HashMap<>();

    @Before
    public void freshProcess() {
        fresh();
    }

    @After
    public void restoreAnswers() throws Exception {
        restore();
    }

    @Test
    public void ecuListReadsVinAndDtcsOfEveryEcu() throws Exception {
        Activity list = ecuList();
        String head = AppRun.text(list.findViewById(R.id.vinText).getRootView());
        // The header is read from the root view because these fields sit outside the list.
        assertTrue(head.contains("VIN\nLCEF8T1A5R0001234\nYear\n2024\nModel\nFA80 Touring\nDTCs\n4\n"));
        assertEquals("Vehicle Control Unit\nCurrent DTCs: 1\nHistory DTCs: 1\n", AppRun.text(row(list, 0)));
        assertEquals("Telematics Box\nCurrent DTCs: 1\nHistory DTCs: 1\n", AppRun.text(row(list, 1)));
    }

    @Test
    public void silentEcuIsShownOfflineAndEmptyAnswerHasNoDtcs() throws Exception {
        Activity list = ecuList();
        // With no reply to this request, one ECU goes silent on the next scan.
        answer("1902FF", null);
        // This request now gets a short answer, which the list must count as zero DTCs.
        answer("190209", "5902FF");
        ((EcuListV) page(list, EcuListV.class)).onRefresh();
        TextView count = list.findViewById(R.id.dtcSizeText);
        // The total reaches 0 only after both ECUs have been read again.
        AppRun.waitFor(() -> count.getText().toString().equals("0"));
        TextView vcu = row(list, 0).findViewById(R.id.itemTitle);
        TextView tbox = row(list, 1).findViewById(R.id.itemTitle);
        int red = list.getColor(R.color.red);
        assertTrue(vcu.getCurrentTextColor() != red);
        // Only the second row turns red, which marks that ECU offline; the first, answering with
        // no codes, keeps its normal color.
        assertEquals(red, tbox.getCurrentTextColor());
        assertEquals("Telematics Box\nCurrent DTCs: 0\nHistory DTCs: 0\n", AppRun.text(row(list, 1)));
    }

    @Test
    public void clearTabClearsEveryEcuAndNamesTheUnmetCondition() throws Exception {
        Activity list = ecuList();
        ((ViewGroup) list.findViewById(R.id.tabFlow)).getChildAt(1).performClick();
        AllEcuDtcClearV clear = (AllEcuDtcClearV) page(list, AllEcuDtcClearV.class);
        TextView result = clear.getView().findViewById(R.id.dtcClearRetText);
        AppRun.waitFor(() -> result.getText().length() > 0);
        assertEquals("Vehicle Control Unit: cleared\nTelematics Box: cleared\n", result.getText().toString());

        answer("14FFFFFF", "7F1422");
        clear.onRefresh();
        // The old text stays until the rerun finishes, so the wait looks for "failed" before
        // reading the per-ECU lines.
        AppRun.waitFor(() -> result.getText().toString().contains("failed"));
        assertEquals("Vehicle Control Unit: clearing failed\nTelematics Box: clearing failed\n", result.getText().toString());
        assertTrue(AppRun.dialog().contains("Clearing conditions not met."));
    }

    /** Presenters as a newly started process has them (PFactory would keep an earlier test's application). */
    public static void fresh() {
        // Nulling the singleton makes getInstance build a new factory, which is then bound to this
        // test's application.
        PFactory.sInstance = null;
        PFactory.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** Signs in with the simulated device; returns the ECU list once it has read the DTCs of all ECUs. */
    public static Activity ecuList() throws Exception {
        Activity list = AppRun.signIn(100, false);
        TextView count = list.findViewById(R.id.dtcSizeText);
        // Also waiting for no dialog keeps a late dialog from being read by the calling test.
        AppRun.waitFor(() -> count.getText().toString().equals("4") && AppRun.dialog().isEmpty());
        return list;
    }

    public static View row(Activity list, int index) {
        // getChildAt returns only laid-out children, so the index is a visible position.
        return ((RecyclerView) list.findViewById(R.id.ecusRecyclerview)).getChildAt(index);
    }

    /** The fragment of the given class among the activity's pages. */
    public static Fragment page(Activity activity, Class<?> cls) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        // Throwing an AssertionError fails the calling test at once instead of handing it a null.
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Makes the simulated device answer a request so (null: not at all) until the test ends. */
    public static void answer(String request, String response) throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, String> table = (Map<String, String>) AppRun.simulatedDeviceTableField().get(TestDiag.get());
        // Only the first override of a request stores the original. For example, answer("X", "a")
        // followed by answer("X", "b") still restores the table's own value for "X".
        if (!SAVED.containsKey(request)) {
            SAVED.put(request, table.get(request));
        }
        if (response == null) {
            table.remove(request);
        } else {
            table.put(request, response);
        }
    }

    /** Gives the simulated device its table's answers back. */
    public static void restore() throws Exception {
        // Calling answer with the saved value writes it back, or removes the entry when the saved
        // value is null. Because every key is already in SAVED, answer adds nothing to the map
        // during the loop.
        for (Map.Entry<String, String> e : SAVED.entrySet()) {
            answer(e.getKey(), e.getValue());
        }
        // The map is cleared only after the loop, so nothing changes it while it is being
        // iterated.
        SAVED.clear();
    }
}
