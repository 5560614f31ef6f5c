/*
 * Runs one diagnostic routine on screen: it lists the routine's steps, offers a button that starts
 * or stops execution, and shows the outcome as a colored result line. A presenter fetched from
 * PFactory does the actual work and calls back into this activity to refresh the step list, open
 * input dialogs, drive a progress dialog and report the result. The button's own text is the only
 * record of whether a run is in progress, and the result callback flips it back. A connection
 * listener is registered on DiagFactory only while the page is in the foreground, and a disconnect
 * closes the page with result code 100.
 */
package com.bralalor.diag.v.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.comm.ConnectListener;
import com.bralalor.diag.BralalorApp;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Routine;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.constant.DialogType;
import com.bralalor.diag.helper.FunctionDescGetter;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.IRoutineExecuteP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.RoutineExecuteP;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IRoutineExecuteActivity;
import com.bralalor.diag.v.adapter.RoutineExecuteStepAdapter;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.OnProgressDialogListener;
import com.bralalor.diag.v.dialog.impl.AlertDialogFragment;
import com.bralalor.diag.v.dialog.impl.CountDownDialogFragment;
import com.bralalor.diag.v.dialog.impl.ItemSelectDialogFragment;
import com.bralalor.diag.v.dialog.impl.MMIFuncConfigSpinnerDialogFragment;
import com.bralalor.diag.v.dialog.impl.ProgressDialogFragment;
import com.bralalor.diag.v.dialog.impl.PwdInputDialogFragment;
import com.bralalor.diag.v.dialog.impl.SpinnerDialogFragment;
import com.bralalor.diag.v.dialog.impl.SpinnerDialogFragment2;
import com.bralalor.diag.v.dialog.impl.TextInputDialogFragment;
import com.bralalor.diag.v.dialog.impl.TextShowDialogFragment;
import com.bralalor.diag.v.dialog.impl.TirePressureDialogFragment;
import com.bralalor.diag.v.vtools.OnMenuItemClickListener;
import com.bralalor.diag.vo.RoutineStep;

import java.util.List;

/**
 * 例程执行，显示例程步骤及执行结果
 */
public class RoutineExecuteActivity extends AppCompatActivity implements IRoutineExecuteActivity,
        ToolbarWrapper.OnMenuItemClickListener, View.OnClickListener, ConnectListener {
    /**
     * Used only for the page-entry info line in onResume and the trace line in onDisConnected;
     * both calls are guarded by level checks so their strings are only built when that level is
     * enabled.
     */
    private Logger logger = LogManager.getLogger(RoutineExecuteActivity.class);
    /**
     * Set once in onCreate and never replaced; every start, stop, reset and step load goes through
     * it, so nothing here touches the routine or its steps directly.
     */
    private IRoutineExecuteP iRoutineExecuteP;
    /**
     * Holds the one progress dialog that is currently open, or null when none is;
     * showProgressDialog and closeProgressDialog keep this field and the screen in step.
     */
    private ProgressDialogFragment progressDialogFragment;
    private ToolbarWrapper toolbarWrapper;
    private RecyclerView routineStepRecyclerview;
    private RoutineExecuteStepAdapter routineExecuteStepAdapter;
    private TextView routineResultText;
    /**
     * Its label doubles as run state: the routine_start text means idle and any other text means
     * executing, which onClick reads to decide between start and stop.
     */
    private Button executeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. The presenter must be fetched and given this view
        // before initView, because initView asks it for the routine. loadRoutineStep comes last,
        // because it may call refreshRoutineSteps, which needs the recycler view and adapter that
        // initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine_execute);

        iRoutineExecuteP = (IRoutineExecuteP) PFactory.getInstance().getPresenter(RoutineExecuteP.class.getName(), true);
        iRoutineExecuteP.setV(this);
        initView();
        iRoutineExecuteP.loadRoutineStep();
    }

    private void initView() {
        // The routine may be null; the toolbar title then stays the empty string and the
        // function-description lookup below receives an empty routine name.
        Routine routine = iRoutineExecuteP.getRoutine();
        String rName="";
        if(routine != null){
            // The toolbar shows whatever getLocalValue returns for the routine's name, not the raw
            // name itself.
            rName = getDiagTesterAppP().getLocalValue(routine.getName());
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The wrapper is built with the application object from BralalorApp rather than this
        // activity, and it inflates the routine_execute_more_operate menu; initRoutineFuncDesc
        // later reads item 0 of that menu.
        toolbarWrapper = new ToolbarWrapper(BralalorApp.get(), toolbar, rName, R.menu.routine_execute_more_operate);
        toolbarWrapper.setOnMenuItemClickListener(this);
        routineResultText = findViewById(R.id.routineResultText);
        executeBtn = findViewById(R.id.executeBtn);
        executeBtn.setOnClickListener(this);
        routineStepRecyclerview = findViewById(R.id.routineStepRecyclerview);
        // A vertical LinearLayoutManager gives one step per row in a plain top-to-bottom list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        routineStepRecyclerview.setLayoutManager(layoutManager);
        // The adapter starts with no steps; rows appear only once refreshRoutineSteps hands it a
        // list.
        routineExecuteStepAdapter = new RoutineExecuteStepAdapter(getBaseContext());
        routineStepRecyclerview.setAdapter(routineExecuteStepAdapter);

        // 是否显示功能说明
        initRoutineFuncDesc(toolbarWrapper, toolbar, routine);
    }

    /**
     * Looks up a function description keyed by the current vehicle's current ECU table name, ECU
     * name and routine name. It shows the first menu item only when that text is non-empty, and
     * wires that item to a dialog displaying the text.
     */
    private void initRoutineFuncDesc(ToolbarWrapper toolbarWrapper, Toolbar toolbar, Routine routine){
        Vehicle vehicle = getDiagTesterAppP().getCurrentVehicle();
        // Both values stay empty when there is no current vehicle or no current ECU, so the lookup
        // still runs, just with empty keys.
        String ecuTableName = "", ecuName = "";
        if(vehicle != null){
            Ecu ecu = vehicle.getCurrentEcu();
            if(ecu != null){
                ecuTableName = ecu.getEcuTableName();
                ecuName = ecu.getName();
            }
        }
        final String funcDescString = FunctionDescGetter.getFuncDesc(ecuTableName, ecuName, routine != null ? routine.getName() : "");
        // Assumes the inflated menu has at least one item, since item 0 is read without a size
        // check. An empty description hides it so the user is never offered an empty dialog.
        if(TextUtils.isEmpty(funcDescString)){
            toolbar.getMenu().getItem(0).setVisible(false);
        }else{
            toolbar.getMenu().getItem(0).setVisible(true);
        }
        // The listener captures the final description string, so later changes to the vehicle or
        // ECU do not alter what this menu shows until the activity is created again.
        toolbarWrapper.setOnOtherMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, String title) {
                // Repeats the empty check so a click that still arrives while the item is hidden
                // opens nothing.
                if(TextUtils.isEmpty(funcDescString)){
                    // 功能说明为空时不弹框
                    return;
                }
                // Uses a framework AlertDialog tied to this activity rather than the dialog
                // fragments used elsewhere; confirm only dismisses it and changes no state.
                new AlertDialog.Builder(RoutineExecuteActivity.this)
                        .setTitle(getString(R.string.function_description))
                        .setMessage(funcDescString)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true) // 允许用户通过点击对话框以外的区域或按返回键来取消对话框
                        .show();
            }
        });
    }

    // 获取IDiagTesterAppP
    private IDiagTesterAppP getDiagTesterAppP(){
        // Fetched fresh from PFactory on every call instead of being cached in a field, so each
        // caller gets whatever instance the factory returns at that moment.
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairing this with the removal in onPause means disconnect events only reach this page
        // while it is resumed, and the listener is not left registered after the page goes to the
        // background.
        DiagFactory.get().addConnectListener(this);
        if(logger.isInfoEnabled()){
            logger.info(getString(R.string.label_page)+getString(R.string.routine_exec)); // 例程执行
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DiagFactory.get().removeConnectListener(this);
    }

    @Override
    public void refreshRoutineSteps(List<RoutineStep> routineSteps) {
        // A null list is ignored, leaving whatever rows and visibility the list already had.
        if(routineSteps == null){
            // 数据为空时不进行后续操作
            return;
        }
        // Posted to the UI thread so the presenter may deliver steps from any thread without
        // touching views off the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no adapter is attached, a new empty one is created and set. Otherwise the
                // existing adapter receives the new list, and notifyDataSetChanged redraws every
                // row. Either way the list is then made visible.
                if(isNeedNewListAdapter()){
                    routineExecuteStepAdapter = new RoutineExecuteStepAdapter(getBaseContext());
                    routineStepRecyclerview.setAdapter(routineExecuteStepAdapter);
                }else{
                    routineExecuteStepAdapter.setRoutineStepList(routineSteps);
                    routineExecuteStepAdapter.notifyDataSetChanged();
                }
                routineStepRecyclerview.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isNeedNewListAdapter(){
        // True when the adapter field is null or the recycler view has nothing attached; either
        // case means a fresh adapter must be set before data can be shown.
        if(routineExecuteStepAdapter == null || routineStepRecyclerview.getAdapter() == null){
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The label decides the action. If it equals the localized routine_start text, the UI
        // switches to executing and a run starts; any other label, for example routine_stop after
        // a start, restores the idle UI and stops the run. In both branches the steps are reset
        // before execute or stop is called.
        if(StringResource.get().getString(R.string.routine_start).equals(executeBtn.getText())){
            routineExecutingUI();
            iRoutineExecuteP.resetRoutineStep();
            iRoutineExecuteP.executeRoutine();
        }else{
            routineNormalUI();
            iRoutineExecuteP.resetRoutineStep();
            iRoutineExecuteP.stopExecuteRoutine();
        }
    }

    // 例程执行中的UI
    private void routineExecutingUI(){
        // Clears the previous run's result before the new run begins, so an old success or failure
        // is never shown beside a new run.
        routineResultText.setText("");
        executeBtn.setText(StringResource.get().getString(R.string.routine_stop));
    }

    // 恢复到例程未执行时的UI
    private void routineNormalUI(){
        // Also called from updateRoutineExecuteResult, so finishing, failing or cancelling a run
        // all return the button to its start label.
        executeBtn.setText(StringResource.get().getString(R.string.routine_start));
    }

    /**
     * Picks a dialog fragment by dialogType and shows it with this activity's support fragment
     * manager. Each branch wraps the caller's listener so that confirm and cancel are forwarded
     * only when that listener is non-null. A dialogType matching no case shows nothing, and the
     * caller's listener is then never called.
     */
    @Override
    public void showDialog(int dialogType, String id, String addition, String content, OnDialogClickListener onDialogClickListener) {
        // 根据不同的类型显示不同的对话框
        switch (dialogType){

            case DialogType.INPUT_DATA:
                // Free-text input with content as the title; whatever text the dialog confirms is
                // forwarded unchanged.
                TextInputDialogFragment.get().title(content).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void confirm(String data) {
                        if(onDialogClickListener != null){
                            onDialogClickListener.confirm(data);
                        }
                    }

                    @Override
                    public void cancel() {
                        if(onDialogClickListener != null){
                            onDialogClickListener.cancel();
                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.INPUT_TIRE_PRESSURE: // please input tire pressure
                // The title is the localized plz_input_tire_pressure string formatted with
                // addition, so addition fills its placeholder while content is not used here.
                TirePressureDialogFragment.get().title(StringResource.get().getString(R.string.plz_input_tire_pressure, addition)).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void confirm(String data) {
                        if(onDialogClickListener != null){
                            onDialogClickListener.confirm(data);
                        }
                    }

                    @Override
                    public void cancel() {
                        if(onDialogClickListener != null){
                            onDialogClickListener.cancel();
                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_6GU6_CONFI:
            case DialogType.SELECT_CF8007_CONFI:
                // Both configuration types share this two-option spinner. The options go in as
                // JSON object text built by concatenation, with each localized label as a key
                // mapped to its value string, here "0" and "1".
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.config_high)+"\":\"0\",\""+StringResource.get().getString(R.string.config_low)+"\":\"1\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void confirm(String data) {
                        if(onDialogClickListener != null){
                            onDialogClickListener.confirm(data);
                        }
                    }

                    @Override
                    public void cancel() {
                        if(onDialogClickListener != null){
                            onDialogClickListener.cancel();
                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_8AJ0_VIBRATION_SENSITIVITY: // please select param
                // Three options whose value strings are "00", "32" and "64", assembled into the
                // same JSON object text format as the other spinners.
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.low)+"\":\"00\",\""
                                +StringResource.get().getString(R.string.middle)+"\":\"32\",\""
                                +StringResource.get().getString(R.string.high)+"\":\"64\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void confirm(String data) {
                        if(onDialogClickListener != null){
                            onDialogClickListener.confirm(data);
                        }
                    }

                    @Override
                    public void cancel() {
                        if(onDialogClickListener != null){
                            onDialogClickListener.cancel();
                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.COUNT_DOWN_DIALOG:
                // Countdown dialog whose body text is content; confirm data is forwarded as given.
                CountDownDialogFragment.get().setContent(content).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void confirm(String data) {
                        if(onDialogClickListener != null){
                            onDialogClickListener.confirm(data);
                        }
                    }

                    @Override
                    public void cancel() {
                        if(onDialogClickListener != null){
                            onDialogClickListener.cancel();
                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.ALERT_CAN_CANCEL:
                // Alert with the cancel button shown. Confirm always forwards the empty string,
                // ignoring whatever data the fragment supplies, so callers learn only which button
                // was pressed.
                AlertDialogFragment.get()
                        .setContent(content)
                        .hideCancelBtn(false)
                        .setSizeMode(1)
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm("");
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.ALERT_CAN_NOT_CANCEL:
                // Same alert but with the cancel button hidden, so normally only confirm, with an
                // empty string, reaches the caller.
                AlertDialogFragment.get()
                        .setContent(content)
                        .hideCancelBtn(true)
                        .setSizeMode(1)
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm("");
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.ALERT_TEXT_SHOW:
                // Read-only text dialog; like the alerts, confirm forwards an empty string rather
                // than the fragment's data.
                TextShowDialogFragment.get()
                        .setContent(content)
                        .setSizeMode(1)
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm("");
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        })
                        .showDialog(getSupportFragmentManager());
                break;

            case DialogType.ALERT_YN:
                // Alert whose buttons read yes and no: yes arrives as confirm with an empty
                // string, no arrives as cancel.
                AlertDialogFragment.get()
                        .setContent(content)
                        .hideCancelBtn(false)
                        .setConfirmText(getString(R.string.yes))
                        .setCancelText(getString(R.string.no))
                        .setSizeMode(1)
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm("");
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.INPUT_PWD:
                // Password entry with content as the title; the entered text is forwarded through
                // confirm unchanged.
                PwdInputDialogFragment.get().title(content).setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void confirm(String data) {
                        if(onDialogClickListener != null){
                            onDialogClickListener.confirm(data);
                        }
                    }

                    @Override
                    public void cancel() {
                        if(onDialogClickListener != null){
                            onDialogClickListener.cancel();
                        }
                    }
                }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_CF8007_FOR_DASH:
            case DialogType.SELECT_CF4008_FOR_DASH:
            case DialogType.SELECT_CF7009A9B_FOR_DASH:
                // 此时为 spinner选择0或1
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.abroad)+"\":\"0\",\""+StringResource.get().getString(R.string.domestic)+"\":\"1\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_CF8007_FOR_MMI:
                // Three options with value strings "0", "11" and "12", listed as one JSON object
                // in that order.
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.abroad)+"\":\"0\",\""+StringResource.get().getString(R.string.domestic_tc)+"\":\"11\",\""
                                +StringResource.get().getString(R.string.domestic_no_tc)+"\":\"12\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_ABS_BOSCH_103MB_EOL_STATUS:
                // Here the first listed label maps to "1" and the second to "0", the reverse of
                // the order used by most other two-option spinners.
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.eol_completed)+"\":\"1\",\""
                                +StringResource.get().getString(R.string.eol_not_completed)+"\":\"0\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_CF5009_FOR_DASH:
                // Three options mapping to "0", "1" and "2"; the BCM variant below offers only the
                // first two of these.
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.abroad)+"\":\"0\",\""+StringResource.get().getString(R.string.domestic_high)+"\":\"1\",\""
                                +StringResource.get().getString(R.string.domestic_low)+"\":\"2\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_CF5009_ENABLED:
                // Two options mapping to the two-character strings "01" and "02".
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.enable)+"\":\"01\",\""
                                +StringResource.get().getString(R.string.disable)+"\":\"02\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_CF5009_FOR_BCM:
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.abroad)+"\":\"0\",\""+StringResource.get().getString(R.string.domestic_high)+"\":\"1\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_CF12511_PUMP_SWITCH:
                // Two options mapping to "00" and "01"; the first listed label carries "00".
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.off)+"\":\"00\",\""
                                +StringResource.get().getString(R.string.on)+"\":\"01\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_8AJ0_FOR_DASH:
            case DialogType.SELECT_CF4009_FOR_DASH:
                // Same two labels and values as the dashboard cases above, repeated for two more
                // dialog types.
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.abroad)+"\":\"0\",\""+StringResource.get().getString(R.string.domestic)+"\":\"1\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_CF8007_FUNC_CONFI:
            case DialogType.SELECT_CF8007_NET_CONFI:
                // Unlike the other spinners, this one gets content itself as its data and is given
                // no title.
                SpinnerDialogFragment2.get()
                        .data(content)
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        })
                        .showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_CF8007_HIGH_BCM_FUNC_CONFIG:
            case DialogType.SELECT_CF8007_LOW_BCM_FUNC_CONFIG:
                // Both BCM configuration types share these two options, where the first label maps
                // to "1" and the second to "0".
                SpinnerDialogFragment.get().title(content)
                        .data("{\""+StringResource.get().getString(R.string.vehicle_msc)+"\":\"1\",\""
                                +StringResource.get().getString(R.string.vehicle_not_msc)+"\":\"0\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_CF8007_MMI_FUNC_CONFIG:
                // Four options mapping to "1" through "4", with content used as the title.
                SpinnerDialogFragment.get()
                        .title(content)
                        .data("{\""+StringResource.get().getString(R.string.domestic_no_tc_msc)+"\":\"1\",\""
                                +StringResource.get().getString(R.string.domestic_tc_msc)+"\":\"2\",\""
                                +StringResource.get().getString(R.string.abroad_no_tc_msc)+"\":\"3\",\""
                                +StringResource.get().getString(R.string.abroad_tc_msc)+"\":\"4\"}")
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        }).showDialog(getSupportFragmentManager());
                break;

            case DialogType.ITEM_SELECTED_DIALOG: // please choice type
                // Splits content on the pipe character. With two parts they become the title and
                // the data; with three, the first is the title and the last two are rejoined with
                // a pipe as the data. Any other count leaves both empty. For example "T|A|B" gives
                // title "T" and data "A|B", while "T|A|B|C" gives two empty strings.
                String title="", data="";
                if(!TextUtils.isEmpty(content)){
                    // The pipe is escaped because String.split takes a regular expression.
                    // Trailing empty parts are dropped, so "T|A|" splits into two parts and yields
                    // title "T" and data "A".
                    String[] values = content.split("\\|");
                    if(values != null && values.length == 2){
                        title = values[0];
                        data  = values[1];
                    }
                    if(values != null && values.length == 3) { // 格式为 title|数据|数据
                        title = values[0];
                        data = values[1] + "|" + values[2];
                    }
                }
                ItemSelectDialogFragment.get()
                        .title(title)
                        .data(data)
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        })
                        .showDialog(getSupportFragmentManager());
                break;

            case DialogType.SELECT_MMI_FUNC_CONFI: // select func config
                // The title is always the localized plz_select_func_config text, and content goes
                // in as the data for this dialog.
                MMIFuncConfigSpinnerDialogFragment.get()
                        .title(StringResource.get().getString(R.string.plz_select_func_config))
                        .data(content)
                        .setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void confirm(String data) {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.confirm(data);
                                }
                            }

                            @Override
                            public void cancel() {
                                if(onDialogClickListener != null){
                                    onDialogClickListener.cancel();
                                }
                            }
                        })
                        .showDialog(getSupportFragmentManager());
                break;
        }

    }

    // ******************************************ProgressDialog******************
    @Override
    public void showProgressDialog(String title, int max, OnProgressDialogListener onProgressDialogListener) {
        // Any dialog already open is dismissed first, so the field tracks at most one progress
        // dialog and an earlier one is not left orphaned on screen.
        closeProgressDialog();
        progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.title(title)
                .max(max)
                .setOnProgressDialogListener(onProgressDialogListener)
                .showDialog(getSupportFragmentManager());
    }

    @Override
    public void publishProgress(int progress) {
        // Must follow showProgressDialog and come before closeProgressDialog, because the field is
        // null outside that window.
        progressDialogFragment.publishProgress(progress);
    }

    @Override
    public void closeProgressDialog() {
        // Dismissing and then nulling the field means a repeated call, or a call when nothing was
        // shown, does nothing.
        if(progressDialogFragment != null){
            progressDialogFragment.dismiss();
            progressDialogFragment = null;
        }
    }

    // 更新例程执行结果
    @Override
    public void updateRoutineExecuteResult(boolean success, String content) {
        // Success sets green text with the fixed success string. On failure, a content of exactly
        // "cancel" only restores the button, leaving the result text and its color untouched. An
        // empty content shows the generic failure string, and any other content shows what
        // getLocalValue returns for it, in red.
        String msg = "";
        if(success){
            routineResultText.setTextColor(getResources().getColor(R.color.green_pur));
            msg = StringResource.get().getString(R.string.routine_exec_success);
        }else{
            if("cancel".equals(content)){
                // 如果msg为cancel，则不显示结果，只恢复按钮
                routineNormalUI();
                return;
            }
            routineResultText.setTextColor(getResources().getColor(R.color.red_pur));
            if(TextUtils.isEmpty(content)){
                msg = StringResource.get().getString(R.string.routine_exec_fail);
            }else{
                msg = getDiagTesterAppP().getLocalValue(content);
            }
        }
        routineResultText.setText(msg);
        routineNormalUI();
    }

    // -------------------------------ToolbarWrapper----------------------------------

    @Override
    public void onBack() {
        // The toolbar back action just finishes the page, with no result set and no stop request
        // sent to the presenter.
        finish();
    }

    @Override
    public void onMoreMenu() {}

    /**
     * Only onDisConnected acts on connection events; the scan, connect and failure callbacks are
     * intentionally empty here.
     */
    @Override
    public void onScanStarted(boolean result) {}

    @Override
    public void onStartConnect() {}

    @Override
    public void connectSuccess() {}

    @Override
    public void connectFail(int code) {}

    /**
     * Warns that the link dropped. Confirming dismisses the warning, calls disConnect on
     * DiagFactory, sets result code 100 for the activity that launched this one, and finishes.
     * Until the user confirms, the page stays open behind the warning.
     */
    @Override
    public void onDisConnected(int code) {
        if(logger.isTraceEnabled()){
            logger.trace("onDisConnected");
        }
        new SweetAlertDialog(RoutineExecuteActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.ble_disconnected))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        DiagFactory.get().disConnect();
                        RoutineExecuteActivity.this.setResult(100);
                        RoutineExecuteActivity.this.finish();
                    }
                })
                .show();
    }

    @Override
    public void onConnected() {}

    @Override
    public void onScanTimeOut() {}

    /**
     * Left empty, so a request to finish the current activity through this interface has no effect
     * on this page.
     */
    @Override
    public void finishCurActivity() {}

    /**
     * Ignored: the presenter link is made the other way, through setV in onCreate, so a presenter
     * passed here is not stored.
     */
    @Override
    public void setP(IP p) {}
}
