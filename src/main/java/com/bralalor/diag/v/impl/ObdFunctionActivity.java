/*
 * Shows the function screen for the current ECU. The toolbar is titled with the current vehicle's
 * current ECU name. A right-side drawer holds navigation, language and theme entries, and a
 * ViewPager2 shows the pages, which change only through its tab strip. onCreate gets the presenter
 * first because initView reads the current vehicle from it. The views must exist before initTheme
 * and initLanguageType apply the stored preferences. Tab clicks and drawer clicks write the shared
 * static currentPage, and some of them send local broadcasts. While resumed, the activity listens
 * for DiagFactory connection events. A disconnect, or a child result of 100, ends it with result
 * 100.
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

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.comm.ConnectListener;
import com.bralalor.diag.BralalorApp;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.exception.DiagCrashHandler;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.MyContextWrapper;
import com.bralalor.diag.v.common.DialogV;
import com.bralalor.diag.v.vtools.OnMenuItemClickListener;
import com.bralalor.diag.v.vtools.ThemeModeManager;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObdFunctionActivity extends AppCompatActivity implements ToolbarWrapper.OnMenuItemClickListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, ConnectListener {
    /**
     * Static, so one logger serves every instance of this activity.
     */
    private static Logger logger = LogManager
            .getLogger(ObdFunctionActivity.class);
    private ViewPager2 mViewPager;
    private List<String> mTitle;
    private List<Fragment> mFragments = new ArrayList<>();
    private IDiagTesterAppP iDiagTesterAppP;
    private DrawerLayout drawer;
    private ToolbarWrapper toolbarWrapper;

    /**
     * Public and static, so the value is shared by all instances and outlives this activity. This
     * class writes 1 for the first page, 2 and 3 for tab positions 1 and 2, 9 when opening the
     * language switch, and 0 when going to login.
     */
    public static int currentPage;

    private TextView itemText7_1;

    private View spaceView1;
    private View spaceView7;
    private View spaceView8;

    private RadioGroup themeRadioGroup;
    private RadioButton themeLightRadioBtn;
    private RadioButton themeNightRadioBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before any view is built because initView calls getCurrentVehicle on this
        // presenter.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(),
                true);
        setContentView(R.layout.activity_obd_function);
        // The crash handler is initialised with this activity on every creation.
        DiagCrashHandler.getInstance().init(this);
        // Order matters: initView must run before rectFlow, initTheme and initLanguageType,
        // because those use the radio buttons and itemText7_1 that it looks up; otherwise they hit
        // null fields.
        initView();
        rectFlow();
        initTheme();
        initLanguageType();
        // DialogV is handed this activity as its context, so dialogs it shows are tied to this
        // screen.
        DialogV.get().setContext(this);
    }

    private void initLanguageType(){
        // Defaults to "zh" when nothing is stored; any value other than "zh" or "en" matches no
        // case and leaves the label text from the layout unchanged.
        String languageType = PreferenceUtils.getPrefString(this,"LANGUAGE","zh");
        switch (languageType) {
            case "zh":
                itemText7_1.setText(getResources().getString(R.string.cn));
                break;
            case "en":
                itemText7_1.setText(getResources().getString(R.string.en));
                break;
        }
    }


    private void initView() {
        Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        // Stays empty when there is no current vehicle or the vehicle has no current ECU, so the
        // toolbar gets an empty name rather than null.
        String ecuName = "";
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        if (vehicle != null) {
            Ecu ecu = vehicle.getCurrentEcu();
            if (ecu != null) {
                ecuName = ecu.getName();
            }
        }
        // The wrapper is built with the application context from BralalorApp.get(), not this
        // activity, and reports menu actions back through onBack and onMoreMenu.
        toolbarWrapper = new ToolbarWrapper(BralalorApp.get(), toolbar, ecuName);
        toolbarWrapper.setOnMenuItemClickListener(this);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        itemText7_1 = findViewById(R.id.itemText7_1);

        spaceView1 = findViewById(R.id.spaceView1);
        spaceView7 = findViewById(R.id.spaceView7);
        spaceView8 = findViewById(R.id.spaceView8);
        spaceView1.setOnClickListener(this);
        spaceView7.setOnClickListener(this);
        spaceView8.setOnClickListener(this);

        themeRadioGroup = findViewById(R.id.themoRadioGroup);
        themeLightRadioBtn = findViewById(R.id.themeLightRadioBtn);
        themeNightRadioBtn = findViewById(R.id.themeNightRadioBtn);
        // Checked changes made in code also reach onCheckedChanged; the isPressed guard there
        // separates them from user taps.
        themeRadioGroup.setOnCheckedChangeListener(this);
    }

    private void initTheme() {
        // Only the exact value "dark" selects night mode; the empty default and any other value
        // fall through to light.
        String theme = PreferenceUtils.getPrefString(this,"key_theme_mode", "");
        if (theme.equals("dark")) {
            themeLightRadioBtn.setChecked(false);
            themeNightRadioBtn.setChecked(true);
            // setDefaultNightMode sets a process-wide default, not just this activity's mode.
            AppCompatDelegate.setDefaultNightMode((AppCompatDelegate.MODE_NIGHT_YES));
        } else {
            themeLightRadioBtn.setChecked(true);
            themeNightRadioBtn.setChecked(false);
            AppCompatDelegate.setDefaultNightMode((AppCompatDelegate.MODE_NIGHT_NO));
        }
    }

    private void rectFlow() {
        //添加页面
        mTitle = new ArrayList<>(Arrays.asList(getString(R.string.label_ecu_info)));
        mFragments.add(new EcuInfoV());
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new CusAdapter(this));
        // Keeps up to three pages on each side of the current one alive instead of destroying
        // them.
        mViewPager.setOffscreenPageLimit(3);
        // Swiping is disabled, so pages change only through tab clicks and setCurrentItem calls in
        // this class.
        mViewPager.setUserInputEnabled(false);

        TabFlowLayout tabFlowLayout = findViewById(R.id.tabFlow);
        tabFlowLayout
                .setViewPager(mViewPager)
                .setTextId(R.id.item_text)
                .setSelectedColor(getResources().getColor(R.color.tab_select))
                .setUnSelectedColor(getResources().getColor(R.color.tab_unselect));

        tabFlowLayout.setAdapter(new TabFlowAdapter<String>(R.layout.item_text,mTitle){

            @Override
            public void bindView(View v, String item, int pos) {
                setText(v,R.id.item_text,item);
            }

            @Override
            public void onItemClick(View v, String item, int pos) {
                super.onItemClick(v, item, pos);
                // The pager moves first and then the page-specific state and broadcast follow; for
                // example, tapping position 1 shows page 1, sets currentPage to 2 and sends
                // "action.dtc.read".
                mViewPager.setCurrentItem(pos);
                setCurrentEcuFunctionpage(pos);
            }

            @Override
            public void onItemSelectState(View v,boolean isChecked) {
                super.onItemSelectState(v,isChecked);
                if (isChecked){
                    setTextColor(v,R.id.item_text,getResources().getColor(R.color.tab_select));
                }else {
                    setTextColor(v,R.id.item_text,getResources().getColor(R.color.tab_unselect));
                }
            }
        });

    }

    /**
     * Maps a tab position to currentPage and a refresh broadcast: 1 gives 2 with
     * "action.dtc.read", 2 gives 3 with "action.dtc.clear", and any other position changes
     * nothing.
     */
    private void setCurrentEcuFunctionpage(int pos) {
        switch (pos){
            case 1:
                currentPage = 2;
                broadcast("action.dtc.read");
                break;
            case 2:
                currentPage = 3;
                broadcast("action.dtc.clear");
                break;
        }
    }

    /**
     * 发广播通知dtcread或者dtcclear视图进行刷新
     * @param action
     */
    public void broadcast(String action) {
        // The intent carries only an action. LocalBroadcastManager delivers it within this process
        // to receivers registered for that action.
        Intent intent = new Intent(action);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // The drawer is closed for every click, before the clicked entry is handled.
        drawer.closeDrawer(Gravity.END);
        switch (v.getId()) {
            case R.id.spaceView1:
                currentPage = 1;
                mViewPager.setCurrentItem(0);
                break;
            case R.id.spaceView7:
                currentPage = 9;
                startActivity(new Intent(this,LanguageSwitchActivity.class));
                break;
            case R.id.spaceView8:
                currentPage = 0;
                // finish() after starting login removes this screen, so going back from login does
                // not return here.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // isPressed is true only during a user touch, so the programmatic setChecked calls in
        // initTheme do not store the theme again or reset the night mode.
        if (themeLightRadioBtn.isPressed() || themeNightRadioBtn.isPressed()) {
            switch (checkedId) {
                case R.id.themeLightRadioBtn:
                    ThemeModeManager.setThemeMode(this, "light");
                    // The window animation is set before the night mode changes, so the activity
                    // recreation that the mode change causes uses the toast animation.
                    getWindow().setWindowAnimations(android.R.style.Animation_Toast);
                    AppCompatDelegate.setDefaultNightMode((AppCompatDelegate.MODE_NIGHT_NO));
                    break;
                case R.id.themeNightRadioBtn:
                    ThemeModeManager.setThemeMode(this, "dark");
                    getWindow().setWindowAnimations(android.R.style.Animation_Toast);
                    AppCompatDelegate.setDefaultNightMode((AppCompatDelegate.MODE_NIGHT_YES));
                    break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Read through the application context because this activity's own context is not attached
        // yet at this point.
        String language = PreferenceUtils.getPrefString(BralalorApp.get(),"LANGUAGE","zh");
        Context context = MyContextWrapper.attachBaseContext(newBase, language);

        // keep the localized configuration when an override configuration is applied
        final Configuration configuration = context.getResources().getConfiguration();
        // AppCompat may apply an override configuration to this context. setTo copies every field
        // of the localized configuration captured above into that override, so the applied
        // configuration equals it.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.Theme_AppCompat_Empty){
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                // A null override is passed to super unchanged.
                if (overrideConfiguration != null) {
                    overrideConfiguration.setTo(configuration);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        };

        super.attachBaseContext(wrapper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so connection callbacks arrive only while
        // this screen is in the foreground; the two calls must stay paired.
        DiagFactory.get().addConnectListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DiagFactory.get().removeConnectListener(this);
    }

    @Override
    public void onDisConnected(int reason) {
        if (logger.isTraceEnabled()) {
            logger.trace("onDisConnected");
        }
        // The dialog stays up until confirmed; only the confirm button disconnects and closes the
        // screen.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.ble_disconnected))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        DiagFactory.get().disConnect();
                        // Result 100 is the signal this class also watches for in
                        // onActivityResult, so a disconnect closes every screen started this way
                        // up the chain.
                        setResult(100);
                        finish();
                    }
                })
                .show();
    }

    //------------------------------------------------------------------------------------------
    // ToolbarWrapper setter methods
    //------------------------------------------------------------------------------------------
    public void showMenuItem1(boolean show, String ecuName) {
        toolbarWrapper.showMenuItem1(show, ecuName);
    }

    public void setOnOtherMenuItemClickListener(OnMenuItemClickListener onOtherMenu) {
        toolbarWrapper.setOnOtherMenuItemClickListener(onOtherMenu);
    }

    //------------------------------------------------------------------------------------------
    // ToolbarWrapper Callbacks
    //------------------------------------------------------------------------------------------
    @Override
    public void onBack() {
        // ViewPager2's FragmentStateAdapter tags fragments "f" plus the item id, and the item id
        // defaults to the position, so "f5" is the fragment at page 5. Only when that fragment is
        // an EcuIoControlV on its page number 2 does back send "action.onback.pressed" instead of
        // finishing.
        if (mViewPager != null && mViewPager.getCurrentItem() == 5) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("f5");
            if (currentFragment!=null && currentFragment instanceof EcuIoControlV
                    && ((EcuIoControlV) currentFragment).currentPageNo == 2) {
                broadcast("action.onback.pressed");
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onMoreMenu() {
        drawer.openDrawer(Gravity.END);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same path as the toolbar back action.
        onBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of 100 is passed on, whatever the request code, so the whole chain
        // unwinds.
        if (resultCode == 100) {
            setResult(100);
            finish();
        }
    }

    /**
     * Only onDisConnected reacts here; the other listener callbacks are required by
     * ConnectListener and do nothing.
     */
    @Override
    public void onScanStarted(boolean b) {

    }

    @Override
    public void onScanTimeOut() {

    }

    @Override
    public void connectSuccess() {

    }

    @Override
    public void connectFail(int i) {

    }

    @Override
    public void onStartConnect() {

    }

    @Override
    public void onConnected() {

    }

    /**
     * An inner class, so it reads the activity's mFragments list directly.
     */
    class CusAdapter extends FragmentStateAdapter {

        public CusAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            // Returns the instance already built in rectFlow instead of creating a new one, so the
            // position must be below mFragments.size().
            return mFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragments.size();
        }
    }
}
