/*
 * Robolectric tests drive the ECU programming page the way a user would: open it from the ECU
 * function screen, press start, answer the notice dialog, then read the result text once the
 * button returns to its start label. For a full flash the test first stores a zipped S19 file on
 * the stub server and binds the downloader's service by hand, so the download can actually run.
 * Other cases cover a cancelled notice, a server with no program file, and an ECU with no flash
 * procedure. Helpers share the page's button, result text and child dialog lookup.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.hh.diagapi.stub.SaleDiagStubServer;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.velrezo.baselib.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** ECU flash from the ECU function page's "ECU programming" page (drawer item or tab). */
@RunWith(RobolectricTestRunner.class)
public class EcuProgramVTest {

    @Test
    public void flashConfirmsDownloadsTheProgramFileAndProgramsTheEcu() throws Exception {
        EcuProgramV page = openProgramPage();
        // The flash driver of the file that the VCU's procedure asks the server for: 32 bytes at 0x1000.
        SaleDiagStubServer.shared().putProgramFile("CAN-VCU", "VCU.zip", zip("VCU_dirver.s19",
                "S00600004844521B\nS1131000000102030405060708090A0B0C0D0E0F64\n"
                        + "S1131010101112131415161718191A1B1C1D1E1F54\nS9030000FC\n"));
        // The binding has to be in place before run(), since the download only starts after the
        // notice is confirmed.
        bindDownloadService();
        // Confirming lets the page fetch the zip, read its flash driver and finish with this text.
        assertEquals("Execution successful", run(page, true));
    }

    @Test
    public void flashStopsWhenTheUserCancelsOrTheServerHasNoProgramFile() throws Exception {
        EcuProgramV page = openProgramPage();
        // Cancelling the notice ends the flash without any request to the server.
        assertEquals("Routine canceled", run(page, false));
        // Confirmed this time, but nothing was stored on the server for this ECU, so the page
        // reports the missing file.
        assertEquals("Program version info not found", run(page, true));
        // Both runs have finished, so no dialog with a view remains among the page's child
        // fragments.
        assertNull(dialog(page));
    }

    @Test
    public void anEcuWithoutAFlashProcedureGetsNoSteps() throws Exception {
        // Index 1 opens an ECU whose page, as the check below shows, lists no "Program ECU" step,
        // unlike index 0 in openProgramPage.
        Activity fn = EcuFunctionActivityTest.openEcu(1);
        fn.findViewById(R.id.spaceView9).performClick();
        // A fixed wait is used here because there is no step text to wait for.
        AppRun.settle(500);
        EcuProgramV page = (EcuProgramV) EcuListActivityTest.page(fn, EcuProgramV.class);
        assertFalse(AppRun.text(fn).contains("Program ECU"));
        page.getView().findViewById(R.id.startProgramBtn).performClick();
        TextView result = page.getView().findViewById(R.id.routineResultText);
        // Pressing start on this ECU ends with this message instead of the notice dialog.
        AppRun.waitFor(() -> result.getText().toString().equals("No programming flow file"));
    }

    private static EcuProgramV openProgramPage() throws Exception {
        // The server's program-file request carries the signed-in user, which LoginActivity keeps
        // when "remember password" is ticked.
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "REMEMBER_PWD", true);
        // Index 0 opens the ECU whose programming page lists a flash step.
        Activity fn = EcuFunctionActivityTest.openEcu(0);
        fn.findViewById(R.id.spaceView9).performClick();
        // Waiting for the step to appear makes sure the page has loaded its procedure before start
        // is pressed.
        AppRun.waitFor(() -> AppRun.text(fn).contains("Program ECU"));
        return (EcuProgramV) EcuListActivityTest.page(fn, EcuProgramV.class);
    }

    /** Starts the flash, answers its notice and returns the result it shows. */
    private static String run(EcuProgramV page, boolean confirm) throws Exception {
        Button start = page.getView().findViewById(R.id.startProgramBtn);
        TextView result = page.getView().findViewById(R.id.routineResultText);
        start.performClick();
        // The label flips as soon as the flash begins, before the notice shows.
        assertEquals("Stop programming", start.getText().toString());
        AppRun.waitFor(() -> dialog(page) != null);
        assertTrue(AppRun.text(dialog(page).getView()).contains("Keep the ignition on"));
        // The confirm flag chooses which of the notice's two buttons is pressed.
        dialog(page).getView().findViewById(confirm ? R.id.confirmBtn : R.id.cancelBtn).performClick();
        // FileDownloader hands its events to the main thread 10 ms apart: let the clock run.
        AppRun.waitFor(() -> {
            // Each pass moves the main looper's clock on by 10 ms so the queued download events
            // get delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return start.getText().toString().equals("Start programming");
        });
        // Read only after the label reverts, which marks the end of the flash.
        return result.getText().toString();
    }

    /** Binds FileDownloader's service as Android does; Robolectric binds none by itself. */
    private static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                .create().get().onBind(intent);
        // Registers the binder for this intent, so the application's later bindService call for it
        // receives this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /**
     * Only a DialogFragment that still has a view counts as showing; a dismissed one is skipped,
     * and null means no notice is up.
     */
    private static DialogFragment dialog(Fragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            // US-ASCII, as S-records are plain hexadecimal text.
            zip.write(text.getBytes(StandardCharsets.US_ASCII));
        }
        // Taken after the try block, whose close writes the zip's trailing directory; bytes read
        // earlier would be an incomplete archive.
        return out.toByteArray();
    }
}
