/*
 * Shows two pages, the ECU list and clear-all-DTC, in a ViewPager2 that a TabFlowLayout drives. A
 * right-side drawer switches pages, opens the language screen, returns to login, and toggles light
 * or dark mode. The locale comes from the "LANGUAGE" preference in attachBaseContext, and the
 * night mode comes from "key_theme_mode" in onCreate. While resumed, the activity listens for
 * connection changes; a disconnect shows a dialog that disconnects and finishes with result 100.
 * The same result 100 arriving from a child activity is passed upward. On creation it also posts
 * the user name and app version to a remote API without waiting for or using the reply.
 */
package com.bralalor.diag.v.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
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
import com.velrezo.sdvci.comm.ConnectListener;
import com.bralalor.diag.BralalorApp;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.AndroidTools;
import com.bralalor.diag.utils.MyContextWrapper;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.vtools.ThemeModeManager;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.UserVersion;
import com.hh.diagapi.bean.UserVersionResp;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EcuListActivity extends AppCompatActivity implements ToolbarWrapper.OnMenuItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ConnectListener {
    private static Logger logger = LogManager.getLogger(EcuListActivity.class);

    private IDiagTesterAppP iDiagTesterAppP;
    /**
     * Holds fragment instances created once in rectFlow. CusAdapter hands these same objects out
     * by position, so their order must match mTitle.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab titles, parallel to mFragments: index 0 is "show all DTC" and index 1 is "clear all
     * DTC".
     */
    private List<String> mTitle;
    //左侧滑动界面的
    private View spaceView1;
    private View spaceView2;
    private View spaceView3;
    private View spaceView4;
    private View spaceView5;

    private RadioGroup themeRadioGroup;
    private RadioButton themeLightRadioBtn;
    private RadioButton themeNightRadioBtn;
    private TextView itemText4_1;

    /**
     * actionBar
     */
    private ToolbarWrapper toolbarWrapper; //菜单
    private ViewPager2 mViewPager;
    /**
     * 侧滑主体
     */
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is fetched before anything else because uploadUserVersion, at the end of
        // onCreate, reads the account from it.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);

        setContentView(R.layout.activity_ecu_list);
        // initView must run first: initTheme and initLanguageType use the radio buttons and text
        // view it looks up. rectFlow finds its own views.
        initView();
        rectFlow();
        initTheme();
        initLanguageType();

        StringResource.get().setContext(this);
        if (logger.isTraceEnabled()) {
            logger.trace("onCreate");
        }

        uploadUserVersion();
    }

    /**
     * Builds a UserVersion with the account's user name when an account exists, the app version
     * name and type "3", and sends it as JSON through an enqueued Retrofit call. Both callbacks
     * are empty and any exception here is caught, so the screen behaves the same whether or not
     * the upload works.
     */
    private void uploadUserVersion() {
        try {
            UserVersion userVersion = new UserVersion();
            Account account = iDiagTesterAppP.getAccount();
            if (account != null) {
                userVersion.setUsername(account.getUserName());
            }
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

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added in onResume and removed in onPause, so the disconnect dialog is
        // only raised while this activity is in the foreground.
        DiagFactory.get().addConnectListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DiagFactory.get().removeConnectListener(this);
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarWrapper = new ToolbarWrapper(BralalorApp.get(), toolbar, "");
        toolbarWrapper.setOnMenuItemClickListener(this);
        drawer = findViewById(R.id.drawer_layout);

        spaceView1 = findViewById(R.id.spaceView1);
        spaceView2 = findViewById(R.id.spaceView2);
        spaceView3 = findViewById(R.id.spaceView3);
        spaceView4 = findViewById(R.id.spaceView4);
        spaceView5 = findViewById(R.id.spaceView5);


        themeRadioGroup = findViewById(R.id.themoRadioGroup);
        themeLightRadioBtn = findViewById(R.id.themeLightRadioBtn);
        themeNightRadioBtn = findViewById(R.id.themeNightRadioBtn);

        itemText4_1 = findViewById(R.id.itemText4_1);


        themeRadioGroup.setOnCheckedChangeListener(this);

        spaceView1.setOnClickListener(this);
        spaceView2.setOnClickListener(this);
        spaceView3.setOnClickListener(this);
        spaceView4.setOnClickListener(this);
        spaceView5.setOnClickListener(this);

    }

    /**
     * Only the exact value "dark" selects night mode; the empty default and any other value select
     * light mode. The setChecked calls do fire onCheckedChanged, because initView registered it,
     * but no button is pressed, so that handler returns early.
     */
    private void initTheme() {
        String mode = PreferenceUtils.getPrefString(this, "key_theme_mode", "");
        if (mode.equals("dark")) {
            themeLightRadioBtn.setChecked(false);
            themeNightRadioBtn.setChecked(true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            themeLightRadioBtn.setChecked(true);
            themeNightRadioBtn.setChecked(false);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
    /**
     * With no stored preference, "zh" is used. Values other than "en" or "zh" leave the label with
     * its layout text.
     */
    private void initLanguageType() {

        String languageType = PreferenceUtils.getPrefString(this, "LANGUAGE", "zh");
        switch (languageType) {
            case "en":
                itemText4_1.setText(getResources().getString(R.string.en));
                break;
            case "zh":
                itemText4_1.setText(getResources().getString(R.string.cn));
                break;
            default:
                break;
        }

    }


    private void rectFlow() {
        mTitle = new ArrayList<>(Arrays.asList(getString(R.string.label_show_all_dtc), getString(R.string.label_clear_all_dtc)));
        mFragments.add(new EcuListV());
        mFragments.add(new AllEcuDtcClearV());

        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new CusAdapter(this));
        // A limit of 3 is above the two pages, so both stay created. Swiping is disabled, so only
        // tab clicks and the drawer change the page.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setUserInputEnabled(false);

        TabFlowLayout tabFlowLayout = findViewById(R.id.tabFlow);
        tabFlowLayout.setViewPager(mViewPager)
                .setTextId(R.id.item_text)
                .setSelectedColor(getResources().getColor(R.color.tab_select))
                .setUnSelectedColor(getResources().getColor(R.color.tab_unselect));

        tabFlowLayout.setAdapter(new TabFlowAdapter<String>(R.layout.item_text, mTitle) {
            @Override
            public void bindView(View view, String string, int position) {
                setText(view, R.id.item_text, string);
            }

            @Override
            public void onItemClick(View view, String string, int position) {
                super.onItemClick(view, string, position);
                // The tab click selects the matching ViewPager2 position; this works because the
                // tab order is the same as the mTitle and mFragments order.
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onItemSelectState(View view, boolean isSelected) {
                super.onItemSelectState(view, isSelected);
                if (isSelected) {
                    setTextColor(view, R.id.item_text, EcuListActivity.this.getResources().getColor(R.color.tab_select));
                } else {
                    setTextColor(view, R.id.item_text, EcuListActivity.this.getResources().getColor(R.color.tab_unselect));
                }
            }
        });
    }

    class CusAdapter extends FragmentStateAdapter {

        public CusAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the prebuilt fragment at the position, valid for 0 to mFragments.size() - 1.
            return mFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragments.size();
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer is closed first for every click, including entries that have no case below.
        drawer.closeDrawer(Gravity.END);
        switch (v.getId()) {
            case R.id.spaceView1:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.spaceView2:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.spaceView4:
                startActivity(new Intent(EcuListActivity.this, LanguageSwitchActivity.class));
                break;
            case R.id.spaceView5:
                // Login is started and this activity finishes, so back from login does not return
                // here.
                startActivity(new Intent(EcuListActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Skips changes made by setChecked in initTheme, which arrive with neither button pressed,
        // so only a user tap saves a new mode.
        if (!themeLightRadioBtn.isPressed() && !themeNightRadioBtn.isPressed()) {
            return;
        }

        switch (checkedId) {
            case R.id.themeLightRadioBtn: {
                // The choice is saved through ThemeModeManager before the night mode is changed.
                // AppCompat applies setDefaultNightMode to running activities, and the toast
                // animation is set on the window just before that.
                ThemeModeManager.setThemeMode(this, "light");
                getWindow().setWindowAnimations(android.R.style.Animation_Toast);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            break;
            case R.id.themeNightRadioBtn: {
                ThemeModeManager.setThemeMode(this, "dark");
                getWindow().setWindowAnimations(android.R.style.Animation_Toast);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
            break;
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity has no usable context yet at this point, so the language preference is read
        // through BralalorApp.get(), with a default of "zh".
        Context context = MyContextWrapper.attachBaseContext(newBase, PreferenceUtils.getPrefString(BralalorApp.get(), "LANGUAGE", "zh"));
        // Captures the configuration of the localized context so the wrapper below can restore it.
        Configuration newConfig = context.getResources().getConfiguration();
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.Theme_AppCompat_Empty)
        {
            //Keep original configuration information
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration)
            {
                if (overrideConfiguration != null)
                {
                    // setTo replaces every field of AppCompat's override with the localized
                    // configuration, so the locale chosen above is not lost. A null override is
                    // passed on unchanged.
                    overrideConfiguration.setTo(newConfig);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        };
        super.attachBaseContext(contextThemeWrapper);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onMoreMenu() {
        drawer.openDrawer(Gravity.END);
    }

    @Override
    public void onBackPressed() {
        // The system back action runs the default handling and then onBack, which also calls
        // finish.
        super.onBackPressed();
        onBack();
    }

    /**
     * Of the ConnectListener callbacks, only onDisConnected acts; this and the other callbacks are
     * left empty.
     */
    @Override
    public void onStartConnect() {

    }

    @Override
    public void onConnected() {

    }

    /**
     * The confirm button dismisses the dialog, disconnects through DiagFactory, sets result 100
     * and finishes the activity. Until the user confirms, the activity stays open.
     */
    @Override
    public void onDisConnected(int code) {
        if (logger.isTraceEnabled()) {
            logger.trace("onDisConnected");
        }
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.ble_disconnected))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        DiagFactory.get().disConnect();
                        setResult(100); //设置返还状态
                        finish();//BLE连接断开，退出当前页面
                    }
                }).show();
    }


    @Override
    public void onScanStarted(boolean success) {

    }

    @Override
    public void onScanTimeOut() {

    }

    @Override
    public void connectFail(int error) {

    }

    @Override
    public void connectSuccess() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 is passed up the stack. For example, a child that finishes with 100 after a
        // disconnect makes this activity set 100 and finish too, so each activity in the chain
        // closes in turn.
        if (resultCode == 100) {
            setResult(100); //设置返还状态
            finish();
        }
    }

}
