/*
 * Exercises the IO control page, which is tab 5 of the first ECU and is opened through
 * DataStreamVTest.openTab. SENT, shared with DataStreamVTest, records the requests the simulated
 * device received. execute clears SENT before each click, so an assertion sees only the requests
 * of that run. openGroup waits for the three groups, clicks one by its text and returns the first
 * control row. Opening a group first runs the session and security-access requests, and back
 * returns control of the actuator before the group list shows again.
 */
package com.bralalor.diag.v.impl;

import static com.bralalor.diag.v.impl.DataStreamVTest.SENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** IO control of the VCU's actuators, after security access. */
@RunWith(RobolectricTestRunner.class)
public class EcuIoControlVTest {

    private static View openGroup(View page, String group) throws InterruptedException {
        RecyclerView groups = page.findViewById(R.id.ioParamsPickRecyclerview);
        // The group list fills asynchronously, and three is the number of groups the simulated ECU
        // offers.
        AppRun.waitFor(() -> groups.isShown() && groups.getChildCount() == 3);
        for (int i = 0; i < groups.getChildCount(); i++) {
            // A group row's text is its title followed by the newline that AppRun.text appends.
            if (AppRun.text(groups.getChildAt(i)).equals(group + "\n")) {
                groups.getChildAt(i).performClick();
            }
        }
        AppRun.settle(200);
        RecyclerView params = page.findViewById(R.id.ioParamsControlRecyclerview);
        assertTrue(params.isShown());
        // Every group used here has one control row, the first child.
        return params.getChildAt(0);
    }

    private static void execute(View page) throws InterruptedException {
        SENT.clear();
        page.findViewById(R.id.executeBtn).performClick();
        // 300 ms of settling lets the request go out and its toast or dialog appear.
        AppRun.settle(300);
    }

    @Test
    public void switchesARelayAndReturnsControlOnBack() throws Exception {
        EcuFunctionActivity fn = DataStreamVTest.openTab(EcuListActivityTest.ecuList(), 0, 5);
        View page = EcuListActivityTest.page(fn, EcuIoControlV.class).getView();
        View row = openGroup(page, "Headlamp");
        // containsAll rather than equals, because SENT was not cleared before the group opened and
        // may hold earlier requests too.
        assertTrue(SENT.containsAll(Arrays.asList("1003", "2701", "27020458C55C")));
        assertEquals("Headlamp relay\nOff\n", AppRun.text(row));

        ((Spinner) row.findViewById(R.id.actionSpinner)).setSelection(1);
        AppRun.settle(100);
        execute(page);
        // Choosing spinner index 1 and executing sends exactly this one request.
        assertEquals(Arrays.asList("2FD2010301"), SENT);
        assertEquals("I/O control succeeded", AppRun.toast());

        SENT.clear();
        // Inside a group, back returns control of the actuator and closes the group rather than
        // the activity.
        fn.onBackPressed();
        AppRun.settle(300);
        assertEquals(Arrays.asList("2FD20100"), SENT);
        assertFalse(fn.isFinishing());
        assertTrue(page.findViewById(R.id.ioParamsPickRecyclerview).isShown());
    }

    @Test
    public void seekBarSendsTheRawValueAndARefusalShowsItsReason() throws Exception {
        EcuFunctionActivity fn = DataStreamVTest.openTab(EcuListActivityTest.ecuList(), 0, 5);
        View page = EcuListActivityTest.page(fn, EcuIoControlV.class).getView();
        View row = openGroup(page, "Cooling fan");
        assertEquals("Fan duty cycle\n0\n%\n", AppRun.text(row));
        SeekBar bar = (SeekBar) ((ViewGroup) row.findViewById(R.id.iocSeekBar)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The drag starts at the left end and ends past the right edge, which pins the bar at its
        // maximum, shown as 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() + 50, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() + 50, y, 0));
        assertEquals("Fan duty cycle\n100\n%\n", AppRun.text(row));
        execute(page);
        // The exact request bytes expected for the displayed 100.
        assertEquals(Arrays.asList("2FD20303c8"), SENT);
        assertEquals("I/O control succeeded", AppRun.toast());

        // Reopened, the group shows the value set before and sends it again.
        fn.onBackPressed();
        row = openGroup(page, "Cooling fan");
        assertEquals("Fan duty cycle\n100\n%\n", AppRun.text(row));
        execute(page);
        // Executing again without touching the bar sends the same bytes, so the value set earlier
        // was kept.
        assertEquals(Arrays.asList("2FD20303c8"), SENT);

        fn.onBackPressed();
        row = openGroup(page, "Horn");
        ((Spinner) row.findViewById(R.id.actionSpinner)).setSelection(1);
        AppRun.settle(100);
        execute(page);
        assertEquals(Arrays.asList("2FD2020301"), SENT);
        // The simulated device refuses the Horn request, and the refusal's reason appears in a
        // dialog.
        assertTrue(AppRun.dialog().contains("Conditions not correct"));
    }
}
