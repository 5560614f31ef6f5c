/*
 * Hosts the eight ECU function pages of the current vehicle's ECU in a ViewPager2 that is driven
 * by a tab strip and by a right-hand drawer menu. Both kinds of navigation write the static
 * currentPage, and the DTC read and DTC clear pages also get a local broadcast. The drawer also
 * holds a light/dark theme switch, a language screen and a logout entry, and attachBaseContext
 * applies the saved language before any resources load. The activity listens for connection events
 * only while resumed. A disconnect, or a result of 100 from a child activity, finishes it with
 * result 100.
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

public class EcuFunctionActivity extends AppCompatActivity implements ToolbarWrapper.OnMenuItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ConnectListener {

    private static Logger logger = LogManager.getLogger(EcuFunctionActivity.class);
    private ToolbarWrapper toolbarWrapper;
    private ViewPager2 mViewPager;

    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitle;
    private DrawerLayout drawer;
    /**
     * Shared static page marker, written by onClick and setCurrentEcuFunctionpage. For page items
     * it equals pager index + 1 (1 to 8). It is 9 when the language screen is opened and 0 on
     * logout.
     */
    public static int currentPage;
    private View spaceView1;
    private View spaceView2;
    private View spaceView3;
    private View spaceView4;
    private View spaceView41;
    private View spaceView5;
    private View spaceView6;
    private View spaceView7;
    private View spaceView8;
    private View spaceView9;
    private IDiagTesterAppP iDiagTesterAppP;
    private RadioButton themeLightRadioBtn;
    private RadioButton themeNightRadioBtn;
    private RadioGroup themeRadioGroup;
    private TextView itemText7_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initView, because initView reads the current vehicle and
        // ECU from it to title the toolbar.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        setContentView(R.layout.activity_ecu_function);
        DiagCrashHandler.getInstance().init(this);
        initView();
        rectFlow();
        // Must run after initView, because it checks the radio buttons that initView looks up.
        initTheme();

        // Depends on itemText7_1, which initView assigns.
        initLanguageType();
        DialogV.get().setContext(this);
    }

    /**
     * Reads the LANGUAGE preference, defaulting to "zh", and labels the drawer's language item
     * with it. Any other value leaves the layout's own text.
     */
    private void initLanguageType() {
        String newLangType = PreferenceUtils.getPrefString(this, "LANGUAGE", "zh");
        switch (newLangType) {
            case "zh":
                itemText7_1.setText(getResources().getString(R.string.cn));
                break;
            case "en":
                itemText7_1.setText(getResources().getString(R.string.en));
                break;
            default:
                break;
        }
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title stays empty when there is no current vehicle or the vehicle has no current
        // ECU.
        String ecuName = "";
        Vehicle currentVehicle = iDiagTesterAppP.getCurrentVehicle();
        if (currentVehicle != null) {
            Ecu currentEcu = currentVehicle.getCurrentEcu();
            if (currentEcu != null) {
                ecuName = currentEcu.getName();
            }
        }
        toolbarWrapper = new ToolbarWrapper(BralalorApp.get(), toolbar, ecuName);
        toolbarWrapper.setOnMenuItemClickListener(this);
        drawer = findViewById(R.id.drawer_layout);
        itemText7_1 = findViewById(R.id.itemText7_1);
        spaceView1 = findViewById(R.id.spaceView1);
        spaceView2 = findViewById(R.id.spaceView2);
        spaceView3 = findViewById(R.id.spaceView3);
        spaceView4 = findViewById(R.id.spaceView4);
        spaceView41 = findViewById(R.id.spaceView41);
        spaceView5 = findViewById(R.id.spaceView5);
        spaceView6 = findViewById(R.id.spaceView6);
        spaceView9 = findViewById(R.id.spaceView9);
        spaceView7 = findViewById(R.id.spaceView7);
        spaceView8 = findViewById(R.id.spaceView8);
        // Every drawer item routes to onClick, which tells them apart by view id.
        spaceView1.setOnClickListener(this);
        spaceView2.setOnClickListener(this);
        spaceView3.setOnClickListener(this);
        spaceView4.setOnClickListener(this);
        spaceView41.setOnClickListener(this);
        spaceView5.setOnClickListener(this);
        spaceView6.setOnClickListener(this);
        spaceView9.setOnClickListener(this);
        spaceView7.setOnClickListener(this);
        spaceView8.setOnClickListener(this);

        themeRadioGroup = findViewById(R.id.themoRadioGroup);
        themeLightRadioBtn = findViewById(R.id.themeLightRadioBtn);
        themeNightRadioBtn = findViewById(R.id.themeNightRadioBtn);
        // The listener is attached before initTheme calls setChecked. onCheckedChanged then
        // ignores those programmatic changes because neither button is pressed.
        themeRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Only the stored value "dark" selects night mode. Anything else, including the empty default,
     * selects light. Both branches set AppCompat's process-wide default night mode.
     */
    private void initTheme() {
        String themodeStr = PreferenceUtils.getPrefString(this, "key_theme_mode", "");
        if (themodeStr.equals("dark")) {
            themeLightRadioBtn.setChecked(false);
            themeNightRadioBtn.setChecked(true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            themeLightRadioBtn.setChecked(true);
            themeNightRadioBtn.setChecked(false);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    private void rectFlow() {
        // Title order must match the order of mFragments, because tab position i shows pager page
        // i, e.g. position 2 is DTC clear.
        mTitle = new ArrayList<>(Arrays.asList(new String[]{getString(R.string.label_ecu_info),
                getString(R.string.label_dtc_read), getString(R.string.label_dtc_clear),
                getString(R.string.label_datastream_show), getString(R.string.label_data_writein),
                getString(R.string.label_action_test),
                getString(R.string.label_special_func),
                getString(R.string.ecu_program),
        }));
        // Each fragment is created once here and kept in the list that CusAdapter serves from.
        mFragments.add(new EcuInfoV());
        mFragments.add(new DtcReadV());
        mFragments.add(new DtcClearV());
        mFragments.add(new DataStreamV());
        mFragments.add(new DataWriteInRoutineV());
        mFragments.add(new EcuIoControlV());
        mFragments.add(new RoutineV());
        mFragments.add(new EcuProgramV());

        mViewPager = findViewById(R.id.viewpager);
        CusAdapter adapter = new CusAdapter(this);
        mViewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby pages keep
        // their state when switching.
        mViewPager.setOffscreenPageLimit(3);
        // Swiping is disabled, so pages change only through tab clicks or drawer items.
        mViewPager.setUserInputEnabled(false);

        TabFlowLayout tabFlow = findViewById(R.id.tabFlow);
        // Linking the pager lets the tab strip follow page changes made from the drawer.
        tabFlow
                .setViewPager(mViewPager)
                .setTextId(R.id.item_text)
                .setSelectedColor(getResources().getColor(R.color.tab_select))
                .setUnSelectedColor(getResources().getColor(R.color.tab_unselect))
        ;
        tabFlow.setAdapter(new TabFlowAdapter<String>(R.layout.item_text, mTitle) {
            @Override
            public void bindView(View holder, String str, int position) {
                setText(holder, R.id.item_text, str);
            }

            @Override
            public void onItemClick(View view, String str, int position) {
                super.onItemClick(view, str, position);
                mViewPager.setCurrentItem(position);
                // Sets currentPage and sends a broadcast, but only for the DTC tabs.
                setCurrentEcuFunctionpage(position);
            }

            @Override
            public void onItemSelectState(View view, boolean isSelected) {
                super.onItemSelectState(view, isSelected);
                if (isSelected) {
                    setTextColor(view, R.id.item_text,
                            getResources().getColor(R.color.tab_select));
                } else {
                    setTextColor(view, R.id.item_text,
                            getResources().getColor(R.color.tab_unselect));
                }
            }
        });
    }

    /**
     * Only positions 1 and 2 are handled. Example: tapping the third tab (position 2) sets
     * currentPage to 3 and sends "action.dtc.clear". The other tabs leave currentPage as it was
     * and send nothing.
     */
    private void setCurrentEcuFunctionpage(int position) {
        switch (position) {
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
     * Sends an action-only intent through LocalBroadcastManager, so only receivers registered with
     * it in this process see it.
     */
    public void broadcast(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(EcuFunctionActivity.this).sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // The drawer is closed first for every item, including the items that leave this screen.
        drawer.closeDrawer(Gravity.END);
        // For page items the pager index is currentPage minus one. Example: spaceView41 shows
        // index 4 (data write-in) and sets 5, and spaceView9 shows index 7 (ECU program) and sets
        // 8.
        switch (view.getId()) {
            case R.id.spaceView1:
                currentPage = 1;
                mViewPager.setCurrentItem(0);
                break;
            case R.id.spaceView2:
                currentPage = 2;
                mViewPager.setCurrentItem(1);
                broadcast("action.dtc.read");
                break;
            case R.id.spaceView3:
                currentPage = 3;
                mViewPager.setCurrentItem(2);
                broadcast("action.dtc.clear");
                break;
            case R.id.spaceView4:
                currentPage = 4;
                mViewPager.setCurrentItem(3);
                break;
            case R.id.spaceView41:
                currentPage = 5;
                mViewPager.setCurrentItem(4);
                break;
            case R.id.spaceView5:
                currentPage = 6;
                mViewPager.setCurrentItem(5);
                break;
            case R.id.spaceView6:
                currentPage = 7;
                mViewPager.setCurrentItem(6);
                break;
            case R.id.spaceView9:
                currentPage = 8;
                mViewPager.setCurrentItem(7);
                break;

            case R.id.spaceView7:
                currentPage = 9;
                // This activity is not finished, so it stays on the back stack under the language
                // screen.
                startActivity(new Intent(this, LanguageSwitchActivity.class));
                break;

            case R.id.spaceView8:
                currentPage = 0;
                // Logout opens the login screen and finishes this activity so back does not return
                // here.
                startActivity(new Intent(this, LoginActivity.class));
                this.finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The isPressed check limits saving to real user taps; programmatic setChecked calls in
        // initTheme also fire this callback. The toast window animation is set before the
        // night-mode change, because AppCompat recreates the activity when the default night mode
        // changes.
        if (themeLightRadioBtn.isPressed() || themeNightRadioBtn.isPressed()) {
            switch (checkedId) {
                case R.id.themeLightRadioBtn:
                    ThemeModeManager.setThemeMode(this, "light");
                    getWindow().setWindowAnimations(android.R.style.Animation_Toast);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case R.id.themeNightRadioBtn:
                    ThemeModeManager.setThemeMode(this, "dark");
                    getWindow().setWindowAnimations(android.R.style.Animation_Toast);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
            }
        }
    }

    /**
     * The language is read through the application context, because this activity's own context is
     * not usable until super.attachBaseContext returns. The wrapper's override replaces the
     * contents of any override configuration with the language-adjusted one before applying it, so
     * the chosen locale survives.
     */
    @Override
    protected void attachBaseContext(final Context newBase) {
        // 获取需要生效的上下文
        Context context = MyContextWrapper.attachBaseContext(newBase, PreferenceUtils.getPrefString(BralalorApp.get(), "LANGUAGE", "zh"));
        // 获取改变后的配置
        final Configuration configuration = context.getResources().getConfiguration();
        // 获取ContentThemeWrapper的上下文
        super.attachBaseContext(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Empty) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                // 应用部分改变的配置
                if (overrideConfiguration != null) {
                    overrideConfiguration.setTo(configuration);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a disconnect while another screen is in
        // front does not raise this dialog.
        DiagFactory.get().addConnectListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DiagFactory.get().removeConnectListener(this);
    }

    @Override
    public void connectSuccess() {

    }

    @Override
    public void onDisConnected(int cause) {
        if (logger.isTraceEnabled()) {
            logger.trace("onDisConnected");
        }

        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.ble_disconnected))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        DiagFactory.get().disConnect();
                        setResult(100);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void connectFail(int cause) {

    }

    @Override
    public void onScanStarted(boolean success) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onScanTimeOut() {

    }

    @Override
    public void onStartConnect() {

    }

    /**
     * Lets the hosted fragments change the toolbar's first menu item.
     */
    public void showMenuItem1(boolean showIcon, String title) {
        toolbarWrapper.showMenuItem1(showIcon, title);
    }

    public void setOnOtherMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        toolbarWrapper.setOnOtherMenuItemClickListener(onMenuItemClickListener);
    }

    @Override
    public void onBack() {
        // On page index 5 (EcuIoControlV), back is first offered to that fragment.
        // FragmentStateAdapter tags its fragments "f" plus the item id, which equals the position
        // here, hence "f5". If the fragment's currentPageNo is 2, "action.onback.pressed" is
        // broadcast and the activity stays open. Otherwise it finishes.
        if (mViewPager != null && mViewPager.getCurrentItem() == 5) {
            Fragment thisPageFrg = getSupportFragmentManager().findFragmentByTag("f5");
            if (thisPageFrg != null && thisPageFrg instanceof EcuIoControlV) {
                if (((EcuIoControlV) thisPageFrg).currentPageNo == 2) {
                    broadcast("action.onback.pressed");
                    return;
                }
            }
        }
        this.finish();
    }

    @Override
    public void onMoreMenu() {
        // Opened from the end edge to match the closeDrawer(Gravity.END) calls in onClick.
        drawer.openDrawer(Gravity.END);
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the toolbar back action.
        onBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes result 100 on to this activity's caller and closes, so a disconnect reported by a
        // child screen unwinds the whole chain.
        if (resultCode == 100) {
            setResult(100);
            finish();
        }
    }

    /**
     * Serves the fragments prebuilt in rectFlow by position, so it has eight items, in the same
     * order as mTitle.
     */
    class CusAdapter extends FragmentStateAdapter {

        public CusAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the instance stored in mFragments rather than creating a new one.
            return mFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragments.size();
        }
    }
}
