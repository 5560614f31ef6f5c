/*
 * Registers a new account against the stub server, picks the country through the dialog's side bar
 * and list, and takes the verification code from the captured mail. A register attempt without the
 * code must fail and keep the screen open. The second attempt finishes registration, and the test
 * then checks the stored account, the mail to the service address, the saved user list and a
 * sign-in with the new password.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.RegistUser;
import com.bralalor.diag.v.dialog.impl.CountrySelectDialogFragment;
import com.hh.diagapi.stub.SaleDiagStubServer;
import com.velrezo.baselib.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A new account registers from the login screen and then signs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void newAccountRegistersGetsMailsAndSignsIn() throws Exception {
        // The stub server handle is kept so that the account it stores can be read back after
        // registering.
        SaleDiagStubServer api = AppRun.hosts();
        Activity login = AppRun.next(AppRun.launch());
        AppRun.click(login, R.string.account_register);
        FragmentActivity reg = (FragmentActivity) AppRun.next(login);
        type(reg, R.id.userNameEditText, "newuser");
        type(reg, R.id.pwdEditText, "pass123");
        type(reg, R.id.confirmPwdEditText, "pass123");
        type(reg, R.id.vciSerialEditText, "VCI0042");
        type(reg, R.id.importersEditText, "Importer A");
        type(reg, R.id.dealersEditText, "Dealer B");
        type(reg, R.id.emailEditText, "new@mail.example");

        reg.findViewById(R.id.bt_select).performClick();
        AppRun.settle(50);
        View countries = AppRun.fragment(reg, CountrySelectDialogFragment.class).getView();
        ListView list = countries.findViewById(R.id.listV);
        View sideBar = countries.findViewById(R.id.sidebar);
        // The side bar gets explicit bounds so a touch has somewhere to land; a press at y 25 of
        // its 260-pixel height must move the list selection to position 3.
        sideBar.layout(0, 0, 20, 260);
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 25, 0));
        assertEquals(3, list.getSelectedItemPosition());
        // Clicking position 2 fills the register screen's country field with that entry.
        list.performItemClick(null, 2, 2);
        assertEquals("Brazil", ((EditText) reg.findViewById(R.id.countryEditText)).getText().toString());

        reg.findViewById(R.id.getCodeTv).performClick();
        AppRun.waitFor(() -> AppRun.MAILS.size() == 1);
        assertTrue(AppRun.MAILS.get(0).startsWith("To: new@mail.example"));
        // The four digits after the phrase are captured as group 1 and typed into the code field
        // further down.
        Matcher code = Pattern.compile("Your verification code is (\\d{4}) ").matcher(AppRun.MAILS.get(0));
        assertTrue(code.find());

        reg.findViewById(R.id.registerBtn).performClick();
        // With the code field still empty, the register request fails, shows the failure toast and
        // leaves the activity running.
        assertEquals(reg.getString(R.string.register_failed), AppRun.toast());
        assertFalse(reg.isFinishing());
        type(reg, R.id.codeEditText, code.group(1));
        reg.findViewById(R.id.registerBtn).performClick();
        AppRun.waitFor(reg::isFinishing);
        assertEquals(reg.getString(R.string.register_success), AppRun.toast());
        assertEquals("Brazil", api.account("newuser").country);
        // The stub stores the VCI serial typed above in the account's mobile field.
        assertEquals("VCI0042", api.account("newuser").mobile);
        assertTrue(AppRun.MAILS.get(1).startsWith("To: service@mail.example"));
        // The mail to the service address names the login and shows the password as six asterisks.
        assertTrue(AppRun.MAILS.get(1).matches("(?s).*Login: newuser\\s+Password: \\*{6}.*"));
        List<RegistUser> registers = PreferenceUtils.getObject(reg, "REGISTERS", null);
        assertEquals("newuser", registers.get(0).getUser_name());

        // The login activity opened at the start is used again to sign in with the new
        // credentials.
        AppRun.signIn(login, "newuser", "pass123", true);
        assertTrue(AppRun.next(login) instanceof MainActivity);
    }

    /**
     * Sets the whole text at once rather than simulating key presses.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
