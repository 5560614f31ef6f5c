/*
 * Lists controllers supplied by its presenter and shows the chosen controller's text. On
 * confirmation it starts a device connection through DiagFactory and later opens
 * EcuFunctionActivity through showEcuInfo. The presenter is fetched from PFactory and bound with
 * setV in onCreateView before loadData, so it can push rows into refreshData and the label into
 * refreshControllerSelect. The connect listener and the presenter's receiver are registered in
 * onResume and removed in onPause, so the fragment is subscribed to SDK connection callbacks only
 * while resumed. Those callbacks drive one shared progress dialog. After a successful connect, the
 * firmware version is read off the UI thread and decides whether the selected ECU info is loaded.
 */
package com.bralalor.diag.v.impl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertLeftDialog;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.comm.ConnectListener;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.ControllerSelectBean;
import com.bralalor.diag.p.IControllerSelectP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.ControllerSelectP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IControllerSelectV;
import com.bralalor.diag.v.adapter.ControllerSelectAdapter;
import com.bralalor.diag.v.common.DiagToast;

import java.util.List;

/********************************************************************
 *  获取Ecu信息,注册广播,
 *  控制坐标选择ECU
 *
 ********************************************************************/
public class ControllerSelectV extends Fragment implements IControllerSelectV, View.OnClickListener, ConnectListener {
    private static Logger logger = LogManager.getLogger(ControllerSelectV.class);
    /**
     * Assigned in onCreateView, so the lifecycle methods and SDK callbacks below rely on
     * onCreateView having run first.
     */
    private IControllerSelectP iControllerSelectP;

    /**
     * Root view cached on the fragment instance, so widgets and the adapter are built once even if
     * onCreateView runs again.
     */
    private View contentView;
    private ImageButton nextBtn;
    private TextView vehicleSelectText;
    private RecyclerView controllerSelectRecyclerview;
    private ControllerSelectAdapter controllerSelectAdapter;
    /**
     * The single progress dialog, or null; it is written only inside runOnUiThread blocks, and
     * onPause dismisses it directly.
     */
    private SweetAlertDialog progressDialog;

    public ControllerSelectV() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up and rebound on every view creation, so presenter callbacks reach this instance
        // even when contentView is reused.
        iControllerSelectP = (IControllerSelectP) PFactory.getInstance().getPresenter(
                ControllerSelectP.class.getName(), true);
        iControllerSelectP.setV(this);

        // Inflate and wire the widgets only the first time; later calls keep the same view tree,
        // adapter and click listener.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_controller_select, container, false);
            vehicleSelectText = (TextView) contentView.findViewById(R.id.vehicleSelectText);
            nextBtn = (ImageButton) contentView.findViewById(R.id.nextBtn);
            nextBtn.setOnClickListener(this);

            controllerSelectRecyclerview = (RecyclerView) contentView.findViewById(R.id.controllerSelectRecyclerview);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            controllerSelectRecyclerview.setLayoutManager(manager);
            controllerSelectAdapter = new ControllerSelectAdapter(getContext());
            controllerSelectRecyclerview.setAdapter(controllerSelectAdapter);
        }
        // A reused contentView can still be attached to its previous container, and adding a view
        // that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        // Runs after setV and after the widgets exist, so the presenter can call refreshData and
        // refreshControllerSelect right away.
        iControllerSelectP.loadData();
        return contentView;
    }

    @Override
    public void setP(IP iPresenter) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause undoes both registrations, so connection events and broadcasts are handled only
        // while the fragment is in the foreground.
        DiagFactory.get().addConnectListener(this);
        iControllerSelectP.registerReceiver();
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.controller_select));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DiagFactory.get().removeConnectListener(this);
        iControllerSelectP.unregisterReceiver();
        // Dismisses on the calling thread without clearing the field; a later cancelProgressDialog
        // sets it to null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void refreshData(List<ControllerSelectBean> controllerSelectBeanList) {
        // Same decision as isNeedNewAdapter: install a fresh adapter when the list no longer holds
        // ours, otherwise update the existing one and notify it.
        if (isNeedNewAdapter()) {
            controllerSelectAdapter = new ControllerSelectAdapter(getContext());
            controllerSelectAdapter.setControllerSelectBeanList(controllerSelectBeanList);
            controllerSelectRecyclerview.setAdapter(controllerSelectAdapter);
        } else {
            controllerSelectAdapter.setControllerSelectBeanList(controllerSelectBeanList);
            controllerSelectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshControllerSelect(String text) {
        vehicleSelectText.setText(text);
    }

    @Override
    public void showEcuInfo() {
        Intent goFunctionSelect = new Intent(getActivity(), EcuFunctionActivity.class);
        startActivityForResult(goFunctionSelect, 0);
    }

    /**
     * True when there is no adapter, the RecyclerView has none, or it holds a different instance.
     * For example, if another adapter was set on the list, the next refreshData installs a new one
     * instead of updating an adapter that is not displayed.
     */
    private boolean isNeedNewAdapter() {
        return (controllerSelectAdapter == null
                || controllerSelectRecyclerview.getAdapter() == null
                || controllerSelectRecyclerview.getAdapter() != controllerSelectAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBtn:
                // Connecting happens only from this dialog's confirm button; cancelling leaves the
                // state unchanged.
                new SweetAlertLeftDialog(getContext(), 3)
                        .setTitleText(getContext().getString(R.string.note))
                        .setContentText(getString(R.string.controller_select_tips))
                        .setCancelText(getContext().getString(R.string.cancel))
                        .setConfirmText(getContext().getString(R.string.confirm))
                        .setConfirmClickListener(new SweetAlertLeftDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertLeftDialog sweetAlertLeftDialog) {
                                sweetAlertLeftDialog.dismiss();
                                // The controller label is the guard. An empty label means nothing
                                // was chosen, so no connect is attempted and an error toast is
                                // shown instead.
                                if (!TextUtils.isEmpty(vehicleSelectText.getText())) {
                                    DiagFactory.get().connect();
                                } else {
                                    DiagToast.showError(getContext(), getString(R.string.plz_select_controller));
                                }
                            }
                        })
                        .show();
                break;
        }
    }

    /***********SDK****************SDK************************SDK************/
    //start scan vci
    @Override
    public void onScanStarted(boolean b) {
        // The boolean argument is ignored; scan start only shows progress text.
        showProgressDialog(getString(R.string.start_scan_ble));
    }

    //scan vci failed
    @Override
    public void onScanTimeOut() {
        // Runs before the activity check because cancelProgressDialog performs its own check.
        cancelProgressDialog();
        // The callback can arrive after the fragment is detached, when there is no activity to
        // build a dialog on.
        if (getActivity() == null) {
            return;
        }
        new SweetAlertLeftDialog(getActivity(), 3)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.scan_nothing_vci))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertLeftDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertLeftDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Confirming the notice also calls disConnect on the SDK.
                        DiagFactory.get().disConnect();
                    }
                }).show();
    }

    //start connect vci
    @Override
    public void onStartConnect() {
        showProgressDialog(getString(R.string.start_connect_ble));
    }

    @Override
    public void connectSuccess() {
        if (logger.isTraceEnabled()) {
            logger.trace("connectSuccess");
        }
        if (getActivity() != null) {
            DiagToast.showSuccess(getActivity(), getString(R.string.ble_connect_success));
        }

        // getFirmwareVersion runs in doInBackground off the UI thread. onPostExecute then handles
        // the result on the UI thread, where dialogs may be shown.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return DiagFactory.get().getFirmwareVersion();
            }

            @Override
            protected void onPostExecute(String firmwareVersion) {
                super.onPostExecute(firmwareVersion);
                // The connecting progress dialog stays up until the firmware read finishes.
                cancelProgressDialog();
                logger.info("firmwareVersion:" + firmwareVersion);
                if (getActivity() == null) {
                    return;
                }
                // There are three outcomes. A null or empty version shows the invalid-device
                // notice. Any value other than the literal "010D" shows the upgrade warning.
                // Exactly "010D" makes the presenter load the selected ECU info. For example,
                // "010C" gets the warning and no ECU info is loaded.
                if (TextUtils.isEmpty(firmwareVersion)) {
                    new SweetAlertLeftDialog(getActivity(), 3)
                            .setTitleText(getActivity().getString(R.string.note))
                            .setContentText(getString(R.string.vci_invalid))
                            .setConfirmText(getActivity().getString(R.string.confirm))
                            .show();
                } else if (!"010D".equals(firmwareVersion)) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getActivity().getString(R.string.note))
                            .setContentText(getString(R.string.need_upgrade_firmwareversion))
                            .setConfirmText(getActivity().getString(R.string.confirm))
                            .show();
                } else {
                    iControllerSelectP.loadSelectedEcuInfo();
                }
            }
        }.execute();
    }

    @Override
    public void connectFail(int i) {
        // Same handling as a scan timeout: clear the progress dialog, then show a notice whose
        // confirm button disconnects. The error code is unused.
        cancelProgressDialog();
        if (getActivity() == null) {
            return;
        }
        new SweetAlertLeftDialog(getActivity(), 3)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.connect_blevci_fail))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertLeftDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertLeftDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        DiagFactory.get().disConnect();
                    }
                }).show();
    }

    @Override
    public void onConnected() {
        if (logger.isTraceEnabled()) {
            logger.trace("onConnected");
        }
        // Loads the selected ECU info directly on this callback, with no firmware check on this
        // path.
        iControllerSelectP.loadSelectedEcuInfo();
    }

    @Override
    public void onDisConnected(int i) {
        if (logger.isTraceEnabled()) {
            logger.trace("onDisConnected:" + i);
        }
        // Clears any scan or connect progress dialog still on screen.
        cancelProgressDialog();
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread; it does nothing
     * once the fragment has no activity.
     */
    public void showProgressDialog(final String titleText) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Already on the UI thread here, so the nested runOnUiThread runs at once and
                // dismisses any old dialog before the field is replaced; at most one dialog
                // exists.
                cancelProgressDialog();
                progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);

                progressDialog.getProgressHelper().setBarColor(getActivity().getResources().getColor(R.color.theme_color1));
                progressDialog.setTitleText(titleText);
                // The back key may cancel the dialog, but touches outside it do not.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Posts the dismissal to the UI thread and nulls the field. It is a no-op when detached or
     * when no dialog exists.
     */
    public void cancelProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
