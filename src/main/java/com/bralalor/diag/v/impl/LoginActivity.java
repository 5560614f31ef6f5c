/*
 * Runs the login screen of a diagnostic app and gets the vehicle interface (VCI) ready for use.
 * onCreate fetches shared presenters from PFactory, restores the saved language, VCI type and
 * remembered credentials, then checks Bluetooth, then GPS, then location permission, and re-enters
 * checkForBle after each settings screen or permission result. Sign-in goes to the login
 * presenter, which answers through loginSuccess or loginFail; on failure the screen can fall back
 * to a remembered account or to a registration less than five days old. After login, the agreement
 * switch decides between opening the main page at once or connecting the VCI, whose
 * ConnectListener callbacks lead through a firmware check and a VIN read to the ECU list or the
 * main page.
 */
package com.bralalor.diag.v.impl;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertLeftDialog;

import com.velrezo.baselib.utils.DateUtils;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.diaglogging.DiagLogCofig;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.comm.ConnectListener;
import com.velrezo.sdvci.constant.DiagType;
import com.bralalor.diag.BralalorApp;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.RegistUser;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.helper.LanguageHelper;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IEcuListP;
import com.bralalor.diag.p.ILoginActivityP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.IVinInputP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.EcuListP;
import com.bralalor.diag.p.impl.LoginActivityP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.VinInputP;
import com.bralalor.diag.v.ILoginActivity;
import com.bralalor.diag.v.common.DiagToast;
import com.bralalor.diag.v.vlistener.OnDataReadListener;
import com.bralalor.diag.v.vtools.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the view for the login presenter, as the listener for VCI connection events and as the
 * click handler for the sign-in button and the password-visibility icon.
 */
public class LoginActivity extends AppCompatActivity implements ILoginActivity, ConnectListener, View.OnClickListener {

    private static Logger logger = LogManager.getLogger(LoginActivity.class);

    /**
     * Request codes for startActivityForResult and requestPermissions: onActivityResult re-runs
     * checkForBle only for codes 1, 3 and 4, and onRequestPermissionsResult only for code 2.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private static final int REQUEST_CODE_OPEN_BLUETOOTH = 3;
    private static final int REQUEST_CODE_SET_PERMISSION = 4;

    private AppCompatCheckBox rememberPwdCheckBox ;
    private RadioButton cnBtn;
    private RadioButton enBtn;
    private RadioButton basicBtn ;
    private RadioButton advancedBtn ;
    private ImageButton signInBtn ;
    private Switch agreementRadioBtn ;
    private EditText userNameEditText ;
    private EditText pwdEditText ;
    private ImageView pwdVisibilityView ;
    /**
     * Starts false to match the masked field; onClick flips it together with the icon and the
     * transformation method, so the three always agree.
     */
    private boolean isPwdVisibility = false ;
    /**
     * Set by login2App so that the connection callbacks, which arrive later without any account
     * argument, can still pass the logged-in account to readVin.
     */
    private Account loginAccount ;

    /**
     * Holds at most one progress dialog at a time; showProgressDialog replaces it and
     * cancelProgressDialog nulls it.
     */
    private SweetAlertDialog progressDialog ;

    private IEcuListP iEcuListP ;
    private IDiagTesterAppP iDiagTesterAppP ;
    private IVinInputP iVinInputP ;
    private ILoginActivityP iLoginActivityP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Presenters are looked up by class name, so this activity and others that ask PFactory
        // for the same name can share them.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iEcuListP = (IEcuListP) PFactory.getInstance().getPresenter(EcuListP.class.getName(), true);
        iVinInputP = (IVinInputP) PFactory.getInstance().getPresenter(VinInputP.class.getName(), true);
        iLoginActivityP = (ILoginActivityP) PFactory.getInstance().getPresenter(LoginActivityP.class.getName(), true);
        // Gives this view to the login presenter, whose results come back through loginSuccess and
        // loginFail.
        iLoginActivityP.setV(this);

        ViewHelper.setTransparentBar(getWindow());

        // initView must run before initLanguageType and initVci, because those two call setChecked
        // on radio buttons that are only found here.
        initView();

        initLanguageType();

        initVci() ;

        // Runs last so that any Bluetooth or location dialog opens over a screen that is already
        // filled in.
        checkForBle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is kept only while the screen is in the foreground, so connection dialogs
        // are not raised while it is paused.
        DiagFactory.get().addConnectListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DiagFactory.get().removeConnectListener(this);
    }

    /**
     * Each step either passes or shows a dialog or request and returns; the result handlers call
     * this again, so the chain resumes at the first unmet need. Example: Bluetooth on, GPS off, so
     * openLocation runs; the user returns from settings with code 1, this runs again, GPS is on,
     * and permissions are checked.
     */
    private void checkForBle() {
        if (!onBluetoothOpen()) {
            return;
        }
        if (checkGPSIsOpen()) {
            checkLocationPermissions();
        } else {
            openLocation();
        }
    }

    private void initLanguageType(){
        // "zh" is the default when nothing is saved; any other saved value leaves both buttons as
        // the layout sets them.
        String language = PreferenceUtils.getPrefString(this,"LANGUAGE", "zh");
        switch (language){
            case "zh":
                // This setChecked is not a press, so the isPressed guard in the language listeners
                // keeps it from restarting the activity.
                cnBtn.setChecked(true);
                enBtn.setChecked(false);
                break;
            case "en":
                cnBtn.setChecked(false);
                enBtn.setChecked(true);
                break;
            default:
                break;
        }
    }

    private void initVci(){
        // With no saved preference, SD_VCI is used; an unknown value leaves DiagFactory
        // uninitialised.
        int diagType = PreferenceUtils.getPrefInt(this,"DIAG_TYPE", DiagType.SD_VCI) ;
        switch (diagType) {
            case DiagType.SD_VCI: //SMART
                basicBtn.setChecked(true);
                advancedBtn.setChecked(false);
                // Initialising here, in onCreate, happens before onResume calls DiagFactory.get()
                // to add the listener.
                DiagFactory.init(BralalorApp.get(), DiagType.SD_VCI);
                break;
            case DiagType.ICAN_VCI: //ICAN
                basicBtn.setChecked(false);
                advancedBtn.setChecked(true);
                DiagFactory.init(BralalorApp.get(), DiagType.ICAN_VCI);
                break;
            // Test mode initialises the factory with a script and leaves both VCI radio buttons
            // unchanged.
            case DiagType.TEST:
                testMode() ;
                break ;
            default:
                break;
        }
    }

    private void testMode(){
        DiagFactory.init(BralalorApp.get(), DiagType.TEST);
        // The scripted replies come from the uds_test XML resource rather than from a real device.
        DiagFactory.get().setTestScript(this,R.xml.uds_test);
    }

    //蓝牙是否开启
    private boolean onBluetoothOpen() {
        // Returns true only when an adapter exists and is enabled. With no adapter, a single
        // confirm dialog appears and the checks stop for good; with Bluetooth off, Cancel closes
        // the screen and the settings button returns through code 3.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.note))
                    .setMessage(getString(R.string.verify_if_support_ble))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
            return false ;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.note))
                        .setMessage(getString(R.string.plz_open_the_ble))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LoginActivity.this.finish();
                            }
                        })
                        .setPositiveButton(getString(R.string.go_to_set), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivityForResult(intent, REQUEST_CODE_OPEN_BLUETOOTH);
                            }
                        })
                        .setCancelable(false)
                        .show();
                return false ;
            }else {
                return true ;
            }
        }
    }

    //检查GPS是否打开
    private  boolean checkGPSIsOpen() {
        // A missing LocationManager counts as GPS off, so openLocation is tried next.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        } else {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }

    //跳转GPS设置
    private void openLocation() {
        // Below API 23, or once GPS is on, no dialog is shown; otherwise Cancel closes the screen
        // because the chain cannot go on without location.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        if (checkGPSIsOpen()) {
            return;
        }
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.note))
                .setMessage(getString(R.string.ble_need_location))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginActivity.this.finish();
                    }
                })
                .setPositiveButton(getString(R.string.go_to_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Coming back from location settings with code 1 re-runs checkForBle.
                        startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                    }
                })
                .setCancelable(false)
                .show();

    }

    private void checkLocationPermissions() {
        String[] permissionList = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // Only permissions not yet granted are gathered and asked for in one call; when both are
        // already held no request is made and no callback follows.
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissionList) {
            boolean permissionCheck = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (permissionCheck) {
                logger.trace("permissionCheck:true");
            } else {
                logger.trace("permissionCheck:false");
                requestPermissions.add(permission);
            }
        }
        if (!requestPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, requestPermissions.toArray(new String[requestPermissions.size()]), REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * Public with a single View parameter, the form Android needs for handlers named in a layout's
     * onClick attribute; results come back with code 0, which onActivityResult ignores.
     */
    public void goRegister(View view){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, 0);
    }

    public void retrievePwd(View view){
        Intent intent = new Intent(this, FindPwdActivity.class);
        startActivityForResult(intent, 0);
    }

    private void initView(){

        rememberPwdCheckBox = findViewById(R.id.rememberPwdCheckBox) ;
        cnBtn = findViewById(R.id.cnText) ;
        enBtn = findViewById(R.id.enText) ;
        basicBtn = findViewById(R.id.basicRadioButton) ;
        advancedBtn = findViewById(R.id.advancedRadioButton) ;
        signInBtn = findViewById(R.id.signInBtn) ;
        userNameEditText = findViewById(R.id.userNameEditText) ;
        pwdEditText = findViewById(R.id.pwdEditText) ;
        pwdVisibilityView = findViewById(R.id.pwdVisibilityView) ;
        pwdVisibilityView.setOnClickListener(this);

        boolean rememberPwd = PreferenceUtils.getPrefBoolean(this,"REMEMBER_PWD",false);

        // With remember-password off, the saved account is cleared each time the screen is built,
        // so the prefill below finds nothing.
        if(!rememberPwd){
            PreferenceUtils.setObject(this, "account",null);
        }

        rememberPwdCheckBox.setChecked(rememberPwd);
        // The checkbox state is saved as soon as it changes; the account itself is saved only
        // later, in loginSuccess, and only if this is on.
        rememberPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.setPrefBoolean(LoginActivity.this,"REMEMBER_PWD",isChecked);
            }
        });
        Account account = PreferenceUtils.getObject(this,"account", Account.class);
        // Fields are prefilled only when the saved account has both a non-empty name and a
        // non-empty password.
        if(account !=null && !TextUtils.isEmpty(account.getUserName()) && !TextUtils.isEmpty(account.getPassword())){
            userNameEditText.setText(account.getUserName());
            pwdEditText.setText(account.getPassword());
        }

        agreementRadioBtn = findViewById(R.id.agreementRadioBtn) ;

        signInBtn.setOnClickListener(this);

        // The switch's state is read only in login2App, at the moment of login.
        agreementRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        cnBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits this to a real tap. The activity then restarts in a cleared
                // task, so the new locale applies and onCreate's checks run again from the start.
                if (isChecked && buttonView.isPressed()) {
                    PreferenceUtils.setPrefString(LoginActivity.this,"LANGUAGE", "zh");
                    LanguageHelper.switchLanguage(LoginActivity.this, "zh");
                    Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                    finish();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
        enBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && buttonView.isPressed()) {
                    PreferenceUtils.setPrefString(LoginActivity.this,"LANGUAGE","en");
                    LanguageHelper.switchLanguage(LoginActivity.this, "en");
                    Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                    finish();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
        basicBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A tap sets the log path, saves the type and re-initialises DiagFactory at once,
                // so the next connect uses the SD interface; the dialog shows a picture of that
                // interface.
                if (isChecked && buttonView.isPressed()) {
                    DiagLogCofig.setLogFilePath("ZEEHO/SMART");
                    PreferenceUtils.setPrefInt(LoginActivity.this,"DIAG_TYPE", DiagType.SD_VCI);
                    DiagFactory.init(BralalorApp.get(),DiagType.SD_VCI);
                    AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(getString(R.string.note))
                            .setMessage(getString(R.string.vci_basic_mode))
                            .setView(R.layout.layout_iamge_vci_basic)
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .show();
                }
            }
        });
        advancedBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same steps as the basic button, but with the ICAN path, type and picture.
                if (isChecked && buttonView.isPressed()) {
                    DiagLogCofig.setLogFilePath("ZEEHO/ICAN");
                    PreferenceUtils.setPrefInt(LoginActivity.this,"DIAG_TYPE", DiagType.ICAN_VCI);
                    DiagFactory.init(BralalorApp.get(),DiagType.ICAN_VCI);
                    AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(getString(R.string.note))
                            .setMessage(getString(R.string.vci_advanced_mode))
                            .setView(R.layout.layout_iamge_vci_ican)
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == signInBtn){
            // The name is checked before the password, so only one error toast appears; the text
            // goes to the presenter exactly as typed, without trimming.
            if (TextUtils.isEmpty(userNameEditText.getText())){
                DiagToast.showError(this, getString(R.string.plz_input_account)) ;
                return ;
            }
            if (TextUtils.isEmpty(pwdEditText.getText())){
                DiagToast.showError(this, getString(R.string.plz_input_pwd)) ;
                return ;
            }

            String userName = userNameEditText.getText().toString();
            String password = pwdEditText.getText().toString() ;
            iLoginActivityP.login(userName, password) ;

        }else if(v== pwdVisibilityView){
            // PasswordTransformationMethod masks the text, and HideReturnsTransformationMethod
            // shows it in plain form.
            if(isPwdVisibility){
                isPwdVisibility = false ;
                pwdVisibilityView.setImageResource(R.drawable.ic_baseline_visibility_off_24);
                pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }else{
                isPwdVisibility= true;
                pwdVisibilityView.setImageResource(R.drawable.ic_baseline_visibility_24);
                pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

        }
    }

    /**
     * Returns the saved account only when the typed name and password both equal its stored,
     * non-empty values exactly. Example: saved "tom"/"123", typed "tom"/"1234", so the result is
     * null.
     */
    private Account getLocalAccount(){
        String userName = userNameEditText.getText().toString();
        String password = pwdEditText.getText().toString();
        Account localAccount = PreferenceUtils.getObject(this,"account", Account.class);
        if(localAccount!=null){
            String localUserName = localAccount.getUserName();
            String localPassword = localAccount.getPassword();
            if(!TextUtils.isEmpty(localUserName) && !TextUtils.isEmpty(localPassword) && userName.equals(localUserName)
                    && password.equals(localPassword)){
                return localAccount;
            }
        }
        return null ;
    }

    /**
     * Builds a fresh Account holding only the typed name and password, and only when
     * is5DaysRegistUser accepts them.
     */
    private Account get5DaysAccount(){
        String userName = userNameEditText.getText().toString();
        String password = pwdEditText.getText().toString();
        if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || !is5DaysRegistUser(userName,password)){
            return null ;
        }

        Account account = new Account() ;
        account.setUserName(userNameEditText.getText().toString());
        account.setPassword(pwdEditText.getText().toString());
        return account;
    }

    /**
     * Scans the saved REGISTERS list and skips entries with an empty name, password or time. The
     * loop never breaks, so the last matching entry wins.
     */
    private boolean is5DaysRegistUser(String userName, String password){
        RegistUser registUser = null;
        List<RegistUser> registUserList =(List<RegistUser>) PreferenceUtils.getObject(this, "REGISTERS", null);
        if(registUserList !=null && registUserList.size()>0){
            for(RegistUser _registUser:registUserList){
                if(TextUtils.isEmpty(_registUser.getUser_name()) || TextUtils.isEmpty(_registUser.getUser_password()) || TextUtils.isEmpty(_registUser.getRegistTime())){
                    continue;
                }
                if(_registUser.getUser_name().equals(userName) && _registUser.getUser_password().equals(password)){
                    registUser = _registUser;
                }
            }
        }

        if(registUser != null && !TextUtils.isEmpty(registUser.getRegistTime())){
            // The stored time must match "yyyy-MM-dd HH:mm:ss". Access is allowed while now is
            // before the registration time plus five days: an entry made at 10:00 on day 0 is
            // valid until 10:00 on day 5.
            Date registDate = DateUtils.parseDate(registUser.getRegistTime(),"yyyy-MM-dd HH:mm:ss");
            Date endDate = DateUtils.addDays(registDate, 5) ;
            Date currentDate = Calendar.getInstance().getTime();
            if(registDate!=null && currentDate.before(endDate)){
                return true ;
            }
        }

        return false ;
    }

    @Override
    public void loginSuccess(Account account) {
        // Reads the checkbox preference at login time, so unticking before sign-in keeps the
        // account from being stored.
        boolean rememberPwd = PreferenceUtils.getPrefBoolean(this,"REMEMBER_PWD",false);

        if(rememberPwd){
            PreferenceUtils.setObject(this, "account", account);
        }
        login2App(account);
    }

    /**
     * Shared by online login, remembered-account login and five-day login. With the agreement
     * switch on it opens the main page at once; otherwise it connects the VCI, and the
     * ConnectListener callbacks carry things on.
     */
    private void login2App(Account account){
        DiagToast.showSuccess(this, getString(R.string.login_success)) ;
        loginAccount = account ;
        if(agreementRadioBtn.isChecked()){
            startToMainPage(account);
        }else{
            // The listener is attached right before connect so the scan and connect callbacks
            // reach this screen.
            DiagFactory.get().addConnectListener(this);
            DiagFactory.get().connect();
        }
    }

    //读取VIN
    private void readVin(Account account){
        // The progress dialog is dismissed in both readSuccess and readFail before any next dialog
        // or page.
        showProgressDialog(getString(R.string.reading_vin));
        iLoginActivityP.readVin(new OnDataReadListener() {
            @Override
            public void readSuccess(String data) {
                cancelProgressDialog();
                // Accepted only if the reply starts with the six-character prefix and is 40
                // characters long; the remaining 34 hex characters decode to 17 ASCII characters.
                // Anything else leads to the warning and then the main page.
                if (!TextUtils.isEmpty(data) && data.startsWith("62F190") && data.length() == 40) {
                    String vin = HexString.hexStr2ASCII(data.substring(6));
                    iVinInputP.setVin(vin);
                    // If the VIN maps to known ECUs, the ECU list opens; if not, the user is
                    // warned and then sent to the main page.
                    boolean hasSupport = iVinInputP.loadEcusOfVin();
                    if (hasSupport) {
                        startToEcuListPage(account);
                    } else {
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.note))
                                .setContentText(getString(R.string.cannot_ident_vehicle))
                                .setConfirmText(getString(R.string.confirm))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        startToMainPage(account);
                                    }
                                }).show();
                    }
                } else {
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.note))
                            .setContentText(getString(R.string.cannot_ident_vehicle))
                            .setConfirmText(getString(R.string.confirm))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    startToMainPage(account);
                                }
                            }).show();
                }
            }

            @Override
            public void readFail(String respCode) {
                // Any read failure shows the same warning, and confirming still goes to the main
                // page, so a failed VIN read never blocks entry.
                cancelProgressDialog();
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.note))
                        .setContentText(getString(R.string.cannot_ident_vehicle))
                        .setConfirmText(getString(R.string.confirm))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                startToMainPage(account);
                            }
                        }).show();

            }
        });
    }

    private void startToMainPage(Account account){
        // The account is set on the shared presenter before MainActivity starts, so the new page
        // can read it there.
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iDiagTesterAppP.setAccount(account);
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, 0);
        // Finishing removes the login screen from the back stack, so Back from the main page does
        // not return here.
        finish();
    }

    private void startToEcuListPage(Account account){
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iDiagTesterAppP.setAccount(account);
        // Unlike startToMainPage, this does not finish, so Back from the ECU list returns to this
        // screen.
        iEcuListP.setComeFromPageNo(3);
        Intent intent = new Intent(this, EcuListActivity.class);
        startActivityForResult(intent, 0);
    }


    @Override
    public void loginFail(String loginFailText) {
        // Non-empty text means a rejection with a message: the saved account is cleared, the
        // localised text is shown and no offline path is tried. Empty text leads to the offline
        // fallbacks below.
        if(!TextUtils.isEmpty(loginFailText)){
            PreferenceUtils.setObject(this, "account", null);
            DiagToast.showError(this, iDiagTesterAppP.getLocalValue(loginFailText));
            return ;
        }
        // The remembered account is tried first, then a registration under five days old; if
        // neither matches, a network-check message appears.
        Account localAccount = getLocalAccount();
        if(localAccount!=null){
            login2App(localAccount); //从本地登录
        }else {
            Account _5DaysAccount = get5DaysAccount();
            if(_5DaysAccount!=null){
                login2App(_5DaysAccount) ;
            }else {
                if (!TextUtils.isEmpty(loginFailText)) {
                    DiagToast.showError(this, loginFailText);
                } else {
                    DiagToast.showError(this, getString(R.string.confir_network));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from Bluetooth settings, location settings or code 4 resume the checks;
        // code 0 from the register, password and page launches ends here.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
        } else if (requestCode == REQUEST_CODE_OPEN_BLUETOOTH) {
        } else if (requestCode == REQUEST_CODE_SET_PERMISSION) {
        } else {
            return;
        }

        checkForBle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            // An empty result, as when the request is interrupted, or any single denial stops
            // quietly without asking again; only full approval resumes checkForBle.
            if (grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            checkForBle();
        }
    }

    public void showAlertDialog(String content) {
        // A plain warning with a confirm button and no click action, so confirming only closes it.
        SweetAlertDialog sqDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.note))
                .setContentText(content)
                .setConfirmText(getString(R.string.confirm));
        sqDialog.show();
    }

    public void showProgressDialog(String content) {
        // Dismissing first keeps a single progress dialog on screen, so the field always points at
        // the visible one. Back can close it, but a touch outside cannot.
        cancelProgressDialog();
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color1));
        progressDialog.setTitleText(content);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        // Nulling after dismiss makes repeated calls harmless, which matters because several
        // callbacks cancel in a row.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void setP(IP p) {

    }

    public void requestWriteExtStoragePermission() {

    }

    @Override
    public void onScanStarted(boolean success) {
        // The progress dialog appears whatever the success flag says.
        showProgressDialog(getString(R.string.start_scan_ble));
    }

    @Override
    public void onScanTimeOut() {
        cancelProgressDialog();
        new SweetAlertLeftDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.scan_nothing_vci))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertLeftDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertLeftDialog sDialog) {
                        sDialog.dismiss();
                        // Confirming tells the factory to disconnect, so the next login starts
                        // from a fresh connection attempt.
                        DiagFactory.get().disConnect();
                    }
                })
                .show();
    }

    @Override
    public void onStartConnect() {
        // Replaces the scanning dialog, since showProgressDialog cancels the old one.
        showProgressDialog(getString(R.string.start_connect_ble));
    }

    @Override
    public void connectSuccess() {
        DiagToast.showSuccess(LoginActivity.this, getString(R.string.ble_connect_success));
        // The firmware version is read in doInBackground, off the main thread; onPostExecute then
        // runs on the UI thread to update dialogs. The progress dialog stays up until that read
        // ends.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return DiagFactory.get().getFirmwareVersion();
            }

            @Override
            protected void onPostExecute(String firmwareVersion) {
                super.onPostExecute(firmwareVersion);
                cancelProgressDialog();
                logger.info("firmwareVersion:"+firmwareVersion);
                // An empty version means the device did not answer as a VCI; the flow stops and no
                // VIN read is made.
                if (TextUtils.isEmpty(firmwareVersion)) {
                    new SweetAlertLeftDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.note))
                            .setContentText(getString(R.string.vci_invalid))
                            .setConfirmText(getString(R.string.confirm))
                            .show();
                    return;
                }

                // only this firmware version is supported
                if (!"010D".equals(firmwareVersion)) {
                    SweetAlertDialog sqDialog1 = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.note))
                            .setContentText(getString(R.string.need_upgrade_firmwareversion))
                            .setConfirmText(getString(R.string.confirm));
                    sqDialog1.show();
                    return;
                }

                // The VIN is read only after the version check passes, using the account stored by
                // login2App.
                readVin(loginAccount);
            }
        }.execute();
    }

    @Override
    public void onConnected() {
        // This path reads the VIN at once, with no firmware check.
        readVin(loginAccount);
    }

    @Override
    public void connectFail(int errorCode) {
        // The error code is not shown; every failure gives the same message, and confirming
        // disconnects.
        cancelProgressDialog();
        new SweetAlertLeftDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.connect_blevci_fail))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertLeftDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertLeftDialog sDialog) {
                        sDialog.dismiss();
                        DiagFactory.get().disConnect();
                    }
                })
                .show();
    }

    @Override
    public void onDisConnected(int errorCode) {
        // Clears any pending progress dialog, so a dropped link during a scan, connect or VIN read
        // leaves only this warning on screen.
        cancelProgressDialog();
        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.ble_disconnected))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        DiagFactory.get().disConnect();
                    }
                })
                .show();
    }
}
