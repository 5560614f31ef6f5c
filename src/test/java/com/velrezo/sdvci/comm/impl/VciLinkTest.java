/*
 * Drives both VCI kinds through sign-in under Robolectric and checks the frame exchange of the BLE
 * kind directly. Each test makes Bluetooth, location permission and GPS ready, signs in or
 * connects, then pumps the main looper with its clock until an expected dialog, toast or answer
 * shows, and closes the link at the end. The BLE device is BasicVciStub, installed into the shadow
 * adapter; the SPP device is announced by an ACTION_FOUND broadcast once discovery runs.
 */
package com.velrezo.sdvci.comm.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.comm.ConnectListener;
import com.velrezo.sdvci.comm.IVciCommWrapper;
import com.velrezo.sdvci.comm.VciCommListener;
import com.velrezo.sdvci.stub.BasicVciStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The Basic VCI (BLE, the stand-in device) and the Advanced VCI (SPP, found by
 * discovery) connect from the login screen; both stop at the firmware check, whose commands are
 * blanked in the source.
 */
@RunWith(RobolectricTestRunner.class)
public class VciLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bluetoothOnAndLocationGranted() {
        // BasicVciStub.install needs Bluetooth on, since only then does the adapter have an LE
        // scanner.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The protocols stay connected between tests of one JVM: a test leaves its link closed. */
    private static void disconnect() throws Exception {
        // disConnect runs on its own thread so this one can keep pumping the main looper
        // meanwhile; should it wait on posts to that looper, calling it here would never return.
        Thread t = new Thread(() -> DiagFactory.get().disConnect());
        t.start();
        pump(() -> !t.isAlive());
        AppRun.settle(100);
    }

    /** Runs the main looper with its clock, so that delayed posts come, until the condition holds. */
    private static void pump(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit of 20 s, separate from the looper clock, which advances faster.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper clock 50 ms but takes only about 10 ms of real time, so
            // a post delayed by 5 s comes after about 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The sleep lets background threads, such as the one in disconnect, make progress
            // between rounds.
            Thread.sleep(10);
        }
    }

    /** Signs in for the VCI to identify the vehicle, with the stored VCI type or after clicking the radio given. */
    private void signIn(int diagType, int radio) throws Exception {
        Activity login = AppRun.loginScreen(diagType);
        // With 0 no radio is clicked and the type passed to loginScreen stands.
        if (radio != 0) {
            AppRun.press(login, radio);
        }
        AppRun.signIn(login, "tester", "secret1", false);
    }

    @Test
    public void basicVciLoginScansConnectsAndStopsAtFirmwareCheck() throws Exception {
        BasicVciStub.install();
        signIn(1, 0);
        // The connection toast comes before the dialog, so it is checked once the dialog is there.
        pump(() -> AppRun.dialog().contains("Invalid VCI"));
        assertEquals("VCI connected", AppRun.toast());
        // The firmware query went out as a frame without a command byte, which no VCI can answer.
        assertTrue(ShadowLog.getLogsForTag("BasicVciStub").stream()
                .anyMatch(l -> l.msg.contains("frame without a command byte")));
        disconnect();
    }

    @Test
    public void advancedVciLoginDiscoversIcanDeviceAndConnectsRfcomm() throws Exception {
        // Clicking the advanced radio stores type 2; getPrefInt's default of 1 below makes the
        // check fail if nothing was stored.
        signIn(1, R.id.advancedRadioButton);
        assertEquals(2, PreferenceUtils.getPrefInt(app, "DIAG_TYPE", 1));
        // The found broadcast is only sent once discovery is running, so the app is there to
        // receive it.
        pump(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The system announces a device that discovery found.
        BluetoothDevice ican = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(ican).setName("ICAN1234");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, ican));
        pump(() -> AppRun.dialog().contains("Invalid VCI"));
        assertEquals("VCI connected", AppRun.toast());
        assertTrue(ican.createRfcommSocketToServiceRecord(UUID.randomUUID()).isConnected());
        // Discovery is over once the link is made.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        disconnect();
    }

    /** The frame exchange with the stand-in VCI: a command is answered, a frame without a command byte is not. */
    @Test
    public void commandFramesAreAnsweredAndEmptyFramesAreNot() throws Exception {
        BasicVciStub.install();
        // Here the wrapper is driven directly, without the login screen.
        IVciCommWrapper wrapper = VciCommWrapper.getInstance();
        wrapper.init(app);
        List<String> events = new CopyOnWriteArrayList<>();
        wrapper.connect(new ConnectListener() {
            public void onScanStarted(boolean success) { }
            public void onScanTimeOut() { events.add("timeout"); }
            public void onStartConnect() { }
            public void connectSuccess() { events.add("connected"); }
            public void onConnected() { }
            public void connectFail(int errorCode) { events.add("fail"); }
            public void onDisConnected(int errorCode) { }
        });
        // Only one event is expected; a timeout or failure would show in the list instead.
        pump(() -> !events.isEmpty());
        assertEquals("[connected]", events.toString());
        List<String> answers = new CopyOnWriteArrayList<>();
        VciCommListener listener = new VciCommListener() {
            public void recData(byte[] dataBytes) { answers.add(HexString.bytesToHex(dataBytes)); }
            public void fail(int code) { }
        };
        wrapper.writeData("07", listener);
        pump(() -> !answers.isEmpty());
        // 0x07 + 0x80 gives 87, with status 00; the listener gets the answer payload, without the
        // length bytes and checksum of the frame.
        assertEquals("[8700]", answers.toString());
        answers.clear();
        wrapper.writeData("", listener);
        // An empty command leaves no answer to wait for, so the test waits for the write to be
        // done and then 300 ms more before checking that nothing came.
        pump(wrapper::isWriteSuccess);
        AppRun.settle(300);
        assertTrue(answers.isEmpty());
        wrapper.disConnect();
    }
}
