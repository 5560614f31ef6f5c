/*
 * Fragment screen where the user picks a vehicle and then connects to the diagnostic interface
 * before moving on to the ECU list. It takes the vehicle-select and ECU-list presenters from
 * PFactory, binds itself as the vehicle-select view and asks that presenter to load data, which
 * comes back through refreshData and refreshVehicleSelect. Pressing next asks the presenter to
 * load the selected vehicle's ECUs and, if that works, starts a connection through DiagFactory.
 * The ConnectListener callbacks then drive one shared progress dialog and end in an error dialog
 * or in EcuListActivity.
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
import com.bralalor.diag.bean.VehicleSelectBean;
import com.bralalor.diag.p.IEcuListP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.IVehicleSelectP;
import com.bralalor.diag.p.impl.EcuListP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.VehicleSelectP;
import com.bralalor.diag.v.IVehicleSelectV;
import com.bralalor.diag.v.adapter.VehicleSelectAdapter;
import com.bralalor.diag.v.common.DiagToast;

import java.util.List;

public class VehicleSelectV extends Fragment  implements IVehicleSelectV, View.OnClickListener, ConnectListener {
    private View contentView;
    private TextView vehicleSelectText;
    private ImageButton nextBtn;
    private RecyclerView vehicleSelectRecyclerview;
    private static Logger logger = LogManager.getLogger(VehicleSelectV.class);
    private VehicleSelectAdapter vehicleSelectAdapter;
    /**
     * The progress dialog currently shown, or null; it is changed only inside runnables handed to
     * runOnUiThread.
     */
    private SweetAlertDialog progressDialog;

    private IEcuListP iEcuListP;
    private IVehicleSelectP iVehicleSelectP;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Presenters are fetched on every view creation, and setV rebinds this fragment so that
        // later presenter calls reach the current instance.
        iEcuListP  = (IEcuListP)PFactory.getInstance().getPresenter(EcuListP.class.getName(), true);
        iVehicleSelectP = (IVehicleSelectP)PFactory.getInstance().getPresenter(VehicleSelectP.class.getName(), true);
        iVehicleSelectP.setV(this);
        // The inflated view is kept across onCreateView calls, so the widgets and the first
        // adapter are built only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_vehicle_select, container, false);
            vehicleSelectText = (TextView)contentView.findViewById(R.id.vehicleSelectText);
            nextBtn = contentView.findViewById(R.id.nextBtn);

            nextBtn.setOnClickListener(this);
            vehicleSelectRecyclerview = contentView.findViewById(R.id.vehicleSelectRecyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            vehicleSelectRecyclerview.setLayoutManager(linearLayoutManager);
            vehicleSelectAdapter = new VehicleSelectAdapter(getContext());
            vehicleSelectRecyclerview.setAdapter(vehicleSelectAdapter);
        }

        // A reused view may still be attached to the container of an earlier pass, and a view can
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        if (logger.isTraceEnabled()) {
            logger.trace("onCreate");
        }
        // Data is reloaded on every view creation, including when the cached view is reused.
        iVehicleSelectP.loadData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so connection callbacks and the presenter's receiver
        // are active only while the fragment is resumed.
        DiagFactory.get().addConnectListener(this);
        iVehicleSelectP.registerReceiver();
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.vehicle_select));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DiagFactory.get().removeConnectListener(this);
        iVehicleSelectP.unregisterReceiver();
    }

    @Override
    public void refreshData(List<VehicleSelectBean> vehicleSelectBeanList) {
        // A new adapter is installed when the recycler holds none or holds a different one;
        // otherwise the current adapter takes the new list and redraws every row.
        if (isNeedNewAdapter()) {
            vehicleSelectAdapter = new VehicleSelectAdapter(getContext());
            vehicleSelectAdapter.setVehicleSelectBeanList(vehicleSelectBeanList);
            vehicleSelectRecyclerview.setAdapter(vehicleSelectAdapter);
        } else {
            vehicleSelectAdapter.setVehicleSelectBeanList(vehicleSelectBeanList);
            vehicleSelectAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshVehicleSelect(String selectStr) {
        vehicleSelectText.setText(selectStr);
    }

    private boolean isNeedNewAdapter() {
        // True when no adapter exists, when the recycler has none, or when the recycler holds an
        // instance other than vehicleSelectAdapter.
        return vehicleSelectAdapter == null || vehicleSelectRecyclerview.getAdapter() == null || vehicleSelectRecyclerview.getAdapter() != vehicleSelectAdapter;
    }

    public void showEcuListOfVehicle() {
        // Page number 1 tells the ECU-list presenter that the list was opened from this screen;
        // the VIN-input screen passes 2.
        iEcuListP.setComeFromPageNo(1);
        Intent intent = new Intent(getActivity(), EcuListActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextBtn:
                // A connection starts only if the presenter reports true for loading the selected
                // vehicle's ECUs; on false this handler does nothing more.
                if (iVehicleSelectP.loadEcusOfSelectedVehicle()) {
                    DiagFactory.get().connect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScanStarted(boolean success) {
        // The success flag is not checked, so the scanning dialog shows for both outcomes.
        showProgressDialog(getString(R.string.start_scan_ble));
    }

    @Override
    public void onScanTimeOut() {
        cancelProgressDialog();
        if (getActivity() == null) return;
        // Confirming the dialog also ends the connection attempt through disConnect.
        SweetAlertLeftDialog dialog = new SweetAlertLeftDialog(getActivity(), 3);
        dialog.setTitleText(getString(R.string.note)).setContentText(getString(R.string.scan_nothing_vci)).setConfirmText(getString(R.string.confirm)).setConfirmClickListener(new SweetAlertLeftDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertLeftDialog sweetAlertLeftDialog) {
                sweetAlertLeftDialog.dismiss();
                DiagFactory.get().disConnect();
            }
        }).show();
    }

    @Override
    public void onStartConnect() {
        showProgressDialog(getString(R.string.start_connect_ble));
    }

    @Override
    public void connectSuccess() {
        if (getActivity() != null) {
            // Before the version check runs, the toast says the connection succeeded; the progress
            // dialog stays open until the version read finishes.
            DiagToast.showSuccess(getActivity(), getString(R.string.ble_connect_success));
        }
        if (logger.isTraceEnabled()) {
            logger.trace("connectSuccess");
        }
        //连接成功之后检测固件版本，不为010D不让进如ECU列表
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return DiagFactory.get().getFirmwareVersion();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                cancelProgressDialog();
                logger.info("firmwareVersion:" + s);
                // The fragment may have been detached while the read ran, and without an activity
                // no dialog can be built.
                if (getActivity() == null) return;
                if (TextUtils.isEmpty(s)) {
                    new SweetAlertLeftDialog(getActivity(), 3)
                            .setTitleText(getActivity().getString(R.string.note))
                            .setContentText(getString(R.string.vci_invalid))
                            .setConfirmText(getActivity().getString(R.string.confirm)).show();
                } else if (!"010D".equals(s)) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getActivity().getString(R.string.note))
                            .setContentText(getString(R.string.need_upgrade_firmwareversion))
                            .setConfirmText(getActivity().getString(R.string.confirm)).show();
                } else {
                    //连接蓝牙成功进入ECU列表
                    showEcuListOfVehicle();
                }
            }
        }.execute();
    }

    @Override
    public void connectFail(int failCode) {
        cancelProgressDialog();
        if (getActivity() == null) return;
        SweetAlertLeftDialog dialog = new SweetAlertLeftDialog(getActivity(), 3);
        // Confirming tears down the failed attempt before the user can try again with next.
        dialog.setTitleText(getString(R.string.note)).setContentText(getString(R.string.connect_blevci_fail)).setConfirmText(getString(R.string.confirm)).setConfirmClickListener(new SweetAlertLeftDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertLeftDialog sweetAlertLeftDialog) {
                sweetAlertLeftDialog.dismiss();
                DiagFactory.get().disConnect();
            }
        }).show();
    }

    @Override
    public void onConnected() {
        // This path opens the ECU list directly, without the firmware check that connectSuccess
        // performs.
        if (logger.isTraceEnabled()) {
            logger.trace("onConnected");
        }
        //连接蓝牙成功进入ECU列表
        showEcuListOfVehicle();
    }

    @Override
    public void onDisConnected(int reason) {
        // Any scan or connect progress dialog is closed before the disconnect warning is shown.
        cancelProgressDialog();
        if (getActivity() == null) return;
        SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getString(R.string.note)).setContentText(getString(R.string.ble_disconnected)).setConfirmText(getString(R.string.confirm)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                DiagFactory.get().disConnect();
            }
        }).show();
    }

    @Override
    public void setP(IP p) {

    }

    /**
     * Runs on the UI thread because connection callbacks can arrive on other threads. Any open
     * dialog is dismissed first, so a scan message followed by a connect message leaves only the
     * connect dialog. The inner cancel call is already on the UI thread, so runOnUiThread runs it
     * at once instead of queueing it behind the new dialog.
     */
    public void showProgressDialog(String msg) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(getActivity().getResources().getColor(R.color.theme_color1));
                progressDialog.setTitleText(msg);
                // Back can close the dialog, but a touch outside it cannot.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    public void cancelProgressDialog() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting the field to null after dismissing turns repeated calls into no-ops.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public void toast(String tips) {
        // Uses the presenter's context rather than the fragment's activity.
        DiagToast.showWarning(iVehicleSelectP.getContext(), tips);
    }
}
