/*
 * Hosts the main diagnostic screen: a ViewPager2 of four selection fragments tied to a tab strip,
 * plus an end-side drawer whose entries switch pages, open other activities, check for updates,
 * send feedback, show the version, log out and choose a light or dark theme. onCreate takes the
 * app and activity presenters from PFactory, builds the views, restores the saved theme and
 * language label, asks for storage write permission, then starts a silent update check and a
 * background upload of the user's version. A found update goes to showUpdateDialog, whose confirm
 * button drives startAppUpdate; the download callbacks share progressDialogFragment and
 * isAppUpdateStart to size and advance a progress dialog. attachBaseContext applies the saved
 * language before resources load, and lifecycle callbacks report foreground state to the activity
 * presenter.
 */
package com.bralalor.diag.v.impl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.baselib.utils.GsonTools;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.bralalor.diag.BralalorApp;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.CheckLatestVersionListener;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.constant.SoftwareVersion;
import com.bralalor.diag.p.IActivityP;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.MainActivityP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.AndroidTools;
import com.bralalor.diag.utils.MyContextWrapper;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IKeyCallBack;
import com.bralalor.diag.v.IMainActivity;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.impl.AboutDialogFragment;
import com.bralalor.diag.v.dialog.impl.AlertDialogWithForkFragment;
import com.bralalor.diag.v.dialog.impl.FeedbackDialogFragment;
import com.bralalor.diag.v.dialog.impl.ProgressDialog;
import com.bralalor.diag.v.vtools.ThemeModeManager;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.UserVersion;
import com.hh.diagapi.bean.UserVersionResp;
import com.king.app.updater.AppUpdater;
import com.king.app.updater.callback.UpdateCallback;
import com.king.app.updater.http.OkHttpManager;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for toolbar callbacks, drawer entry clicks and the theme radio
 * group, so those events all arrive at onBack or onMoreMenu, onClick and onCheckedChanged.
 */
public class MainActivity extends AppCompatActivity implements IMainActivity, ToolbarWrapper.OnMenuItemClickListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ViewPager2 mViewPager;
    /**
     * Order matters: index 0 is VIN input, 1 vehicle select, 2 controller select, 3 OBD functions;
     * it must stay aligned with mTitle and with the page indices used in onClick.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitle;
    private ToolbarWrapper toolbarWrapper;
    private View spaceView1, spaceView2, spaceView3, spaceView4, spaceView5, spaceView6, spaceView7, spaceView8;
    private DrawerLayout drawer;
    private IActivityP iActivityP;
    private IDiagTesterAppP iDiagTesterAppP;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to
     * checkWriteStoragePermissions.
     */
    private static final int REQUEST_CODE_PERMISSION_WTITE_STORAGE = 6;
    private static Logger logger = LogManager.getLogger(MainActivity.class);
    /**
     * Spinner shown only during a manual version check; the download uses the separate
     * progressDialogFragment.
     */
    private SweetAlertDialog progressDialog;

    private RadioGroup themeRadioGroup;
    private RadioButton themeLightRadioBtn, themeNightRadioBtn;
    private TextView curLanguageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iActivityP = (IActivityP) PFactory.getInstance().getPresenter(MainActivityP.class.getName(), true);
        // Registers this activity as the presenter's view so the presenter can call back into it.
        iActivityP.setV(this);
        setContentView(R.layout.activity_main);
        // initView must run first because initTheme uses the radio buttons and initLanguageType
        // uses curLanguageText that it looks up.
        initView();
        rectFlow();
        initTheme();
        initLanguageType();
        checkWriteStoragePermissions();
        StringResource.get().setContext(this);

        // false makes the check silent: no spinner, and nothing is shown unless an update URL
        // comes back.
        checkLatestVersion(false);
        uploadUserVersion();
    }

    /**
     * With showMoreNote true (the drawer entry), a spinner is shown first and an empty URL ends in
     * an "already latest" warning; with false, an empty URL shows nothing.
     */
    private void checkLatestVersion(final boolean showMoreNote) {
        if (showMoreNote) showProgressDialog(getString(R.string.check_app_version));
        iDiagTesterAppP.checkLatestVersion(new CheckLatestVersionListener() {
            @Override
            public void getLatestVersion(final String url, final String notes) {
                // The spinner is cancelled before the finishing check so it never outlives the
                // request.
                if (showMoreNote) cancelProgressDialog();
                // The result can arrive after the activity has begun closing; returning here
                // avoids showing dialogs on a finishing window.
                if (isFinishing()) return;
                if (!TextUtils.isEmpty(url)) showUpdateDialog(url, notes);
                else if (showMoreNote) new SweetAlertDialog(MainActivity.this,
                        SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.note))
                        .setContentText(getString(R.string.update_version_tips))
                        .setConfirmText(getString(R.string.confirm))
                        .show();
            }
        });
    }

    /**
     * Builds the dialog text; for example notes "A;B" give the upgrade prefix followed by "A\nB",
     * and empty notes fall back to the plain "latest version found" text. Confirm downloads in the
     * app, cancel hands the URL to a browser.
     */
    private void showUpdateDialog(final String url, final String notes) {
        final String noteDefault = getString(R.string.find_latest_app_version);
        final String note;
        if (!TextUtils.isEmpty(notes))
            note = getString(R.string.new_version_upgrade) + formatVersionNotice(notes);
        else note = noteDefault;

        AlertDialogWithForkFragment.get()
                .setContent(note)
                .setConfirmText(getString(R.string.upgrade))
                .setCancelText(getString(R.string.brower_download))
                .setSizeMode(1)
                .translate(false)
                .setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void cancel() {
                        // The cancel button is labelled as a browser download, so it opens the
                        // update URL with ACTION_VIEW and lets another app fetch it.
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(uri);
                        startActivity(i);
                    }

                    @Override
                    public void confirm(String inputString) {
                        try {
                            startAppUpdate(url);
                        } catch (Exception e) {
                        }
                    }
                }).showDialog(getSupportFragmentManager());
    }

    private String formatVersionNotice(final String notes) {
        // Both the full-width and the ASCII semicolon become line breaks, so "Fix A；Fix B;Fix C"
        // shows as three lines.
        return notes.replace("；", "\n").replace(";", "\n");
    }

    /**
     * Uses the application object as the updater's context. Callback order: onStart creates a
     * fresh progress dialog and raises isAppUpdateStart, the first onProgress sets its maximum,
     * later changes advance it, and onFinish dismisses it.
     */
    private void startAppUpdate(String url) {
        new AppUpdater.Builder(BralalorApp.get())
                .setUrl(url)
                .build()
                .setHttpManager(OkHttpManager.getInstance())
                .setUpdateCallback(new UpdateCallback() {
                    @Override
                    public void onDownloading(boolean isDownloading) {
                        if (!isDownloading) return;
                        // While downloading, a dialog that exists but is not visible is shown
                        // again.
                        if (progressDialogFragment != null && !progressDialogFragment.isVisible())
                            progressDialogFragment.showDialog(getSupportFragmentManager());
                    }

                    @Override
                    public void onStart(String url) {
                        isAppUpdateStart = true;
                        // Drops any dialog left from an earlier download so only one progress
                        // dialog exists.
                        closeProgressDialog();
                        progressDialogFragment = new ProgressDialog();
                        progressDialogFragment.title(getString(R.string.upgrading)).showDialog(getSupportFragmentManager());
                    }

                    @Override
                    public void onFinish(File file) {
                        closeProgressDialog();
                    }

                    @Override
                    public void onProgress(long progress, long total, boolean isChange) {
                        // The total is only known once progress arrives, so the flag makes the
                        // maximum be set once per download and then cleared.
                        if (isAppUpdateStart && progressDialogFragment != null) {
                            progressDialogFragment.max((int) total);
                            isAppUpdateStart = false;
                        }
                        // The bar moves only when the updater marks the progress as changed.
                        if (isChange) {
                            if (progressDialogFragment != null)
                                progressDialogFragment.publishProgress((int) progress);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onCancel() {
                    }
                }).start();
    }

    /**
     * Shared by the update callbacks and closeProgressDialog; null means no download dialog is
     * showing.
     */
    private ProgressDialog progressDialogFragment;
    boolean isAppUpdateStart = false;

    /**
     * Nulling the field after dismissing lets the callbacks' null checks skip a closed dialog and
     * makes repeated calls do nothing.
     */
    public void closeProgressDialog() {
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
            progressDialogFragment = null;
        }
    }

    //上传用户使用的版本
    private void uploadUserVersion() {
        try {
            // The payload carries the username only when an account is present, plus the app's
            // version name and the fixed type "3"; it is sent as JSON and both callbacks ignore
            // the result.
            UserVersion userVersion = new UserVersion();
            Account usr = iDiagTesterAppP.getAccount();
            if (usr != null) userVersion.setUsername(usr.getUserName());
            userVersion.setVersionnumber(AndroidTools.getAppVersionName(this));
            userVersion.setType("3");

            ApiService.getSaleDiagApi().uploadUserVersion(GsonTools.beanToJson(userVersion)).enqueue(new Callback<UserVersionResp>() {
                @Override
                public void onResponse(Call<UserVersionResp> call, Response<UserVersionResp> response) {
                }

                @Override
                public void onFailure(Call<UserVersionResp> call, Throwable t) {
                }
            });
        } catch (Exception e) {

        }
    }

    private void initView() {
        curLanguageText = findViewById(R.id.curLanguageText);
        drawer = findViewById(R.id.drawer_layout);
        androidx.appcompat.widget.Toolbar mToolbar = findViewById(R.id.toolbar);
        // The toolbar is built with an empty title and reports its buttons back to this activity.
        toolbarWrapper = new ToolbarWrapper(BralalorApp.get(), mToolbar, "");
        toolbarWrapper.setOnMenuItemClickListener(this);
        spaceView1 = findViewById(R.id.space1);
        spaceView2 = findViewById(R.id.space2);
        spaceView3 = findViewById(R.id.space3);
        spaceView4 = findViewById(R.id.space4);
        spaceView5 = findViewById(R.id.space5);
        spaceView6 = findViewById(R.id.space6);
        spaceView7 = findViewById(R.id.space7);
        spaceView8 = findViewById(R.id.space8);

        themeRadioGroup = findViewById(R.id.themoRadioGroup);
        themeLightRadioBtn = findViewById(R.id.themeLightRadioBtn);
        themeNightRadioBtn = findViewById(R.id.themeNightRadioBtn);

        // The listener is attached before initTheme checks a button, so onCheckedChanged must tell
        // those programmatic changes from user taps.
        themeRadioGroup.setOnCheckedChangeListener(this);

        spaceView1.setOnClickListener(this);
        spaceView2.setOnClickListener(this);
        spaceView3.setOnClickListener(this);
        spaceView4.setOnClickListener(this);
        spaceView5.setOnClickListener(this);
        spaceView6.setOnClickListener(this);
        spaceView7.setOnClickListener(this);
        spaceView8.setOnClickListener(this);
        // space9 opens account info and is not kept in a field because nothing else uses it.
        findViewById(R.id.space9).setOnClickListener(this);
    }

    /**
     * Creates a new dialog on each call and replaces the reference; the back key can cancel it but
     * a touch outside cannot.
     */
    public void showProgressDialog(final String info) {
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.theme_color1));
        progressDialog.setTitleText(info);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void initLanguageType() {
        // Same key and "zh" default as attachBaseContext; any value other than "zh" or "en" leaves
        // the label unchanged.
        String language = PreferenceUtils.getPrefString(this, "LANGUAGE", "zh");
        switch (language) {
            case "zh":
                curLanguageText.setText(getResources().getString(R.string.cn));
                break;
            case "en":
                curLanguageText.setText(getResources().getString(R.string.en));
                break;
            default:
                break;
        }
    }

    private void initTheme() {
        // Anything other than "dark", including the empty default, is treated as light.
        String themeMode = PreferenceUtils.getPrefString(this, "key_theme_mode", "");
        if (themeMode.equals("dark")) {
            themeLightRadioBtn.setChecked(false);
            themeNightRadioBtn.setChecked(true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            themeLightRadioBtn.setChecked(true);
            themeNightRadioBtn.setChecked(false);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    private void checkWriteStoragePermissions() {
        // Collects only the permissions not yet granted and asks only when that list is non-empty;
        // the answer is just logged in onRequestPermissionsResult.
        String[] requestPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> noPermissions = new ArrayList<String>();
        for (int i = 0; i < requestPermissions.length; i++) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, requestPermissions[i])) {
                noPermissions.add(requestPermissions[i]);
            }
        }
        if (!noPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    noPermissions.toArray(new String[noPermissions.size()]),
                    REQUEST_CODE_PERMISSION_WTITE_STORAGE);
        }
    }

    private void rectFlow() {

        // The four titles follow the same order as the fragments added below.
        mTitle = new ArrayList<>(Arrays.asList(getString(R.string.vin_input), getString(R.string.vehicle_select),
                getString(R.string.controller_select), getString(R.string.obd_funcfion_select)));
        mFragments.add(new VinInputV());
        mFragments.add(new VehicleSelectV());
        mFragments.add(new ControllerSelectV());
        mFragments.add(new ObdFunctionSelectV());
        mViewPager = (ViewPager2) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new CusAdapter(this));
        // With four pages a limit of 3 keeps every page alive: from page 0, pages 1 to 3 are all
        // within three of it.
        mViewPager.setOffscreenPageLimit(3);
        TabFlowLayout tabLayout = findViewById(R.id.tabFlow);
        tabLayout.setViewPager(mViewPager)//关联，需要的是ViewPager2
                .setTextId(R.id.item_text)
                .setSelectedColor(getResources().getColor(R.color.tab_select))
                .setUnSelectedColor(getResources().getColor(R.color.tab_unselect));
        tabLayout.setAdapter(new TabFlowAdapter<String>(R.layout.item_text, mTitle) {
            @Override
            public void bindView(View view, String s, int i) {
                setText(view, R.id.item_text, s);
            }

            @Override
            public void onItemClick(View view, String s, int position) {
                super.onItemClick(view, s, position);
                // A tab tap moves the pager; setViewPager above keeps the selected tab in step
                // when the user swipes.
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onItemSelectState(View view, boolean isSelect) {
                super.onItemSelectState(view, isSelect);
                if (isSelect) {
                    setTextColor(view, R.id.item_text, getResources().getColor(R.color.tab_select));
                } else {
                    setTextColor(view, R.id.item_text, getResources().getColor(R.color.tab_unselect));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The drawer is closed first, so every entry dismisses it whatever it does next.
        drawer.closeDrawer(GravityCompat.END);
        switch (view.getId()) {
            case R.id.space1:
                // Page indices match the order of mFragments, so 0 is VIN input and 1 is vehicle
                // select.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.space2:
                mViewPager.setCurrentItem(1);
                break;

            case R.id.space3:
                startActivity(new Intent(this, LanguageSwitchActivity.class));
                break;

            case R.id.space4:
                startActivity(new Intent(this, PdfReaderActivity.class));
                break;
            case R.id.space9:
                startActivity(new Intent(this, AccountInfoActivity.class));
                break;
            case R.id.space5://检查最新版本
                checkLatestVersion(true);
                break;
            case R.id.space6://反馈
                FeedbackDialogFragment.get().title(getString(R.string.contact_cust))
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void cancel() {
                            }

                            @Override
                            public void confirm(String inputString) {
                                // The feedback dialog reports "OK" on success; any other string,
                                // null included, shows the failure message.
                                if ("OK".equals(inputString))
                                    new SweetAlertDialog(MainActivity.this,
                                            SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText(getString(R.string.note))
                                            .setContentText(getString(R.string.feedback_success))
                                            .setConfirmText(getString(R.string.confirm))
                                            .show();
                                else new SweetAlertDialog(MainActivity.this,
                                        SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(getString(R.string.note))
                                        .setContentText(getString(R.string.feedback_fail))
                                        .setConfirmText(getString(R.string.confirm))
                                        .show();
                            }
                        }).showDialog(getSupportFragmentManager());
                break;
            case R.id.space7://关于
                String note;
                final String version = AndroidTools.getAppVersionName(this);
                // A "TEST" build prefixes the version with "T", so 1.2.3 is shown as "T1.2.3".
                if ("TEST".equals(SoftwareVersion.currentVersion)) note = "T" + version;
                else note = version;
                AboutDialogFragment.get().setContent(getString(R.string.software_version) + " " + note)
                        .setSizeMode(1)
                        .hideCancelBtn(true)
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void confirm(String inputString) {

                            }
                        }).showDialog(getSupportFragmentManager());
                break;
            case R.id.space8:
                // Opens the login screen and finishes this one, which runs onDestroy and its
                // disconnect.
                startActivity(new Intent(this, LoginActivity.class));
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // isPressed is true only for a user tap; the setChecked calls in initTheme also fire this
        // listener and return here without rewriting the saved mode.
        if (!themeLightRadioBtn.isPressed() && !themeNightRadioBtn.isPressed()) {
            return;
        }
        switch (checkedId) {
            case R.id.themeLightRadioBtn:
                ThemeModeManager.setThemeMode(this, "light");
                // The window animation is set before the night mode changes, and AppCompat
                // recreates the activity when the default mode changes.
                getWindow().setWindowAnimations(android.R.style.Animation_Toast);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case R.id.themeNightRadioBtn:
                ThemeModeManager.setThemeMode(this, "dark");
                getWindow().setWindowAnimations(android.R.style.Animation_Toast);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                break;
        }
    }

    //需要把Base Context去修改一下，语言切换
    @Override
    protected void attachBaseContext(Context base) {
        // Reads the language from the application's preferences, with the same "zh" default as
        // initLanguageType, and wraps the base context in that locale.
        String language = PreferenceUtils.getPrefString(BralalorApp.get(), "LANGUAGE", "zh");
        Context localeContext = MyContextWrapper.attachBaseContext(base, language);
        final Configuration override = localeContext.getResources().getConfiguration();
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(localeContext,
                R.style.Theme_AppCompat_Empty) {
            @Override
            public void applyOverrideConfiguration(
                    Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {

                    // Copies the locale context's configuration over any override AppCompat
                    // applies, so the chosen language is kept when the override is set.
                    overrideConfiguration.setTo(override);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        };
        super.attachBaseContext(contextThemeWrapper);
    }

    @Override
    public void onBack() {
        this.finish();
    }

    @Override
    public void onMoreMenu() {
        // Opens the drawer on the END side, the same side onClick closes.
        drawer.openDrawer(GravityCompat.END);
    }

    /**
     * Returns the fragment instances already held in mFragments instead of creating new ones, so
     * the page count always equals that list's size.
     */
    class CusAdapter extends FragmentStateAdapter {
        public CusAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragments.size();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setP(IP iP) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is handled: it is consumed and finishes the activity,
        // while key-down and all other keys go to the normal dispatch.
        int Action = event.getAction();
        int keyCode = event.getKeyCode();
        if (Action == KeyEvent.ACTION_UP) {
            if (logger.isTraceEnabled()) logger.trace("onKeyDown " + keyCode);
            final IKeyCallBack iKeyCallBack = (IKeyCallBack) iActivityP;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onBack();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs every touch action at trace level, then dispatches as usual.
        if (logger.isTraceEnabled()) logger.trace("onTouchEvent " + ev.getAction());
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The presenter is told the activity is in the foreground on a new intent and on resume,
        // and in the background on pause.
        if (iActivityP != null) iActivityP.setForeground(true);
        if (logger.isTraceEnabled()) logger.trace("MainActivity onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iActivityP != null) iActivityP.setForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (iActivityP != null) iActivityP.setForeground(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the diagnostic link on every destroy, including the recreation that a theme
        // change triggers.
        DiagFactory.get().disConnect();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is recognised, and its result is only logged.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_WTITE_STORAGE:
                if (logger.isTraceEnabled())
                    logger.trace("write storage permission result " + Arrays.toString(grantResults));
                break;
            default:
                break;
        }
    }

}
