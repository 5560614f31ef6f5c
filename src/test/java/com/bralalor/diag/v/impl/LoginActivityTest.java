package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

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

/** Jobs 3, 4 and 5 and the language radios of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static IDiagTesterAppP app() {
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    /** Types the account and password and taps sign in with the "select by hand" switch on. */
    static void signIn(Activity login, String user, String pwd) throws Exception {
        ((EditText) login.findViewById(R.id.userNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText(pwd);
        ((CompoundButton) login.findViewById(R.id.agreementRadioBtn)).setChecked(true);
        login.findViewById(R.id.signInBtn).performClick();
    }

    static void waitForToast(String text) throws Exception {
        AppRun.waitFor(() -> text.equals(AppRun.toast()));
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswordThenOpensMain() throws Exception {
        AppRun.hosts().addAccount("tester", "secret1", "tester@mail.example");
        Activity login = relaunch();
        signIn(login, "", "");
        assertEquals(login.getString(R.string.plz_input_account), AppRun.toast());
        signIn(login, "tester", "");
        assertEquals(login.getString(R.string.plz_input_pwd), AppRun.toast());
        signIn(login, "tester", "wrong");
        waitForToast("Wrong user name or password");
        assertNull(shadowOf(login).peekNextStartedActivity());

        signIn(login, "tester", "secret1");
        assertTrue(AppRun.next(login) instanceof MainActivity);
        assertEquals("tester", app().getAccount().getUserName());
    }

    @Test
    public void offlineSignInTakesRememberedAccountOrRecentRegistration() throws Exception {
        SaleDiagStubServer api = AppRun.hosts();
        api.addAccount("tester", "secret1", "tester@mail.example");
        Activity login = relaunch();
        ((CompoundButton) login.findViewById(R.id.rememberPwdCheckBox)).setChecked(true);
        signIn(login, "tester", "secret1");
        AppRun.next(login);

        api.offline = true;
        login = relaunch();
        assertEquals("secret1", ((EditText) login.findViewById(R.id.pwdEditText)).getText().toString());
        ((CompoundButton) login.findViewById(R.id.agreementRadioBtn)).setChecked(true);
        login.findViewById(R.id.signInBtn).performClick();
        assertTrue(AppRun.next(login) instanceof MainActivity);

        List<RegistUser> registers = new ArrayList<>();
        registers.add(registered("fresh", -4));
        registers.add(registered("old", -6));
        PreferenceUtils.setObject(login, "REGISTERS", registers);
        login = relaunch();
        signIn(login, "old", "pwd");
        waitForToast(login.getString(R.string.confir_network));
        assertNull(shadowOf(login).peekNextStartedActivity());
        signIn(login, "fresh", "pwd");
        assertTrue(AppRun.next(login) instanceof MainActivity);
        assertEquals("fresh", app().getAccount().getUserName());
    }

    private static RegistUser registered(String name, int days) {
        RegistUser user = new RegistUser();
        user.setUser_name(name);
        user.setUser_password("pwd");
        user.setRegistTime(DateUtils.formatDate(DateUtils.addDays(new Date(), days), "yyyy-MM-dd HH:mm:ss"));
        return user;
    }

    @Test
    public void vciIdentifiesVehicleAfterSignInAndKeepsAccount() throws Exception {
        Activity ecuList = AppRun.signIn(100, false);
        assertTrue(ecuList instanceof EcuListActivity);
        assertEquals("LCEF8T1A5R0001234", app().getCurrentVehicle().getVin());
        assertEquals("tester", app().getAccount().getUserName());
    }

    @Test
    public void vciRadiosChooseDiagType() throws Exception {
        AppRun.hosts();
        Activity login = relaunch();
        press(login, R.id.advancedRadioButton);
        assertEquals(2, PreferenceUtils.getPrefInt(login, "DIAG_TYPE", 0));
        assertTrue(DiagFactory.get() instanceof ICANVciDiag);
        assertTrue(AppRun.dialog().contains(login.getString(R.string.vci_advanced_mode)));
        login = relaunch();
        assertTrue(((CompoundButton) login.findViewById(R.id.advancedRadioButton)).isChecked());
        press(login, R.id.basicRadioButton);
        assertEquals(1, PreferenceUtils.getPrefInt(login, "DIAG_TYPE", 0));
        assertTrue(DiagFactory.get() instanceof SdVciDiag);
    }

    @Test
    public void languageRadiosRestartLoginInChosenLanguage() throws Exception {
        AppRun.hosts();
        Activity login = relaunch();
        press(login, R.id.cnText);
        assertEquals("zh", PreferenceUtils.getPrefString(login, "LANGUAGE", ""));
        Activity zh = AppRun.next(login);
        assertTrue(login.isFinishing());
        assertTrue(AppRun.text(zh).contains("登录"));
        press(zh, R.id.enText);
        assertEquals("en", PreferenceUtils.getPrefString(login, "LANGUAGE", ""));
        assertTrue(AppRun.text(AppRun.next(zh)).contains("Sign in"));
    }

    /** Starts the app again from its launcher, leaving what the last run started behind. */
    private static Activity relaunch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return AppRun.next(AppRun.launch());
    }

    /** Taps a radio button as a finger does (the listeners act only on a pressed button). */
    private static void press(Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        AppRun.settle(100);
    }

    /** Clicks the text view that shows the string, as a user taps it. */
    static void click(Activity a, int stringId) {
        find(a.getWindow().getDecorView(), a.getString(stringId)).performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
