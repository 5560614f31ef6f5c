/*
 * Drives the ECU function screen end to end under Robolectric and reads each screen back as
 * newline-joined text through AppRun.text. Each test signs in through EcuListActivityTest's
 * simulated device and taps an ECU row. Setup and teardown reset PFactory and put back any device
 * answers a test changed through EcuListActivityTest.answer, so the tests don't depend on their
 * order. openEcu, showPage and freezeFrameOf are shared helpers, and other test classes reuse
 * openEcu as their way onto this screen.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * An ECU's function page from the ECU list, its info, DTC, freeze frame
 * and clear pages, the lost connection, the crash dialog and the Chinese texts of the dictionary.
 */
@RunWith(RobolectricTestRunner.class)
public class EcuFunctionActivityTest {

    @Before
    public void freshProcess() {
        // Without this, PFactory would keep presenters bound to an earlier test's application.
        EcuListActivityTest.fresh();
    }

    @After
    public void restoreAnswers() throws Exception {
        // Puts back every request this test overrode, from the originals kept in
        // EcuListActivityTest's SAVED map.
        EcuListActivityTest.restore();
    }

    @Test
    public void ecuRowOpensItsPagesAndReadsTheEcuInfo() throws Exception {
        Activity ecu = openEcu(0);
        assertEquals("Vehicle Control Unit", ((TextView) ecu.findViewById(R.id.toolbarTitle)).getText().toString());
        // The tab flow holds eight children, and showPage clicks them by index: index 1 is the DTC
        // page and index 2 the clear page, as used below.
        assertEquals(8, ((ViewGroup) ecu.findViewById(R.id.tabFlow)).getChildCount());
        View info = EcuListActivityTest.page(ecu, EcuInfoV.class).getView();
        assertEquals("VINDataIdentifier\nLCEF8T1A5R0001234\nSoftware version\nV1.02.03\nHardware version\nHW01.00\n"
                + "ECU serial number\nVCU2400123\n", AppRun.text(info));
    }

    @Test
    public void dtcPageListsCodesAndReadsTheirFreezeFrames() throws Exception {
        Activity ecu = openEcu(0);
        View dtcs = showPage(ecu, 1, DtcReadV.class);
        // DTC rows arrive asynchronously, so waiting for the second code keeps the full-text
        // assertion from reading a half-filled list.
        AppRun.waitFor(() -> AppRun.text(dtcs).contains("U0073-00"));
        assertEquals("P0562-16\nSystem voltage low\nCurrent\nFreeze frame\n"
                + "U0073-00\nControl module communication bus off\nHistory\nFreeze frame\n", AppRun.text(dtcs));

        // The freeze frame is drawn inside the activity's own dialog container, so its text is
        // read from a view of the activity.
        View frame = ecu.findViewById(R.id.dialogContainer);
        freezeFrameOf(dtcs, 0);
        AppRun.waitFor(() -> AppRun.text(frame).contains("km/h"));
        assertEquals("Vehicle speed\n50.0\nkm/h\nBattery voltage\n12.6\nV\nOK\n", AppRun.text(frame));
        frame.findViewById(R.id.okBtn).performClick();
        AppRun.settle(100);
        // After OK the container is empty, so the next wait for "km/h" can only be met by the
        // second frame.
        assertEquals("", AppRun.text(frame));

        // no freeze frame answer: the parameters of the table are listed with no value
        EcuListActivityTest.answer("1904C0730001", null);
        freezeFrameOf(dtcs, 1);
        AppRun.waitFor(() -> AppRun.text(frame).contains("km/h"));
        // "---" is the placeholder for a missing value, while the names and units still come from
        // the parameter table.
        assertEquals("Vehicle speed\n---\nkm/h\nBattery voltage\n---\nV\nOK\n", AppRun.text(frame));
    }

    @Test
    public void clearPageClearsTheEcuOrNamesTheUnmetCondition() throws Exception {
        // Row 1 is the second ECU of the list, and tab 2 is its clear page.
        Activity ecu = openEcu(1);
        View page = showPage(ecu, 2, DtcClearV.class);
        TextView result = page.findViewById(R.id.dtcClearRetText);
        AppRun.waitFor(() -> result.getText().length() > 0);
        assertEquals("DTCs cleared", result.getText().toString());

        // The clear request now gets this negative response, so the page must report the failure
        // and name the condition in a dialog.
        EcuListActivityTest.answer("14FFFFFF", "7F1422");
        ((DtcClearV) EcuListActivityTest.page(ecu, DtcClearV.class)).onRefresh();
        AppRun.waitFor(() -> result.getText().toString().startsWith("Failed"));
        assertTrue(AppRun.dialog().contains("Clearing conditions not met."));
    }

    @Test
    public void lostConnectionClosesTheEcuPageAndTheEcuList() throws Exception {
        Activity list = EcuListActivityTest.ecuList();
        EcuFunctionActivity ecu = (EcuFunctionActivity) openEcu(list, 0);
        // Called directly, in the way the VCI layer reports a dropped connection.
        ecu.onDisConnected(0);
        AppRun.settle(100);
        assertTrue(AppRun.dialog().contains("VCI disconnected. Please reconnect."));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(ecu.isFinishing());
        // The ECU page finishes with result code 100, and the list stays open until it receives
        // that result.
        assertEquals(100, shadowOf(ecu).getResultCode());
        assertFalse(list.isFinishing());
        // Delivering result 100 to the list by hand makes the list finish too, so one lost
        // connection closes both screens.
        shadowOf(list).receiveResult(new Intent(list, EcuFunctionActivity.class), 100, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void uncaughtExceptionShowsTheCrashDialog() throws Exception {
        // The app installs its own default handler, so the old one is saved here and restored in
        // finally to keep the crash dialog out of later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            openEcu(0);
            // This thread has no handler of its own, so its exception goes to the default handler.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("fault in a background task");
            });
            worker.start();
            // join makes the handler run before the main looper is settled and the dialog is read.
            worker.join();
            AppRun.settle(100);
            assertEquals("Note\nThe app hit an error and will close. Please open it again.\nOK\n", AppRun.dialog());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseScreensTakeTheDictionaryTexts() throws Exception {
        // Under the "zh" qualifier the labels come from the dictionary's Chinese texts, while
        // values read from the device stay as they are.
        Activity ecu = openEcu(0);
        View info = EcuListActivityTest.page(ecu, EcuInfoV.class).getView();
        assertTrue(AppRun.text(info).startsWith("车辆识别码\nLCEF8T1A5R0001234\n软件版本\nV1.02.03\n"));
        View dtcs = showPage(ecu, 1, DtcReadV.class);
        AppRun.waitFor(() -> AppRun.text(dtcs).contains("U0073-00"));
        assertEquals("P0562-16\n系统电压过低\n当前\n冻结帧\nU0073-00\n控制器CAN总线关闭\n历史\n冻结帧\n", AppRun.text(dtcs));
    }

    /** Signs in with the simulated device and opens the function page of the ECU list's row given. */
    public static Activity openEcu(int row) throws Exception {
        return openEcu(EcuListActivityTest.ecuList(), row);
    }

    /**
     * Taps an ECU of the list, as a user does; returns its function page once the info page has read
     * every value (the simulated device answers one request at a time).
     */
    public static Activity openEcu(Activity list, int row) throws Exception {
        // The click queues the function activity, and AppRun.next starts whatever the list queued.
        EcuListActivityTest.row(list, row).performClick();
        Activity ecu = AppRun.next(list);
        View info = EcuListActivityTest.page(ecu, EcuInfoV.class).getView();
        // The first check means at least one label and value pair is shown; the second means no
        // value is still the "---" placeholder.
        AppRun.waitFor(() -> AppRun.text(info).contains("\n") && !AppRun.text(info).contains("---"));
        return ecu;
    }

    /** Taps the tab of a page of the function page; returns the page's view. */
    public static View showPage(Activity ecu, int tab, Class<?> page) {
        ((ViewGroup) ecu.findViewById(R.id.tabFlow)).getChildAt(tab).performClick();
        // The page fragment is found by its class, so the lookup does not depend on where its tab
        // sits.
        return EcuListActivityTest.page(ecu, page).getView();
    }

    /**
     * Clicks the freeze-frame cell of a DTC row. The row is a RecyclerView child index, so only
     * rows already laid out can be reached.
     */
    private static void freezeFrameOf(View dtcs, int row) {
        ((RecyclerView) dtcs.findViewById(R.id.dtcsRecyclerview)).getChildAt(row).findViewById(R.id.placeHolderView21).performClick();
    }
}
