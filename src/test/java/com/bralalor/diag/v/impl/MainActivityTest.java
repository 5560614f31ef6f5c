/*
 * Tests the main screen reached after sign-in: its tabs, its end drawer and what the drawer items
 * open, from language and theme to manual, update check, about, feedback and logout.
 * SaleDiagStubServer.shared() is the server side each test sets up, with published versions, files
 * and accounts, and it collects the feedback and version reports the app sends. signInAgain logs
 * out through the drawer and signs in again, which makes the app reread server changes made after
 * the first sign-in. Storage is granted before each test because the manual and update tests write
 * files.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.v.dialog.impl.AboutDialogFragment;
import com.bralalor.diag.v.dialog.impl.AlertDialogWithForkFragment;
import com.bralalor.diag.v.dialog.impl.FeedbackDialogFragment;
import com.google.gson.JsonObject;
import com.hh.diagapi.stub.SaleDiagStubServer;
import com.king.app.updater.service.DownloadService;
import com.velrezo.baselib.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The main screen, its drawer and what the drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        AppRun.grantStorage();
    }

    /** Logs out through the drawer and signs in again as tester, back on the main screen. */
    private static Activity signInAgain(Activity main) throws Exception {
        // space8 is the drawer's logout item.
        main.findViewById(R.id.space8).performClick();
        Activity login = AppRun.next(main);
        // Logging out must finish the main screen as it opens login.
        assertTrue(login instanceof LoginActivity && main.isFinishing());
        AppRun.signIn(login, "tester", "secret1", true);
        return AppRun.next(login);
    }

    @Test
    public void tabsAndDrawerSwitchPages() throws Exception {
        Activity main = AppRun.signIn(100, true);
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        ViewGroup tabs = main.findViewById(R.id.tabFlow);
        // The four tabs follow the pager order, so index 1 is vehicle selection.
        assertEquals("VIN input\nVehicle selection\nController selection\nOBD function selection\n", AppRun.text(tabs));
        tabs.getChildAt(1).performClick();
        AppRun.settle(100);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());

        // The toolbar's "More" item opens the drawer.
        assertTrue(AppRun.click(main.findViewById(R.id.toolbar), "More"));
        AppRun.settle(100);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // 30 frames of 20 ms, 600 ms in all, let the slide end; computeScroll moves the drawer one
        // step per frame.
        for (int i = 0; i < 30; i++) {
            // Frames of the drawer's slide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // The space1 item switches the pager back to page 0 and selects its tab.
        main.findViewById(R.id.space1).performClick();
        AppRun.settle(100);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void languageSwitchRestartsMainInChosenLanguage() throws Exception {
        Activity main = AppRun.signIn(100, true);
        assertEquals("English", ((TextView) main.findViewById(R.id.curLanguageText)).getText().toString());
        main.findViewById(R.id.space3).performClick();
        Activity pick = AppRun.next(main);
        assertEquals(View.VISIBLE, pick.findViewById(R.id.enCheckImgView).getVisibility());
        assertEquals(View.GONE, pick.findViewById(R.id.cnCheckImgView).getVisibility());
        // The language in use restarts nothing.
        pick.findViewById(R.id.space2).performClick();
        // Nothing started, so the current language left the picker as it was.
        assertNull(shadowOf(pick).getNextStartedActivity());

        // space1 in the picker chooses Chinese.
        pick.findViewById(R.id.space1).performClick();
        assertEquals("zh", PreferenceUtils.getPrefString(app, "LANGUAGE", ""));
        assertTrue(pick.isFinishing());
        Intent restart = shadowOf(pick).peekNextStartedActivity();
        // CLEAR_TASK makes the restarted main screen replace the whole old task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity chinese = AppRun.next(pick);
        assertTrue(chinese instanceof MainActivity);
        assertEquals("VIN输入\n车型选择\n控制器选择\nOBD功能选择\n", AppRun.text(chinese.findViewById(R.id.tabFlow)));
        assertEquals("中文", ((TextView) chinese.findViewById(R.id.curLanguageText)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void themeRadiosStoreModeAndRecreateMain() throws Exception {
        Activity main = AppRun.signIn(100, true);
        // On a device only the main screen is still alive here; screens of earlier tests in this JVM
        // stay registered with AppCompat, which would recreate them too.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<WeakReference<AppCompatDelegate>>) delegates.get(null)).removeIf(d -> d.get() != ((AppCompatActivity) main).getDelegate());
        List<Activity> created = new ArrayList<>();
        // Records every activity created from here on, so the recreated screen can be picked out.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        AppRun.press(main, R.id.themeNightRadioBtn);
        assertEquals("dark", PreferenceUtils.getPrefString(app, "key_theme_mode", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Pressing the radio destroys the old main screen right away.
        assertTrue(main.isDestroyed());
        // AppCompat recreates the screen in night mode.
        assertEquals(1, created.size());
        Activity dark = created.get(0);
        assertTrue(((RadioButton) dark.findViewById(R.id.themeNightRadioBtn)).isChecked());
        // Masking uiMode to its night bits isolates the mode the recreated screen runs in.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, dark.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        AppRun.press(dark, R.id.themeLightRadioBtn);
        assertEquals("light", PreferenceUtils.getPrefString(app, "key_theme_mode", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void userManualOpensTheManualOfTheAccountAndLanguage() throws Exception {
        Activity main = AppRun.signIn(100, true);
        assertEquals("User_Manual_EN.pdf", openManual(main));

        // With USorNULL set in the account's login data, the next sign-in selects the US manual.
        SaleDiagStubServer.shared().account("tester").login.put("USorNULL", "true");
        main = signInAgain(main);
        assertEquals("US-User_Manual_EN.pdf", openManual(main));
    }

    /** Opens the manual from the drawer and returns the asset that the PDF view reads. */
    private String openManual(Activity main) throws Exception {
        File cache = app.getCacheDir();
        // Emptying the cache first means the only file there after opening is the manual's copy.
        for (File f : cache.listFiles()) {
            f.delete();
        }
        main.findViewById(R.id.space4).performClick();
        Activity reader = AppRun.next(main);
        assertTrue(reader instanceof PdfReaderActivity);
        // The PDF view copies the asset to its cache before pdfium (a native renderer) opens it.
        AppRun.waitFor(() -> cache.list().length > 0);
        // The cached copy is named after the asset with "-pdfview.pdf" appended, so stripping that
        // suffix gives the asset's name.
        String name = cache.list()[0].replace("-pdfview.pdf", "");
        // The copy must match the asset in src/main/assets byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets", name).toPath()), Files.readAllBytes(new File(cache, cache.list()[0]).toPath()));
        return name;
    }

    @Test
    public void newVersionAtStartIsDownloadedAndInstalled() throws Exception {
        Activity main = AppRun.signIn(100, true);
        SaleDiagStubServer api = SaleDiagStubServer.shared();
        // The notes are split on ";", and each part becomes one line of the dialog.
        api.publishVersion("1.2.34", "Faster scan;Fixes");
        // The bytes repeat i*7 truncated to a byte, so a truncated or reordered download fails the
        // compare; for example i = 37 gives 259, stored as 3.
        byte[] apk = new byte[100000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        api.putFile("phone/1.2.34.apk", apk);
        // The system binds the library's download service.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Robolectric binds no service by itself, so the library's download service is registered
        // for its component name.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(new Intent()));

        // The version check runs at sign-in, so the user signs in again after the version is
        // published.
        main = signInAgain(main);
        Fragment update = AppRun.fragment(main, AlertDialogWithForkFragment.class);
        assertEquals("New version available:\nFaster scan\nFixes\nDownload in browser\nUpgrade\n", AppRun.text(update.getView()));
        update.getView().findViewById(R.id.confirmBtn).performClick();

        // The download is saved in the app's external files under "apk", named after the version.
        File file = new File(app.getExternalFilesDir("apk"), "1.2.34.apk");
        // An effectively final copy, so the lambda can use it.
        Activity m = main;
        // The install intent is queued only after the download has finished, so waiting for it
        // also waits for the file.
        AppRun.waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateCheckFromDrawerOffersBrowserOrSaysLatest() throws Exception {
        Activity main = AppRun.signIn(100, true);
        main.findViewById(R.id.space5).performClick();
        AppRun.waitFor(() -> AppRun.dialog().contains("You have the latest version"));

        SaleDiagStubServer api = SaleDiagStubServer.shared();
        api.publishVersion("1.2.34", "");
        // With two releases published, the check offers only the later one.
        api.publishVersion("1.2.35_Patch1", "");
        main.findViewById(R.id.space5).performClick();
        Fragment update = AppRun.fragment(main, AlertDialogWithForkFragment.class);
        assertTrue(AppRun.text(update.getView()).startsWith("A new version is available"));
        // Cancel is the browser choice here and starts a view intent for the APK's URL.
        update.getView().findViewById(R.id.cancelBtn).performClick();
        // Only the last release counts, and a patch is served as the phone patch.
        assertEquals(api.url() + "files/phone/1.2.35_PhonePatch1.apk", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsVersionAndItsNotice() throws Exception {
        Activity main = AppRun.signIn(100, true);
        // This notice uses a full-width semicolon, and the dialog still splits it into two lines.
        SaleDiagStubServer.shared().publishVersion("1.2.33", "First release；Scan all ECUs");
        main.findViewById(R.id.space7).performClick();
        Fragment about = AppRun.fragment(main, AboutDialogFragment.class);
        AppRun.waitFor(() -> AppRun.text(about.getView()).contains("Scan all ECUs"));
        assertEquals("Software version 1.2.33\nFirst release\nScan all ECUs\nOK\n", AppRun.text(about.getView()));
        about.getView().findViewById(R.id.confirmBtn).performClick();
        AppRun.settle(100);
        // OK removes the about dialog.
        assertFalse(about.isAdded());
    }

    @Test
    public void feedbackIsSentWithTheUserName() throws Exception {
        Activity main = AppRun.signIn(100, true);
        // space6 opens the feedback dialog.
        main.findViewById(R.id.space6).performClick();
        Fragment feedback = AppRun.fragment(main, FeedbackDialogFragment.class);
        feedback.getView().findViewById(R.id.confirmBtn).performClick();
        assertEquals("Please enter your feedback", AppRun.toast());
        // Empty text keeps the dialog open after the toast.
        assertTrue(feedback.isAdded());

        ((EditText) feedback.getView().findViewById(R.id.inputEditText)).setText("Scan is slow");
        feedback.getView().findViewById(R.id.confirmBtn).performClick();
        AppRun.waitFor(() -> AppRun.dialog().contains("Feedback sent"));
        SaleDiagStubServer.Feedback sent = SaleDiagStubServer.shared().feedback().get(0);
        // The sent feedback carries the user name in both its username and userName fields.
        assertEquals("tester tester Scan is slow", sent.username + " " + sent.userName + " " + sent.msg);
    }

    @Test
    public void mainScreenReportsTheAppVersion() throws Exception {
        AppRun.signIn(100, true);
        SaleDiagStubServer api = SaleDiagStubServer.shared();
        // The app sends its version report asynchronously after reaching the main screen, so the
        // test polls for it.
        AppRun.waitFor(() -> !api.userVersions().isEmpty());
        JsonObject v = api.userVersions().get(0);
        assertEquals("{\"username\":\"tester\",\"versionnumber\":\"1.2.33\",\"type\":\"3\"}", v.toString());
    }
}
