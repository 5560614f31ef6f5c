/*
 * Screen that checks a user's account name and email with the diagnostic server before offering a
 * password change. onCreate sets up the toolbar and the confirm button. The button handler checks
 * both fields, shows a progress dialog and sends an asynchronous checkAccount request through
 * Retrofit. The callback closes the progress dialog first. It then opens the modify-password
 * dialog when the result is "1", and otherwise shows an error dialog. progressDialog is the one
 * piece of shared state; showProgressDialog sets it and cancelProgressDialog clears it.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.mail.Email;
import com.velrezo.mail.EmailClient;
import com.velrezo.mail.EmailConfig;
import com.bralalor.diag.BralalorApp;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.v.IRegisterActivity;
import com.bralalor.diag.v.common.DiagToast;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.impl.ModifyPwdDialogFragment;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.CheckAccountParam;
import com.hh.diagapi.bean.CheckAccountResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Description: 找回密码
 */
public class FindPwdActivity extends AppCompatActivity implements IRegisterActivity, ToolbarWrapper.OnMenuItemClickListener {

    /**
     * Static, so every instance of this screen shares one logger; onResume uses it to log each
     * time the page is shown.
     */
    private static Logger logger = LogManager.getLogger(FindPwdActivity.class);
    private ToolbarWrapper toolbarWrapper;
    private EditText userNameEditText;
    private EditText mailEditText;
    private Button confirmBtn;
    /**
     * The progress dialog now on screen, or null when none is showing; because
     * cancelProgressDialog resets it to null, calling that method twice is harmless.
     */
    private SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The wrapper is built with the application context from BralalorApp, not this activity;
        // toolbar back and menu clicks come back to onBack and onMoreMenu through the listener set
        // below.
        toolbarWrapper = new ToolbarWrapper(BralalorApp.get(), toolbar);
        toolbarWrapper.setTitle(getString(R.string.retrieve_pwd));
        toolbarWrapper.setOnMenuItemClickListener(this);

        userNameEditText = findViewById(R.id.userNameEditText);
        mailEditText = findViewById(R.id.mailEditText);
        confirmBtn = findViewById(R.id.confirmBtn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account is checked before email, so with both empty only the account prompt
                // appears; isEmpty treats null and zero-length text alike, but input of only
                // spaces passes.
                if (TextUtils.isEmpty(userNameEditText.getText())) {
                    DiagToast.showError(FindPwdActivity.this, getString(R.string.plz_input_account));
                    return;
                } else if (TextUtils.isEmpty(mailEditText.getText())) {
                    DiagToast.showError(FindPwdActivity.this, getString(R.string.plz_input_email));
                    return;
                }
                // Final so the asynchronous callback can read the entered user name later, when it
                // opens the modify-password dialog.
                final CheckAccountParam checkAccountParam = new CheckAccountParam();
                checkAccountParam.setUser_name(userNameEditText.getText().toString());
                checkAccountParam.setMail(mailEditText.getText().toString());

                // The progress dialog is shown before the request is queued, and both callbacks
                // dismiss it as their first step.
                showProgressDialog(getString(R.string.verify_account));
                Call<CheckAccountResp> call = ApiService.getSaleDiagApi().checkAccount(checkAccountParam);
                call.enqueue(new Callback<CheckAccountResp>() {
                    @Override
                    public void onResponse(Call<CheckAccountResp> call, Response<CheckAccountResp> response) {
                        cancelProgressDialog();
                        // Dialogs need a live window, so once the activity is closing the result
                        // is dropped; the progress dialog is still dismissed first so it is not
                        // left behind.
                        if (isFinishing()) return;
                        // body() is null for a non-success HTTP status or an empty body; that case
                        // falls to the generic failure dialog in the outer else.
                        CheckAccountResp checkAccountResp = response.body();
                        if (checkAccountResp != null) {
                            // Comparing with the literal "1" is null-safe, so a missing result
                            // goes to the error branch like any other value.
                            if ("1".equals(checkAccountResp.getResult())) {
                                ModifyPwdDialogFragment.get()
                                        .title(getString(R.string.modify_pwd))
                                        .userName(checkAccountParam.getUser_name())
                                        .setOnDialogClickListener(new OnDialogClickListener() {
                                            @Override
                                            public void confirm(String newPwd) {

                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        })
                                        .showDialog(getSupportFragmentManager());
                            } else {
                                // Example: result "0" with a non-empty msg shows that text under
                                // the note title; result "0" with an empty or null msg shows the
                                // generic network-failure text instead.
                                String msg = checkAccountResp.getMsg();
                                if (!TextUtils.isEmpty(msg)) {
                                    new SweetAlertDialog(FindPwdActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.note))
                                            .setContentText(msg)
                                            .setConfirmText(getString(R.string.confirm)).show();
                                } else {
                                    new SweetAlertDialog(FindPwdActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getString(R.string.api_request_fail))
                                            .setContentText(getString(R.string.confir_network))
                                            .setConfirmText(getString(R.string.confirm)).show();
                                }
                            }
                        } else {
                            new SweetAlertDialog(FindPwdActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.api_request_fail))
                                    .setContentText(getString(R.string.confir_network))
                                    .setConfirmText(getString(R.string.confirm)).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckAccountResp> call, Throwable t) {
                        // Reached when the request itself fails, for example with no connection or
                        // a timeout, and shows the same generic failure dialog as an empty body.
                        cancelProgressDialog();
                        if (isFinishing()) return;
                        new SweetAlertDialog(FindPwdActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.api_request_fail))
                                .setContentText(getString(R.string.confir_network))
                                .setConfirmText(getString(R.string.confirm)).show();
                    }
                });
            }
        });
    }

    private void sendPwdByEmail(String toEmail, String content) {
        EmailConfig config = new EmailConfig();
        config.setMailServerHost(com.bralalor.diag.constant.EmailConfig.mailServerHost);
        config.setMailServerPort(com.bralalor.diag.constant.EmailConfig.mailServerPort);
        config.setFromAddress(com.bralalor.diag.constant.EmailConfig.fromAddress);
        config.setPassword(com.bralalor.diag.constant.EmailConfig.password);
        config.setValidate(com.bralalor.diag.constant.EmailConfig.validate);
        EmailClient emailClient = new EmailClient(config);
        Email email = new Email();
        email.setToAddress(toEmail);
        email.setSubject(getString(R.string.retrieve_password));
        email.setContent(getString(R.string.your_password) + content);
        emailClient.sendTextMail(email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.retrieve_pwd));
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onMoreMenu() {

    }

    @Override
    public void setP(IP iPresenter) {

    }

    /**
     * Cancelling first keeps at most one progress dialog alive. The back key can close it, but a
     * touch outside cannot.
     */
    private void showProgressDialog(String tip) {
        cancelProgressDialog();
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color1));
        progressDialog.setTitleText(tip);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
