/*
 * Runs routines of the first ECU through the routine pages of the ECU function screen and through
 * the execution screen. Helpers open a drawer page, start a routine by tapping its row and
 * pressing Start, press buttons on the newest dialog, and wait for the result text, which stays
 * empty until the routine ends. The tests cover canceling and confirming a notice, a typed tire
 * pressure, VIN validation and upload, and configuration bits chosen with spinners. Each test is
 * judged by the result text that the stub ECU's answers lead to.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IRoutineExecuteP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.RoutineExecuteP;
import com.bralalor.diag.v.dialog.impl.TirePressureDialogFragment;
import com.google.gson.JsonObject;
import com.hh.diagapi.stub.SaleDiagStubServer;
import com.velrezo.baselib.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The routine lists of the ECU function page and running their routines. */
@RunWith(RobolectricTestRunner.class)
public class RoutineExecuteActivityTest {

    @Test
    public void opensWithoutARoutine() {
        // The routine is cleared on the shared presenter before the screen is built, so the
        // activity starts with no routine and hides its first toolbar menu item.
        EcuListActivityTest.fresh();
        ((IRoutineExecuteP) PFactory.getInstance().getPresenter(RoutineExecuteP.class.getName(), true)).setRoutine(null);
        Activity execute = Robolectric.buildActivity(RoutineExecuteActivity.class).setup().get();
        assertFalse(((Toolbar) execute.findViewById(R.id.toolbar)).getMenu().getItem(0).isVisible());
    }

    /** Opens the drawer item {@code drawerId} and returns the routine list of the page it shows. */
    private static RecyclerView routines(Activity functions, int drawerId, Class<? extends Fragment> page) throws Exception {
        functions.findViewById(drawerId).performClick();
        // The drawer switch gets 300 ms before the page fragment is looked up.
        AppRun.settle(300);
        return EcuListActivityTest.page(functions, page).getView().findViewById(R.id.routineRecyclerview);
    }

    /** Clicks routine {@code index} and presses Start on the execution screen. */
    private static Activity start(Activity functions, RecyclerView list, int index) throws Exception {
        list.getChildAt(index).performClick();
        Activity execute = AppRun.next(functions);
        AppRun.settle(300);
        execute.findViewById(R.id.executeBtn).performClick();
        // Every routine these tests start opens a dialog, so once this returns, callers can press
        // buttons on ShadowDialog's latest dialog.
        AppRun.waitFor(() -> !AppRun.dialog().isEmpty());
        return execute;
    }

    private static void press(int buttonId) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        // The 500 ms settle lets the routine go on after the dialog closes, before anything reads
        // the result.
        AppRun.settle(500);
    }

    private static String shown(Activity execute) {
        return execute.<TextView>findViewById(R.id.routineResultText).getText().toString();
    }

    /** Waits for the routine's result and returns it. */
    private static String result(Activity execute) throws InterruptedException {
        // The result text is empty while the routine runs, so polling for non-empty text marks its
        // end.
        AppRun.waitFor(() -> !shown(execute).isEmpty());
        return shown(execute);
    }

    @Test
    public void specialFunctionResetAsksNoticeAndCancelStopsIt() throws Exception {
        Activity functions = EcuFunctionActivityTest.openEcu(0);
        RecyclerView list = routines(functions, R.id.spaceView6, RoutineV.class);
        // Row order matters: index 0 below is ResetEcu and index 2 is TirePressureMatch.
        assertEquals("ResetEcu\nClearLearnedValues\nTirePressureMatch\n", AppRun.text(list));

        Activity execute = start(functions, list, 0);
        assertTrue(AppRun.dialog().contains("Switch the ignition on and keep the vehicle still."));
        press(R.id.cancelBtn);
        // Cancel on the notice ends the routine with this text and sets the button back to Start,
        // so it can be pressed again at once.
        assertEquals("Routine canceled", result(execute));
        assertEquals("Start", execute.<TextView>findViewById(R.id.executeBtn).getText().toString());

        execute.findViewById(R.id.executeBtn).performClick();
        AppRun.waitFor(() -> !AppRun.dialog().isEmpty());
        // The second run confirms the same notice, and the routine then finishes successfully.
        press(R.id.confirmBtn);
        assertEquals("Execution successful", result(execute));
    }

    @Test
    public void tirePressureMatchWritesTheTypedPressureAndCancelFailsIt() throws Exception {
        Activity functions = EcuFunctionActivityTest.openEcu(0);
        RecyclerView list = routines(functions, R.id.spaceView6, RoutineV.class);
        Activity execute = start(functions, list, 2);
        // TirePressureMatch has a description, so its menu entry shows.
        assertTrue(execute.<Toolbar>findViewById(R.id.toolbar).getMenu().getItem(0).isVisible());
        // The pressure input comes from a TirePressureDialogFragment, found by its class-name tag.
        assertNotNull(((FragmentActivity) execute).getSupportFragmentManager()
                .findFragmentByTag(TirePressureDialogFragment.class.getName()));
        press(R.id.cancelBtn);
        // Canceling the input gives a different text from canceling a notice.
        assertEquals("Data input canceled", result(execute));

        execute.findViewById(R.id.executeBtn).performClick();
        AppRun.waitFor(() -> !AppRun.dialog().isEmpty());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputEditText)).setText("250");
        press(R.id.confirmBtn);
        // Only 2ED02000FA (250 as two bytes) is answered.
        assertEquals("Execution successful", result(execute));
    }

    @Test
    public void writeVinChecksTheVinUnlocksWritesAndUploadsTheRecord() throws Exception {
        // The remember-password preference is set before the ECU is opened; the uploaded record
        // below names the user tester.
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "REMEMBER_PWD", true);
        Activity functions = EcuFunctionActivityTest.openEcu(0);
        RecyclerView list = routines(functions, R.id.spaceView41, DataWriteInRoutineV.class);
        // WriteVIN is index 0 and FunctionConfig is index 1 on this page.
        assertEquals("WriteVIN\nFunctionConfig\n", AppRun.text(list));

        Activity execute = start(functions, list, 0);
        assertTrue(AppRun.dialog().contains("Enter the 17-character VIN"));
        // Wrong check digit (position 9)
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputEditText)).setText("LCEF8S1A4R0005678");
        press(R.id.confirmBtn);
        // The VIN with the bad check digit ends the run with this text, and the button can start
        // the routine again.
        assertEquals("Please enter a valid 17-character VIN", result(execute));

        execute.findViewById(R.id.executeBtn).performClick();
        AppRun.waitFor(() -> !AppRun.dialog().isEmpty());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputEditText)).setText("LCEF8S1A3R0005678");
        // Only the character at position 9 differs from the refused VIN, and with it the value
        // passes the check.
        press(R.id.confirmBtn);
        // Session 1003, seed 2701, key of the native library 2702..., write 2EF190... must all answer.
        assertEquals("Execution successful", result(execute));
        SaleDiagStubServer api = SaleDiagStubServer.shared();
        // The record reaches the stub server only after the routine reports success, so it is
        // waited for separately.
        AppRun.waitFor(() -> !api.vinWrites().isEmpty());
        JsonObject upload = api.vinWrites().get(0);
        assertEquals("FA80 Touring", upload.get("cartype").getAsString());
        // The previous-VIN field holds the VIN that Read ECM info shows for this ECU, not the one
        // just typed.
        assertEquals("LCEF8T1A5R0001234", upload.get("previour_vin").getAsString());
        assertEquals("tester", upload.get("upload_users").getAsString());
    }

    @Test
    public void functionConfigWritesTheBitsChosenInTheItemSelectDialog() throws Exception {
        Activity functions = EcuFunctionActivityTest.openEcu(0);
        RecyclerView list = routines(functions, R.id.spaceView41, DataWriteInRoutineV.class);
        Activity execute = start(functions, list, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Spinner> spinners = new ArrayList<>();
        // Spinners are gathered in depth-first layout order, so indexes 0 and 1 are the first two
        // in the dialog.
        collect(dialog.getWindow().getDecorView(), spinners);
        // D100 reads 01: cruise control on, hill hold off.
        assertEquals(1, spinners.get(0).getSelectedItemPosition());
        assertEquals(0, spinners.get(1).getSelectedItemPosition());
        // Turning the second item on changes the value from 01 to 03 before Confirm writes it.
        spinners.get(1).setSelection(1);
        AppRun.settle(300);
        press(R.id.confirmBtn);
        // Only the write of 03 (2ED10003) is answered.
        assertEquals("Execution successful", result(execute));
    }

    /**
     * A Spinner is added and not searched further; any other ViewGroup has its children visited in
     * index order, and plain views are skipped.
     */
    private static void collect(View v, List<Spinner> out) {
        if (v instanceof Spinner) {
            out.add((Spinner) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
