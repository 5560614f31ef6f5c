/*
 * Walks the account screen end to end. It signs in with the password remembered, opens the account
 * screen from the main drawer and reads the account from SaleDiagStubServer. It then edits the
 * city and changes the password through input dialogs, checking both the screen and the server's
 * record. Finally it returns to login and signs in with the new password.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.hh.diagapi.stub.SaleDiagStubServer;
import com.velrezo.baselib.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in account from the main screen's drawer, a field edited and the password changed. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

    @Test
    public void accountRowShowsEditsAndChangesThePassword() throws Exception {
        EcuListActivityTest.fresh();
        Application app = RuntimeEnvironment.getApplication();
        AppRun.grantStorage();
        // The account screen reads the account that login keeps when the password is remembered.
        PreferenceUtils.setPrefBoolean(app, "REMEMBER_PWD", true);
        // REMEMBER_PWD must be set before this sign-in, or the account screen has no stored
        // account to read.
        Activity main = AppRun.signIn(100, true);
        SaleDiagStubServer.Account stored = SaleDiagStubServer.shared().account("tester");
        // The server's record is changed before the screen opens, so seeing Wuhan shows the city
        // comes from the server, not from the login data.
        stored.city = "Wuhan";
        // space9 is the drawer row that opens the account screen; space8, used at the end, leads
        // back to login.
        main.findViewById(R.id.space9).performClick();
        Activity account = AppRun.next(main);
        TextView city = account.findViewById(R.id.cityText);
        // The account arrives asynchronously, so the test waits for the city text instead of
        // reading it at once.
        AppRun.waitFor(() -> city.getText().toString().equals("Wuhan"));
        assertEquals("tester@mail.example", ((TextView) account.findViewById(R.id.mailBoxText)).getText().toString());

        // An empty city is refused by the input dialog; a new one reaches the server.
        account.findViewById(R.id.cityItem).performClick();
        AppRun.settle(100);
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(R.id.confirmBtn).performClick();
        // Confirming the empty field only shows a toast and leaves the dialog open, so the same
        // dialog is filled and confirmed next.
        assertEquals("Please enter the data", AppRun.toast());
        ((EditText) input.findViewById(R.id.inputEditText)).setText("Chengdu");
        input.findViewById(R.id.confirmBtn).performClick();
        AppRun.waitFor(() -> "Account info changed".equals(AppRun.toast()));
        // Both the screen's text and the server's record change, so the new city was sent, not
        // only shown.
        assertEquals("Chengdu|Chengdu", city.getText() + "|" + stored.city);

        // The password dialog asks for the old password first; the changed password is the one login takes.
        account.findViewById(R.id.modifyPwdItem).performClick();
        AppRun.settle(100);
        Dialog pwd = ShadowDialog.getLatestDialog();
        pwd.findViewById(R.id.confirmBtn).performClick();
        // With all three fields empty the dialog refuses before sending anything.
        assertEquals("Please enter the password", AppRun.toast());
        ((EditText) pwd.findViewById(R.id.oldPwdInputText)).setText("secret1");
        ((EditText) pwd.findViewById(R.id.newPwdInputText)).setText("secret2");
        ((EditText) pwd.findViewById(R.id.confirmPwdInputText)).setText("secret2");
        // Closed while the request runs, the dialog still reports the change.
        pwd.findViewById(R.id.confirmBtn).performClick();
        pwd.findViewById(R.id.cancelBtn).performClick();
        ((FragmentActivity) account).getSupportFragmentManager().executePendingTransactions();
        AppRun.waitFor(() -> "Password changed".equals(AppRun.toast()));
        assertEquals("secret2", stored.user_password);

        main.findViewById(R.id.space8).performClick();
        Activity login = AppRun.next(main);
        // The server now accepts only the new password for tester, and this sign-in leads to the
        // main screen.
        AppRun.signIn(login, "tester", "secret2", true);
        assertTrue(AppRun.next(login) instanceof MainActivity);
    }
}
