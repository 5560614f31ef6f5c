/*
 * Robolectric tests for resetting a password from the login screen against a stub account. The
 * first test works through an empty form, an account and mail that don't match, a confirm entry
 * that differs, and then a good reset, and finally signs in with the old and the new password. The
 * second test submits a valid reset and destroys the screen before the account check answers, then
 * checks that no fragment was added afterwards.
 */
package com.bralalor.diag.v.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bralalor.diag.AppRun;
import com.bralalor.diag.R;
import com.bralalor.diag.v.dialog.impl.ModifyPwdDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The password is reset from the login screen and login then takes the new one. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

    @Test
    public void resetPasswordChangesWhatLoginAccepts() throws Exception {
        // The mail given here is what the reset screen must match together with the account name.
        AppRun.hosts().addAccount("tester", "secret1", "tester@mail.example");
        Activity login = AppRun.next(AppRun.launch());
        AppRun.click(login, R.string.retrieve_pwd);
        FragmentActivity find = (FragmentActivity) AppRun.next(login);
        // With both fields empty, confirm only shows the account prompt.
        find.findViewById(R.id.confirmBtn).performClick();
        assertEquals(find.getString(R.string.plz_input_account), AppRun.toast());
        RegisterActivityTest.type(find, R.id.userNameEditText, "tester");
        RegisterActivityTest.type(find, R.id.mailEditText, "other@mail.example");
        find.findViewById(R.id.confirmBtn).performClick();
        // A known account with a different mail is answered with a dialog, not a toast.
        AppRun.waitFor(() -> AppRun.dialog().contains("Account and mail do not match"));

        RegisterActivityTest.type(find, R.id.mailEditText, "tester@mail.example");
        find.findViewById(R.id.confirmBtn).performClick();
        // A matching account and mail opens the new-password dialog.
        Fragment modify = AppRun.fragment(find, ModifyPwdDialogFragment.class);
        ((EditText) modify.getView().findViewById(R.id.newPwdInputText)).setText("newpass");
        ((EditText) modify.getView().findViewById(R.id.confirmPwdInputText)).setText("newpas");
        modify.getView().findViewById(R.id.confirmBtn).performClick();
        // "newpass" and "newpas" differ in the last character, so the dialog refuses them with
        // this toast.
        assertEquals(find.getString(R.string.newpwd_confirmpwd_inconsistent), AppRun.toast());
        ((EditText) modify.getView().findViewById(R.id.confirmPwdInputText)).setText("newpass");
        modify.getView().findViewById(R.id.confirmBtn).performClick();
        // After a valid entry the confirm button is disabled at once, before the reset screen
        // finishes.
        assertFalse(modify.getView().findViewById(R.id.confirmBtn).isEnabled());
        AppRun.waitFor(find::isFinishing);
        // The success toast is checked only once the reset screen is finishing.
        assertEquals(find.getString(R.string.modify_pwd_success), AppRun.toast());

        // The old password is refused after the reset.
        AppRun.signIn(login, "tester", "secret1", true);
        LoginActivityTest.waitForToast("Wrong user name or password");
        // The new password signs in and leads to the main screen.
        AppRun.signIn(login, "tester", "newpass", true);
        assertTrue(AppRun.next(login) instanceof MainActivity);
    }

    @Test
    public void leavingBeforeTheAccountCheckAnswersShowsNothing() throws Exception {
        AppRun.hosts().addAccount("tester", "secret1", "tester@mail.example");
        // The reset screen is built on its own here, without going through login.
        ActivityController<FindPwdActivity> find = Robolectric.buildActivity(FindPwdActivity.class).setup();
        RegisterActivityTest.type(find.get(), R.id.userNameEditText, "tester");
        RegisterActivityTest.type(find.get(), R.id.mailEditText, "tester@mail.example");
        find.get().findViewById(R.id.confirmBtn).performClick();
        find.get().onBack();
        // The screen is destroyed while the account check may still be pending.
        find.pause().stop().destroy();
        // This gives the pending check time to answer after the screen is gone.
        AppRun.settle(1000);
        // No fragment means the new-password dialog was never added to the destroyed screen.
        assertTrue(find.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
