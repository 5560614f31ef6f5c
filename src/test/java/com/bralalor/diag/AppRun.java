package com.bralalor.diag;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bralalor.diag.constant.EmailConfig;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.stub.SaleDiagStubServer;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.sdvci.comm.impl.TestDiag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user starts it under Robolectric: the manifest's launcher activity with the real
 * BralalorApp, the stand-in API server and a local SMTP server; reads what the screens show.
 */
public final class AppRun {

    /** Mails the local SMTP server received, as raw text. */
    public static final List<String> MAILS = new CopyOnWriteArrayList<>();
    /**
     * Built and started once, then reused by every later hosts call.
     */
    private static SMTPServer smtp;

    static {
        // On the device Retrofit hands its callbacks to the main thread; it chooses that from the VM name.
        okhttp3.internal.platform.Platform.get();
        // OkHttp's platform was already fixed just above while the VM name was still real; the
        // name is saved here to be put back later.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            // Restored in finally, so the real VM name returns even if creating the builder
            // throws.
            System.setProperty("java.vm.name", vm);
        }
    }

    private AppRun() {
    }

    /** Points the app at the stand-in API server and the local SMTP server, both emptied. */
    public static SaleDiagStubServer hosts() throws Exception {
        SaleDiagStubServer api = SaleDiagStubServer.shared();
        api.reset();
        ApiService.CURRENT_SALE_DIAG_URL = api.url();
        if (smtp == null) {
            // Port 0 lets the system pick a free port. Each received message is stored as "To: "
            // plus the recipient, a newline, and the body decoded as UTF-8.
            smtp = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress())
                    .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, pwd, ctx) -> {
                        // Only the sender account from EmailConfig may log in. Any other user or
                        // password throws LoginFailedException, so mail sent with wrong settings
                        // never reaches MAILS.
                        if (!user.equals(EmailConfig.fromAddress) || !pwd.equals(EmailConfig.password)) {
                            throw new LoginFailedException();
                        }
                    }))
                    .messageHandler((ctx, from, to, data) -> MAILS.add("To: " + to + "\n" + new String(data, StandardCharsets.UTF_8)))
                    .build();
            smtp.start();
        }
        // Cleared on every call, even when the server was already running, so a test sees only its
        // own mails.
        MAILS.clear();
        EmailConfig.mailServerHost = InetAddress.getLoopbackAddress().getHostAddress();
        // Set only after the server has started, because the allocated port is known only then.
        EmailConfig.mailServerPort = String.valueOf(smtp.getPortAllocated());
        return api;
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * Starts the app with the simulated device (DIAG_TYPE 100, res/xml/uds_test.xml) or the VCI type
     * given, registers the account on the API server and signs in on the login screen. With
     * {@code byHand} the vehicle is chosen by hand (MainActivity); else the VCI identifies it
     * (EcuListActivity). Returns the screen that follows.
     */
    public static Activity signIn(int diagType, boolean byHand) throws Exception {
        Activity login = loginScreen(diagType);
        signIn(login, "tester", "secret1", byHand);
        return next(login);
    }

    /** Registers the account tester on the API server, sets the VCI type and starts the app up to its login screen. */
    public static Activity loginScreen(int diagType) throws Exception {
        hosts().addAccount("tester", "secret1", "tester@mail.example");
        // Stored before launch so the app reads this VCI type when it starts.
        PreferenceUtils.setPrefInt(RuntimeEnvironment.getApplication(), "DIAG_TYPE", diagType);
        // The launcher activity moves on by itself to the login screen, which next waits for and
        // then starts.
        return next(launch());
    }

    /** Types the user name and password on the login screen and taps sign in, the "select by hand" switch set to {@code byHand}. */
    public static void signIn(Activity login, String userName, String password, boolean byHand) {
        ((EditText) login.findViewById(R.id.userNameEditText)).setText(userName);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText(password);
        ((CompoundButton) login.findViewById(R.id.agreementRadioBtn)).setChecked(byHand);
        // Tapped last, so both fields and the switch already hold their values when the sign-in
        // handler reads them.
        login.findViewById(R.id.signInBtn).performClick();
    }

    /** The user allows the storage permission that MainActivity asks for. */
    public static void grantStorage() {
        // Granted on the shadow application, so later permission checks see it as allowed without
        // a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs in with the simulated device, the vehicle chosen by hand; returns the main screen on tab {@code index}. */
    public static Activity mainTab(int index) throws Exception {
        grantStorage();
        // 100 picks the simulated device and true the vehicle by hand, so the screen returned is
        // MainActivity.
        Activity main = signIn(100, true);
        ((ViewGroup) main.findViewById(R.id.tabFlow)).getChildAt(index).performClick();
        settle(100);
        return main;
    }

    /**
     * Uses setup to take the activity named by the explicit intent through create, start and
     * resume and make it visible. The intent must name its component, or getComponent gives null.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity that {@code from} starts and brings it up. */
    public static Activity next(Activity from) throws Exception {
        // peek leaves the intent queued; get below removes it, so a later next call waits for a
        // newer activity.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main looper and lets background work go on until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds of wall time with an AssertionError, which fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the main-thread tasks queued so far, such as Retrofit callbacks, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Lets the looper and background work run for a while. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs the tasks posted during the final sleep; with millis 0 it is the only
        // one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a radio button as a finger does (the listeners act only on a pressed button). */
    public static void press(Activity activity, int id) throws InterruptedException {
        View v = activity.findViewById(id);
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        settle(100);
    }

    /** Clicks the view of {@code root} that shows {@code text}; false when none shows it. */
    public static boolean click(View root, String text) {
        // Matches the whole text exactly and case-sensitively. Buttons match too, because they are
        // TextViews, and hidden views are searched as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // performClick is false when the view has no click listener; the search then goes on
            // to later views.
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the view of the activity that shows the string {@code stringId}, as a user taps it. */
    public static boolean click(Activity activity, int stringId) {
        // The string is resolved through the activity and searched from its decor view. A dialog
        // has its own window, so its views are not found here.
        return click(activity.getWindow().getDecorView(), activity.getString(stringId));
    }

    /** Waits for the fragment that the activity shows under the class's name (as dialog fragments are tagged) and returns it. */
    public static Fragment fragment(Activity activity, Class<?> cls) throws InterruptedException {
        // The activity must be a FragmentActivity, or the cast throws; the wait is limited by
        // waitFor's 20 seconds.
        waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(cls.getName()) != null);
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    /** The field of TestDiag (reqResMap) that holds the simulated device's answers by request, made accessible. */
    public static Field simulatedDeviceTableField() throws NoSuchFieldException {
        // Looked up by name, so renaming reqResMap in TestDiag makes this throw
        // NoSuchFieldException.
        Field table = TestDiag.class.getDeclaredField("reqResMap");
        table.setAccessible(true);
        return table;
    }

    /** The visible texts of a view tree, one per line. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so no blank lines appear; text typed into an EditText is
        // included.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Text of the dialog shown last, or "" when none is showing. */
    public static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; isShowing makes that case return "" as well.
        return d != null && d.isShowing() ? text(d.getWindow().getDecorView()) : "";
    }

    /** Text of the toast shown last. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
