/*
 * Checks that the app writes its log under ZEEHO/SMART/logger of external storage and that files
 * already there are cleared on launch. LauncherActivity fixes the folder path when its class
 * loads, so the test first points Robolectric's storage at that folder's root; it then drops a
 * file in the folder, launches to the login screen and expects the file gone, and last opens the
 * register page and waits for that page's INFO line in the log file.
 */
package com.velrezo.diaglogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.v.impl.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app logs to disk in the folder of its VCI type, which the splash prunes once a day. */
@RunWith(RobolectricTestRunner.class)
public class DiskLogTest {

    @Test
    public void appLogsToConfiguredFolderThatSplashPrunes() throws Exception {
        // LauncherActivity fixes the folder it prunes when its class loads, and Robolectric gives
        // each test its own external storage: this test uses the storage that the folder came from.
        File folder = new File(LauncherActivity.LOGGER_FILE_PATH);
        // Three parents up from .../ZEEHO/SMART/logger is the storage root, which the next line
        // confirms.
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath().getParent().getParent().getParent());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ZEEHO/SMART/logger"), folder);
        File old = new File(folder, "old.txt");
        // mkdirs gives false when the folder already exists, hence the second check.
        assertTrue(old.getParentFile().mkdirs() || old.getParentFile().isDirectory());
        Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        // By the time the login screen is reached the old file must be gone.
        Activity login = AppRun.next(AppRun.launch());
        assertFalse(old.exists());

        AppRun.click(login, R.string.account_register);
        AppRun.next(login);
        File log = new File(folder, ".txt");
        // The line may not be written yet when the page opens, so the condition is polled until it
        // holds.
        AppRun.waitFor(() -> log.exists() && read(log).contains(",INFO,RegisterActivity,Page: RegisterActivity"));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // A read failure counts as no match, so waitFor keeps polling instead of failing on
            // the exception.
            return "";
        }
    }
}
