/*
 * Collects a new account's details, checks them, and registers them with the server once an
 * emailed four-digit verification code is confirmed. Tapping the code link draws a code and keeps
 * it, with the target address, in two fields. It then mails the code on a worker thread and locks
 * the link for 30 seconds. The register button validates every required field, then requires the
 * typed code and the current email text to match those two fields before posting the details. On
 * server success, a background task mails a notice to customer service and appends the user to a
 * locally stored list, then the screen closes.
 */
package com.bralalor.diag.v.impl;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrezo.baselib.utils.DateUtils;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.mail.Email;
import com.velrezo.mail.EmailClient;
import com.velrezo.mail.EmailConfig;
import com.bralalor.diag.BralalorApp;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.RegistUser;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.EmailValidatorStrict;
import com.bralalor.diag.v.IRegisterActivity;
import com.bralalor.diag.v.common.DiagToast;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.impl.CountrySelectDialogFragment;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.RegistBean;
import com.hh.diagapi.bean.ResistInfo;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own toolbar listener, so the toolbar wrapper calls onBack and onMoreMenu here.
 */
public class RegisterActivity extends AppCompatActivity implements IRegisterActivity, ToolbarWrapper.OnMenuItemClickListener {
    private ToolbarWrapper toolbarWrapper;
    private EditText userNameEditText;
    private EditText pwdEditText;
    private EditText confirmPwdEditText;
    private EditText vciSerialEditText;
    private EditText importersET;
    private EditText countryET;
    private EditText emailEditText;
    private ImageButton registerBtn;
    private EditText dealersET;
    private Button btSelect;
    private EditText codeEditText;
    private TextView getCodeTv;

    private Logger logger = LogManager.getLogger(RegisterActivity.class);
    private IDiagTesterAppP iDiagTesterAppP;
    /**
     * Null until a code is requested. Each new request replaces it, so only the most recent code
     * is accepted.
     */
    private String verificationCode;
    /**
     * The address the current code was sent to; registration fails if the email field is changed
     * afterwards.
     */
    private String verificationEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        toolbarWrapper = new ToolbarWrapper(BralalorApp.get(), mToolbar);
        toolbarWrapper.setTitle(getString(R.string.account_register));
        toolbarWrapper.setOnMenuItemClickListener(this);
        // Shared app presenter, used here to translate server error messages for display.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);

        userNameEditText = findViewById(R.id.userNameEditText);
        pwdEditText = findViewById(R.id.pwdEditText);

        confirmPwdEditText = findViewById(R.id.confirmPwdEditText);
        countryET = findViewById(R.id.countryEditText);
        importersET = findViewById(R.id.importersEditText);
        dealersET = findViewById(R.id.dealersEditText);
        vciSerialEditText = findViewById(R.id.vciSerialEditText);
        emailEditText = findViewById(R.id.emailEditText);
        codeEditText = findViewById(R.id.codeEditText);
        registerBtn = findViewById(R.id.registerBtn);
        btSelect = findViewById(R.id.bt_select);
        getCodeTv = findViewById(R.id.getCodeTv);

        getCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send2Email();
            }
        });

        btSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen country name is written straight into the country field, and cancel
                // leaves the field unchanged.
                CountrySelectDialogFragment.get().hideCancelBtn(true).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void confirm(String value) {
                        countryET.setText(value);
                    }

                    @Override
                    public void cancel() {

                    }
                }).showDialog(getSupportFragmentManager());
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, so each tap shows only
                // one error toast. The dealers field is never required.
                if (TextUtils.isEmpty(userNameEditText.getText())) {
                    DiagToast.showError(RegisterActivity.this, getString(R.string.plz_input_account));
                    return;
                }
                if (TextUtils.isEmpty(pwdEditText.getText())) {
                    DiagToast.showError(RegisterActivity.this, getString(R.string.plz_input_pwd));
                    return;
                }

                if (TextUtils.isEmpty(confirmPwdEditText.getText())) {
                    DiagToast.showError(RegisterActivity.this, getString(R.string.plz_input_confirm_pwd));
                    return;
                }

                if (TextUtils.isEmpty(vciSerialEditText.getText())) {
                    DiagToast.showError(RegisterActivity.this, getString(R.string.plz_input_vci_serial_number));
                    return;
                }

                if (TextUtils.isEmpty(importersET.getText())) {
                    DiagToast.showError(RegisterActivity.this, getString(R.string.plz_input_importers));
                    return;
                }
                if (TextUtils.isEmpty(countryET.getText())) {
                    DiagToast.showError(RegisterActivity.this, getString(R.string.plz_select_country));
                    return;
                }
                if (TextUtils.isEmpty(emailEditText.getText())) {
                    DiagToast.showError(RegisterActivity.this, getString(R.string.plz_input_email));
                    return;
                }

                // Compared as entered, without trimming, so a trailing space in either field makes
                // them differ.
                if (!pwdEditText.getText().toString().equals(confirmPwdEditText.getText().toString())) {
                    DiagToast.showError(RegisterActivity.this, getString(R.string.pwd_not_equal_confirm_pwd));
                    return;
                }

                if(!EmailValidatorStrict.isValid(emailEditText.getText().toString().trim())){
                    DiagToast.showError(RegisterActivity.this, getString(R.string.plz_input_correct_email));
                    return;
                }

                String inputCode = codeEditText.getText().toString().trim();
                if (verificationCode == null || !verificationCode.equals(inputCode)
                        || !emailEditText.getText().toString().equals(verificationEmail)) {
                    DiagToast.showError(RegisterActivity.this, getString(R.string.register_failed));
                    return;
                }

                //提交注册信息到服务端
                final ResistInfo resistInfo = new ResistInfo();
                resistInfo.setUser_name(userNameEditText.getText().toString());
                resistInfo.setUser_password(pwdEditText.getText().toString());
                // The VCI serial number is sent in the request's mobile field.
                resistInfo.setMobile(vciSerialEditText.getText().toString());

                resistInfo.setMail(emailEditText.getText().toString());
                resistInfo.setCountry(countryET.getText().toString());
                resistInfo.setImporters(importersET.getText().toString());
                resistInfo.setDealers(dealersET.getText().toString());
                // enqueue runs the call asynchronously, and on Android Retrofit delivers these
                // callbacks on the main thread, so toasts can be shown directly.
                ApiService.getSaleDiagApi().regist(resistInfo).enqueue(new Callback<RegistBean>() {
                    @Override
                    public void onResponse(Call<RegistBean> call, Response<RegistBean> response) {
                        if (response == null) {
                            DiagToast.showError(RegisterActivity.this, getString(R.string.register_failed));
                            return;
                        }
                        // A response without a body, such as one with an HTTP error status, counts
                        // as a failed registration.
                        if (response.body() == null) {
                            DiagToast.showError(RegisterActivity.this, getString(R.string.register_failed));
                            return;
                        }
                        // A result of 1 means success. Mail sending and the preference write run
                        // off the main thread, and the toast and finish() wait in onPostExecute
                        // until both are done.
                        if (response.body().result == 1) {
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    sendRegisterInfoByEmail(resistInfo.getMail(),resistInfo.getUser_name());
                                    saveRegisterUser(resistInfo);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    DiagToast.showSuccess(RegisterActivity.this, getString(R.string.register_success));
                                    finish();
                                }
                            }.execute();
                        } else {
                            if (!TextUtils.isEmpty(response.body().msg)) {
                                // A non-empty server message is passed through getLocalValue
                                // before display. An empty one falls back to the generic failure
                                // text.
                                DiagToast.showError(RegisterActivity.this, iDiagTesterAppP.getLocalValue(response.body().msg));
                            } else {
                                DiagToast.showError(RegisterActivity.this, getString(R.string.register_failed));
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<RegistBean> call, Throwable t) {
                        // Network or conversion failures get the same generic message as a
                        // rejected registration.
                        DiagToast.showError(RegisterActivity.this, getString(R.string.register_failed));
                    }
                });

            }
        });
    }

    /**
     * Rejects an empty or malformed address before any code is created, so a failed check leaves
     * the earlier code and address in force.
     */
    private void send2Email(){
        if(TextUtils.isEmpty(emailEditText.getText().toString())){
            DiagToast.showError(this,getString(R.string.plz_input_email));
            return;
        }

        if(!EmailValidatorStrict.isValid(emailEditText.getText().toString())){
            DiagToast.showError(this,getString(R.string.input_vaild_email));
            return;
        }
        // Read without trimming, so the stored address matches the field text exactly as the
        // register check later compares it.
        final String toEmailAddress = emailEditText.getText().toString();

        // Code and address are stored before the thread starts, so the worker reads the new code
        // when it builds the message.
        this.verificationCode = this.generateCode4();
        this.verificationEmail = toEmailAddress;
        new Thread(new Runnable() {
            @Override
            public void run() {
                send2EmailWithCode(toEmailAddress);
            }
        }).start();

        // Starts on the main thread right after the send is launched, without waiting for the mail
        // to go out.
        countDownTimer();
    }

    private void send2EmailWithCode(String toEmailAddress) {
        // Builds the mail client from the app's constant server settings. The body fills the
        // localized template with the code and a fixed device name.
        EmailConfig emailConfig = new EmailConfig();
        emailConfig.setMailServerHost(com.bralalor.diag.constant.EmailConfig.mailServerHost);
        emailConfig.setMailServerPort(com.bralalor.diag.constant.EmailConfig.mailServerPort);
        emailConfig.setFromAddress(com.bralalor.diag.constant.EmailConfig.fromAddress);
        emailConfig.setPassword(com.bralalor.diag.constant.EmailConfig.password);
        emailConfig.setValidate(com.bralalor.diag.constant.EmailConfig.validate);
        EmailClient emailClient = new EmailClient(emailConfig);
        Email email = new Email();
        email.setToAddress(toEmailAddress);
        email.setSubject(getString(R.string.verify_subject));
        String deviceName = "Z-SCAN";
        email.setContent(String.format(getString(R.string.verify_email_txt),verificationCode,deviceName));
        emailClient.sendTextMail(email);
    }

    private void countDownTimer(){
        // While not clickable the link ignores taps, which stops a second code from being sent
        // before the countdown ends.
        getCodeTv.setClickable(false);
        final String countdownString = getString(R.string.countdown);
        CountDownTimer timer = new CountDownTimer(30*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down by integer division; for example, 12400
                // ms displays "12".
                getCodeTv.setText(String.format(countdownString,millisUntilFinished/1000+""));
            }

            @Override
            public void onFinish() {
                // After 30 seconds the label returns to its send text and the link accepts taps
                // again.
                getCodeTv.setText(R.string.send_code);
                getCodeTv.setClickable(true);
            }
        };
        timer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page label string is built only when info logging is enabled.
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + "RegisterActivity");
        }
    }

    /**
     * Runs on the AsyncTask worker after a successful registration. The notice goes to the
     * customer-service address, not to the user.
     */
    private void sendRegisterInfoByEmail(String backEmailAddress, String account) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        EmailConfig emailConfig = new EmailConfig();
        emailConfig.setMailServerHost(com.bralalor.diag.constant.EmailConfig.mailServerHost);
        emailConfig.setMailServerPort(com.bralalor.diag.constant.EmailConfig.mailServerPort);
        emailConfig.setFromAddress(com.bralalor.diag.constant.EmailConfig.fromAddress);
        emailConfig.setPassword(com.bralalor.diag.constant.EmailConfig.password);
        emailConfig.setValidate(com.bralalor.diag.constant.EmailConfig.validate);
        EmailClient emailClient = new EmailClient(emailConfig);
        Email email = new Email();
        email.setToAddress(com.bralalor.diag.constant.EmailConfig.custServiceMailAddress);
        email.setSubject(getString(R.string.new_user_register_note));
        // The template receives the account name twice, the current time as yyyy-MM-dd HH:mm:ss,
        // and a row of asterisks in place of the password.
        email.setContent(getString(R.string.register_success_remind_info, account, dateFormat.format(new Date()), account, "******"));
        emailClient.sendTextMail(email);
    }

    @Override
    public void onBack() {
        // The toolbar back action closes the screen without registering.
        finish();
    }

    @Override
    public void onMoreMenu() {

    }

    @Override
    public void setP(IP p) {

    }

    /**
     * Does a read-modify-write of the list stored under "REGISTERS". Each call appends one entry,
     * so registering the same name twice stores two entries.
     */
    private void saveRegisterUser(ResistInfo resistInfo) {
        final RegistUser registUser = new RegistUser();

        registUser.setUser_name(resistInfo.getUser_name());
        registUser.setUser_password(resistInfo.getUser_password());
        registUser.setMobile(resistInfo.getMobile());
        registUser.setMail(resistInfo.getMail());
        registUser.setRegistTime(DateUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"));

        // The default null stands for no stored list, and a new empty list is started in that
        // case.
        List<RegistUser> registers = PreferenceUtils.getObject(this, "REGISTERS", null);
        if(registers == null){
            registers = new ArrayList<>();
        }

        registers.add(registUser);
        PreferenceUtils.setObject(this, "REGISTERS",registers);
    }

    /**
     * nextInt(9000) yields 0 to 8999, so adding 1000 always gives four digits: 0 becomes "1000"
     * and 8999 becomes "9999".
     */
    public String generateCode4() {
        SecureRandom ran = new SecureRandom();
        int n = ran.nextInt(9000) + 1000;
        return Integer.toString(n);
    }
}
