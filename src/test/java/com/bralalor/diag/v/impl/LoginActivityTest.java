/*
 * Covers the login screen: input checks, online and offline sign-in, the VCI mode radios and the
 * language radios. relaunch clears queued activities and starts the app from its launcher, so each
 * phase reads only what it starts itself. app() fetches the app presenter from PFactory so a test
 * can check the signed-in account and vehicle. Offline sign-in accepts the remembered password, or
 * a registration stored under "REGISTERS" when it is recent enough.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.RegistUser;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.hh.diagapi.stub.SaleDiagStubServer;
import com.velrezo.baselib.utils.DateUtils;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.comm.impl.ICANVciDiag;
import com.velrezo.sdvci.comm.impl.SdVciDiag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Sign-in, online and offline, and the language radios of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static IDiagTesterAppP app() {
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    static void waitForToast(String text) throws Exception {
        // Polls, because answers such as wrong-password come back from the server asynchronously.
        AppRun.waitFor(() -> text.equals(AppRun.toast()));
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswordThenOpensMain() throws Exception {
        AppRun.hosts().addAccount("tester", "secret1", "tester@mail.example");
        Activity login = relaunch();
        AppRun.signIn(login, "", "", true);
        // Empty fields are refused at once, with a toast, before any server call.
        assertEquals(login.getString(R.string.plz_input_account), AppRun.toast());
        AppRun.signIn(login, "tester", "", true);
        assertEquals(login.getString(R.string.plz_input_pwd), AppRun.toast());
        AppRun.signIn(login, "tester", "wrong", true);
        waitForToast("Wrong user name or password");
        // No activity queued means the wrong password kept the user on the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        AppRun.signIn(login, "tester", "secret1", true);
        assertTrue(AppRun.next(login) instanceof MainActivity);
        assertEquals("tester", app().getAccount().getUserName());
    }

    @Test
    public void offlineSignInTakesRememberedAccountOrRecentRegistration() throws Exception {
        SaleDiagStubServer api = AppRun.hosts();
        api.addAccount("tester", "secret1", "tester@mail.example");
        Activity login = relaunch();
        ((CompoundButton) login.findViewById(R.id.rememberPwdCheckBox)).setChecked(true);
        AppRun.signIn(login, "tester", "secret1", true);
        AppRun.next(login);

        // With the server offline, only credentials stored on the device can sign in.
        api.offline = true;
        login = relaunch();
        // The relaunched screen fills in the remembered password.
        assertEquals("secret1", ((EditText) login.findViewById(R.id.pwdEditText)).getText().toString());
        ((CompoundButton) login.findViewById(R.id.agreementRadioBtn)).setChecked(true);
        login.findViewById(R.id.signInBtn).performClick();
        assertTrue(AppRun.next(login) instanceof MainActivity);

        List<RegistUser> registers = new ArrayList<>();
        // A registration from 4 days ago is accepted offline and one from 6 days ago gets the
        // network toast, so the cutoff lies between the two.
        registers.add(registered("fresh", -4));
        registers.add(registered("old", -6));
        PreferenceUtils.setObject(login, "REGISTERS", registers);
        login = relaunch();
        AppRun.signIn(login, "old", "pwd", true);
        waitForToast(login.getString(R.string.confir_network));
        assertNull(shadowOf(login).peekNextStartedActivity());
        AppRun.signIn(login, "fresh", "pwd", true);
        assertTrue(AppRun.next(login) instanceof MainActivity);
        assertEquals("fresh", app().getAccount().getUserName());
    }

    private static RegistUser registered(String name, int days) {
        RegistUser user = new RegistUser();
        user.setUser_name(name);
        user.setUser_password("pwd");
        // days is negative and counts back from now; the time is stored as formatted text.
        user.setRegistTime(DateUtils.formatDate(DateUtils.addDays(new Date(), days), "yyyy-MM-dd HH:mm:ss"));
        return user;
    }

    @Test
    public void vciIdentifiesVehicleAfterSignInAndKeepsAccount() throws Exception {
        // This sign-in ends on the ECU list once the VCI has identified the vehicle.
        Activity ecuList = AppRun.signIn(100, false);
        assertTrue(ecuList instanceof EcuListActivity);
        assertEquals("LCEF8T1A5R0001234", app().getCurrentVehicle().getVin());
        assertEquals("tester", app().getAccount().getUserName());
    }

    @Test
    public void vciRadiosChooseDiagType() throws Exception {
        AppRun.hosts();
        Activity login = relaunch();
        AppRun.press(login, R.id.advancedRadioButton);
        // The advanced radio stores 2 and the basic one stores 1, and DiagFactory then hands out
        // the matching implementation.
        assertEquals(2, PreferenceUtils.getPrefInt(login, "DIAG_TYPE", 0));
        assertTrue(DiagFactory.get() instanceof ICANVciDiag);
        assertTrue(AppRun.dialog().contains(login.getString(R.string.vci_advanced_mode)));
        // A relaunch checks that the choice persists in preferences.
        login = relaunch();
        assertTrue(((CompoundButton) login.findViewById(R.id.advancedRadioButton)).isChecked());
        AppRun.press(login, R.id.basicRadioButton);
        assertEquals(1, PreferenceUtils.getPrefInt(login, "DIAG_TYPE", 0));
        assertTrue(DiagFactory.get() instanceof SdVciDiag);
    }

    @Test
    public void languageRadiosRestartLoginInChosenLanguage() throws Exception {
        AppRun.hosts();
        Activity login = relaunch();
        AppRun.press(login, R.id.cnText);
        assertEquals("zh", PreferenceUtils.getPrefString(login, "LANGUAGE", ""));
        // Choosing Chinese restarts the login: the old screen finishes and the next one shows
        // Chinese text.
        Activity zh = AppRun.next(login);
        assertTrue(login.isFinishing());
        assertTrue(AppRun.text(zh).contains("登录"));
        AppRun.press(zh, R.id.enText);
        assertEquals("en", PreferenceUtils.getPrefString(login, "LANGUAGE", ""));
        assertTrue(AppRun.text(AppRun.next(zh)).contains("Sign in"));
    }

    /** Starts the app again from its launcher, leaving what the last run started behind. */
    private static Activity relaunch() throws Exception {
        // Without clearing, AppRun.next could pick up an activity queued by an earlier phase.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return AppRun.next(AppRun.launch());
    }
}
