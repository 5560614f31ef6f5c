/*
 * Hosts two sub-views inside one cached layout, a picker of IO parameters and an IO control page,
 * and swaps their visibility when either sub-view calls back through switchPage. On resume on the
 * picker page it runs a SecurityAccessTask behind a progress dialog, then loads the picker data on
 * the UI thread. Menu item 1 of the hosting activity, or button 1, sends the selected parameters
 * through the control presenter. A single fuel pump or cooling fan relay set to "1" also gets a
 * delayed command that sets it back to "0". Stopping the fragment, or returning to the picker,
 * cancels that pending command and exits IO control for the current selection.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IIoParamsControlP;
import com.bralalor.diag.p.IIoParamsPickSubP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.IoParamsControlP;
import com.bralalor.diag.p.impl.IoParamsPickSubP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.task.SecurityAccessTask;
import com.bralalor.diag.v.IEcuIoControlV;
import com.bralalor.diag.v.IIoParamsControlSubV;
import com.bralalor.diag.v.IIoParamsPickSubV;
import com.bralalor.diag.v.common.DialogV;
import com.bralalor.diag.v.vlistener.IoControlMultiplePageListener;
import com.bralalor.diag.v.vtools.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class EcuIoControlV extends Fragment implements IEcuIoControlV, IoControlMultiplePageListener, OnMenuItemClickListener {

    private static Logger logger = LogManager.getLogger(EcuIoControlV.class);
    public static final int PAGE_IO_PARAMS_PICK = 1;
    public static final int PAGE_IO_PARAMS_CONTROL = 2;
    /**
     * Holds PAGE_IO_PARAMS_PICK or PAGE_IO_PARAMS_CONTROL. It is reset to the picker only when the
     * layout is first inflated, and onResume reads it to decide whether to run security access and
     * whether to enable the menu item.
     */
    public int currentPageNo;

    /**
     * view
     */
    private View contentView;
    private IIoParamsPickSubV iIoParamsPickSubV;
    private IIoParamsControlSubV iIoParamsControlSubV;

    /**
     * presenter
     */
    private IIoParamsPickSubP iIoParamsPickSubP;
    private IIoParamsControlP iIoParamsControlP;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. Its only job is the delayed relay-off command, and its queue is cleared in
     * onStop and when returning to the picker.
     */
    private Handler ioControlHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both presenters are fetched on every call, even when the cached contentView is reused,
        // so they always match what PFactory currently hands out.
        iIoParamsPickSubP = (IIoParamsPickSubP) PFactory.getInstance().getPresenter(IoParamsPickSubP.class.getName(), true);
        iIoParamsControlP = (IIoParamsControlP) PFactory.getInstance().getPresenter(IoParamsControlP.class.getName(), true);
        // The inflated view and both sub-views are built once and then reused across view
        // recreations, so the picker selection and the current page survive.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_io_control, container, false);

            iIoParamsPickSubV = new IoParamsPickSubV(getContext(), contentView);
            iIoParamsControlSubV = new IoParamsControlSubV(getActivity(), getContext(), contentView);

            iIoParamsPickSubV.setIoControlMultiplePageListener(this);
            iIoParamsControlSubV.setIoControlMultiplePageListener(this);

            currentPageNo = PAGE_IO_PARAMS_PICK;
        }
        // A reused contentView may still be attached to its previous container. Android throws
        // when a view that already has a parent is added again, so it is detached here before
        // being returned.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        if (logger.isTraceEnabled()) {
            logger.trace("vp: onCreateView");
        }
        return contentView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending posts are removed before exiting so that a queued relay-off command cannot be
        // sent after IO control has been left.
        ioControlHandler.removeCallbacksAndMessages(null);
        exitIoControl();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Security access and data loading run only on the picker page; on the control page the
        // menu item is simply enabled.
        if (currentPageNo == PAGE_IO_PARAMS_PICK) {
            DialogV.get().showProgressDialog(getString(R.string.loading));
            new SecurityAccessTask().setSecurityAccessListener(new SecurityAccessTask.SecurityAccessListener() {
                @Override
                public void securityAccessComplete(boolean openSecurityAccessSuccess) {
                    DialogV.get().cancelProgressDialog();
                    // The task may finish after the fragment has been detached; with no activity
                    // there is nothing to update, so the callback stops.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The warning prompt is checked first and the picker list is loaded
                            // afterwards, both on the UI thread because they touch views.
                            promptWithSecurityAccess(openSecurityAccessSuccess);
                            iIoParamsPickSubV.loadData();
                        }
                    });
                }

                @Override
                public void securityAccessError(String errorInfo) {
                    DialogV.get().cancelProgressDialog();
                    // Without a current vehicle and ECU there is no list to read.
                    Vehicle vehicle = ((IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true)).getCurrentVehicle();
                    if (getActivity() == null || vehicle == null || vehicle.getCurrentEcu() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iIoParamsPickSubV.loadData();
                        }
                    });
                }
            }).start();

            // On the picker page menu item 1 is passed false, so the execute action is not offered
            // until a selection exists on the control page.
            updateMenuItem(false, getString(R.string.execute));
        } else {
            updateMenuItem(true, getString(R.string.execute));
        }
        setMenuItem1ClickListener(this);
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.label_action_test));
        }
    }

    /**
     * Shows the "go to vehicle" dialog only when all four conditions hold: there is a current
     * vehicle, its model is empty, its current ECU's table name is "UP6_CAN", and security access
     * failed. For example, with an empty model, table "UP6_CAN" and a failed access, the dialog
     * appears; with any non-empty model nothing happens.
     */
    private void promptWithSecurityAccess(boolean openSecurityAccessSuccess) {

        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        Vehicle vehicle = iDiagTesterAppP.getCurrentVehicle();
        if (vehicle != null) {
            String vehicleModel = vehicle.getModel();
            Ecu ecu = vehicle.getCurrentEcu();
            if (ecu != null && TextUtils.isEmpty(vehicleModel)) {
                if (!TextUtils.isEmpty(ecu.getEcuTableName()) && ecu.getEcuTableName().equals("UP6_CAN") && openSecurityAccessSuccess == false) {
                    DialogV.get().showDialog(getString(R.string.plz_go_vehicle_for_io));
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paused fragments turn the menu item off and drop the listener, so activity menu clicks
        // cannot reach this fragment until onResume registers it again.
        updateMenuItem(false, getString(R.string.execute));
        setMenuItem1ClickListener(null);
    }

    /**
     * Left empty: presenters come from PFactory in onCreateView instead of being injected here.
     */
    @Override
    public void setP(IP p) {

    }


    @Override
    public void switchPage(int pageNo) {
        switch (pageNo) {
            case PAGE_IO_PARAMS_PICK:
                // On leaving the control page, the order is: cancel the delayed off command,
                // unregister the control presenter's receiver, then exit IO control for the
                // selected parameters.
                ioControlHandler.removeCallbacksAndMessages(null);
                iIoParamsControlP.unregisterReceiver();
                //切换到选择参数页面，退出IO测试
                exitIoControl();

                currentPageNo = PAGE_IO_PARAMS_PICK;
                iIoParamsPickSubV.setVisibility(View.VISIBLE);
                iIoParamsControlSubV.setVisibility(View.GONE);
                updateMenuItem(false, getString(R.string.execute));
                break;
            case PAGE_IO_PARAMS_CONTROL:
                // The receiver registered here is paired with the unregisterReceiver call in the
                // picker branch.
                iIoParamsControlP.registerReceiver();
                currentPageNo = PAGE_IO_PARAMS_CONTROL;
                iIoParamsPickSubV.setVisibility(View.GONE);
                iIoParamsControlSubV.setVisibility(View.VISIBLE);
                updateMenuItem(false, getString(R.string.execute));
                iIoParamsControlSubV.updateView();
                break;
            default:
                break;
        }
    }

    /**
     * Casts the host to EcuFunctionActivity. Any failure, such as a different host class, is
     * logged instead of thrown, and a detached fragment makes the call a no-op.
     */
    public void updateMenuItem(boolean enabled, String title) {
        if (getActivity() == null) {
            return;
        }
        try {
            EcuFunctionActivity ecuFunctionActivity = (EcuFunctionActivity) getActivity();
            if (enabled) {
                ecuFunctionActivity.showMenuItem1(true, title);
            } else {
                ecuFunctionActivity.showMenuItem1(false, title);
            }
        } catch (Exception e) {
            logger.error(ExceptionTools.getStackTrace(e));
        }
    }

    /**
     * Passing null clears the activity's listener; onPause relies on this.
     */
    public void setMenuItem1ClickListener(OnMenuItemClickListener listener) {
        if (getActivity() == null) {
            return;
        }
        try {
            EcuFunctionActivity ecuFunctionActivity = (EcuFunctionActivity) getActivity();
            ecuFunctionActivity.setOnOtherMenuItemClickListener(listener);
        } catch (Exception e) {
            logger.error(ExceptionTools.getStackTrace(e));
        }
    }

    /**
     * A null or empty selection sends no exit command at all.
     */
    private void exitIoControl() {
        if (iIoParamsPickSubP.getSelectedEcuIoParameters() != null && iIoParamsPickSubP.getSelectedEcuIoParameters().size() > 0) {
            iIoParamsControlP.exitIoControl(iIoParamsPickSubP.getSelectedEcuIoParameters());
        }
    }

    @Override
    public void onMenuItemClick(int menuItemId, String title) {
        // Only menuItem1 is handled; other menu ids are ignored.
        if (menuItemId == R.id.menuItem1) {
            executeIoTest();
        }
    }

    /**
     * Does nothing without a selection. Otherwise it sends the whole group first and then checks
     * whether that selection qualifies for the automatic off command.
     */
    private void executeIoTest() {
        if(iIoParamsPickSubP.getSelectedEcuIoParameters() == null || iIoParamsPickSubP.getSelectedEcuIoParameters().size() == 0){
            return;
        }
        iIoParamsControlP.outPutParamGroup(iIoParamsPickSubP.getSelectedEcuIoParameters());
        autoSetEcmOnIoTest2Off(iIoParamsPickSubP.getSelectedEcuIoParameters());
    }

    /**
     * 主继电器与风扇继电器 IO测试：单独激活为 1 后，5 秒后自动下发 0 关闭。
     * @param subscribeEcuIoParams
     */
    private void autoSetEcmOnIoTest2Off(List<EcuIoParam> subscribeEcuIoParams) {
        // The off command works on fresh copies, so setting the value to "0" later does not change
        // the EcuIoParam objects held in the picker presenter's selection.
        List<EcuIoParam> tempEcuIoParamList = copyFromEcuIoParamList(subscribeEcuIoParams);
        if (tempEcuIoParamList == null) {
            return;
        }
        // Only a single-parameter selection qualifies; for example, selecting both relays together
        // schedules no automatic off.
        if (tempEcuIoParamList.size() != 1) {
            return;
        }
        EcuIoParam tempEcuIoParam = tempEcuIoParamList.get(0);
        String paraName = tempEcuIoParam.getParaName();
        String did = tempEcuIoParam.getDid();
        String ioParamValue = tempEcuIoParam.getIoParamValue();
        if (TextUtils.isEmpty(paraName) || TextUtils.isEmpty(did)) {
            return;
        }

        boolean needSetOFF = false;
        if ("Fuel Pump Relay".equals(paraName) && "1002".equals(did)) {
            needSetOFF = true;
        }
        // The cooling fan relay is matched under two spellings, "Cooling Fan Relay#1" and "Cooling
        // Fan Relay #1", and each must come with did "1003".
        if (("Cooling Fan Relay#1".equals(paraName) && "1003".equals(did)) || ("Cooling Fan Relay #1".equals(paraName) && "1003".equals(did))) {
            needSetOFF = true;
        }
        if (!needSetOFF) {
            return;
        }

        // The value must be exactly the string "1"; "0", an empty value or any other text leaves
        // the relay as it was sent.
        if (!"1".equals(ioParamValue)) {
            return;
        }
        // After 5000 ms the copied parameter is set to "0" and its one-element list is sent again.
        // This is skipped if either the control sub-view or the control presenter is null by then,
        // and removeCallbacksAndMessages in onStop or switchPage cancels it beforehand.
        ioControlHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (iIoParamsControlSubV == null) {
                    return;
                }
                if (iIoParamsControlP == null) {
                    return;
                }
                tempEcuIoParam.setIoParamValue("0");
                iIoParamsControlP.outPutParamGroup(tempEcuIoParamList);
            }
        },5000);

        return;
    }

    /**
     * Returns null for null input and the same list instance for an empty one. Otherwise it builds
     * a new list of new EcuIoParam objects, copying field by field through getter/setter pairs.
     * Any EcuIoParam field not listed below keeps its default value in the copy.
     */
    private List<EcuIoParam> copyFromEcuIoParamList(List<EcuIoParam> ecuIoParams) {
        if (ecuIoParams == null) {
            return null;
        }
        if (ecuIoParams.size() == 0) {
            return ecuIoParams;
        }
        List<EcuIoParam> newList = new ArrayList<>();
        for (EcuIoParam ecuIoParam : ecuIoParams) {
            EcuIoParam tempEcuIoParam = new EcuIoParam();
            tempEcuIoParam.setParaName(ecuIoParam.getParaName());
            tempEcuIoParam.setParaUnit(ecuIoParam.getParaUnit());
            tempEcuIoParam.setPrase(ecuIoParam.getPrase());
            tempEcuIoParam.setMin(ecuIoParam.getMin());
            tempEcuIoParam.setMax(ecuIoParam.getMax());
            tempEcuIoParam.setFactor(ecuIoParam.getFactor());
            tempEcuIoParam.setVoffset(ecuIoParam.getVoffset());
            tempEcuIoParam.setType(ecuIoParam.getType());
            tempEcuIoParam.setIoParamValue(ecuIoParam.getIoParamValue());
            tempEcuIoParam.setIoDid(ecuIoParam.getIoDid());
            tempEcuIoParam.setDid(ecuIoParam.getDid());
            tempEcuIoParam.setIoParamsBytes(ecuIoParam.getIoParamsBytes());
            tempEcuIoParam.setIoHex(ecuIoParam.getIoHex());
            tempEcuIoParam.setIoHexDefault(ecuIoParam.getIoHexDefault());
            tempEcuIoParam.setByteStart(ecuIoParam.getByteStart());
            tempEcuIoParam.setByteLength(ecuIoParam.getByteLength());
            tempEcuIoParam.setBitPosition(ecuIoParam.getBitPosition());
            tempEcuIoParam.setBitLength(ecuIoParam.getBitLength());
            tempEcuIoParam.setExitIoHex(ecuIoParam.getExitIoHex());

            tempEcuIoParam.setCheck(ecuIoParam.isCheck());
            newList.add(tempEcuIoParam);
        }
        return newList;
    }


    /**
     * Button index 1 runs the same IO test as menu item 1; index 0 and every other index do
     * nothing.
     */
    @Override
    public void onBtnClick(int btnIndex) {
        switch (btnIndex) {
            case 1:
                executeIoTest();
                break;
            case 0:
            default:
                break;
        }
    }
}
