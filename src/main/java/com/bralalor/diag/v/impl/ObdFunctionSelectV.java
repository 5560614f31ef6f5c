/*
 * Fragment that shows the list of OBD functions and starts the connection to the diagnostic
 * device. onCreateView gets the presenter, registers itself as the presenter's view and calls
 * loadData; the list is updated through refreshData. The next button calls DiagFactory.connect().
 * The connection callbacks, received only while resumed, drive a progress dialog and error
 * dialogs. After a successful connection the firmware version is read on a background thread, and
 * only the exact string "010D" goes on to loadSelectedEcuInfo. progressDialog is shared state that
 * is created and cleared only inside runOnUiThread tasks.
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
import com.bralalor.diag.bean.ObdFunctionSelectBean;
import com.bralalor.diag.p.IObdFunctionSelectP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.ObdFunctionSelectP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IObdFunctionSelectV;
import com.bralalor.diag.v.adapter.ObdFunctionSelectAdapter;
import com.bralalor.diag.v.common.DiagToast;

import java.util.List;

public class ObdFunctionSelectV extends Fragment implements IObdFunctionSelectV, View.OnClickListener, ConnectListener {
    private static Logger logger = LogManager.getLogger(ObdFunctionSelectV.class);
    /**
     * Obtained from PFactory in onCreateView rather than through setP.
     */
    private IObdFunctionSelectP iObdFunctionSelectP;
    private TextView obdFuncSelectText;
    private ImageButton nextBtn;

    /**
     * Function recyclerview adapter
     */
    private ObdFunctionSelectAdapter obdFunctionSelectAdapter;
    private RecyclerView obdFunctionSelectRecyclerview;
    private View contentView;

    /**
     * At most one progress dialog exists at a time, because showProgressDialog cancels the
     * previous one before creating a new one.
     */
    private SweetAlertDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //实现iObdFunctionSelectV，聚合到iObdFunctionSelectP中
        iObdFunctionSelectP = (IObdFunctionSelectP) PFactory.getInstance().getPresenter(ObdFunctionSelectP.class.getName(),
                true);
        // Registered before loadData below, so the presenter has a view to report results to.
        iObdFunctionSelectP.setV(this);

        // The inflated view is kept in a field and reused when the fragment's view is created
        // again, so inflation and lookups happen only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_obd_function_select,container,false);
            obdFuncSelectText = (TextView) contentView.findViewById(R.id.obdFuncSelectText);
            nextBtn = (ImageButton) contentView.findViewById(R.id.nextBtn);
            nextBtn.setOnClickListener(this);

            obdFunctionSelectRecyclerview = contentView.findViewById(R.id.obdFunctionSelectRecyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            obdFunctionSelectRecyclerview.setLayoutManager(linearLayoutManager);
            obdFunctionSelectAdapter = new ObdFunctionSelectAdapter(getContext());
            obdFunctionSelectRecyclerview.setAdapter(obdFunctionSelectAdapter);
        }

        // A reused view can still be attached to its old parent; removing it avoids the
        // IllegalStateException Android throws when a view with a parent is added again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        //加载功能数据，并显示到列表中。
        iObdFunctionSelectP.loadData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DiagFactory.get().addConnectListener(this);
        // The presenter's receiver is registered here and unregistered in onPause, keeping both
        // registrations limited to the resumed period.
        iObdFunctionSelectP.registerReceiver();
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.obd_funcfion_select));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DiagFactory.get().removeConnectListener(this);
        iObdFunctionSelectP.unregisterReceiver();
        // Dismissed on pause so the dialog does not outlive the visible fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    //------------------------------------------------------------------------------------------
    // IObdFunctionSelectV接口实现
    //------------------------------------------------------------------------------------------


    @Override
    public void refreshData(List<ObdFunctionSelectBean> obdFunctionSelectBeanList) {
        // When the RecyclerView no longer holds the field's adapter, a new adapter is built and
        // set; otherwise the existing one gets the new list and a full refresh.
        if (isNeedNewAdapter()) {
            //需要新实例化一个adapter
            obdFunctionSelectAdapter = new ObdFunctionSelectAdapter(getContext());
            obdFunctionSelectAdapter.setObdFunctionSelectBeanList(obdFunctionSelectBeanList);
            //设置新的Adapter
            obdFunctionSelectRecyclerview.setAdapter(obdFunctionSelectAdapter);
        } else {
            obdFunctionSelectAdapter.setObdFunctionSelectBeanList(obdFunctionSelectBeanList);
            obdFunctionSelectAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void refreshControllerSelect(String ecuName) {
        obdFuncSelectText.setText(ecuName);
    }

    @Override
    public void showEcuInfo() {
        // Request code 0. ObdFunctionActivity finishes with result 100 when the device
        // disconnects.
        startActivityForResult(new Intent(getActivity(), ObdFunctionActivity.class),
                0);
    }

    @Override
    public void setP(IP iP) {
    }


    /**
     * True when there is no adapter yet, when the RecyclerView has none, or when it holds a
     * different adapter instance than the field.
     */
    private boolean isNeedNewAdapter() {
        return (obdFunctionSelectAdapter == null
                || obdFunctionSelectRecyclerview.getAdapter() == null
                || obdFunctionSelectRecyclerview.getAdapter() != obdFunctionSelectAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBtn:
                // Progress and results arrive later through this fragment's ConnectListener
                // callbacks, not from this call.
                DiagFactory.get().connect();
                break;
            default:
                break;
        }
    }


    @Override
    public void onScanStarted(boolean b) {
        showProgressDialog(getString(R.string.start_scan_ble));
    }

    @Override
    public void onScanTimeOut() {
        cancelProgressDialog();
        // Callbacks can arrive after the fragment is detached, when getActivity() returns null, so
        // no dialog is built then.
        if (getActivity() == null) return;
        new SweetAlertLeftDialog(getActivity(), 3)
                .setTitleText(getString(R.string.note))
                .setContentText(getString(R.string.scan_nothing_vci))
                .setConfirmText(getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertLeftDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertLeftDialog SweetAlertDialog) {
                        SweetAlertDialog.dismiss();
                        // Confirming also calls disConnect on the shared DiagFactory instance.
                        DiagFactory.get().disConnect();
                    }
                })
                .show();
    }

    @Override
    public void onStartConnect() {
        showProgressDialog(getString(R.string.start_connect_ble));
    }

    @Override
    public void connectSuccess() {
        if (logger.isTraceEnabled()) logger.trace("connectSuccess");
        if (getActivity() != null) {
            DiagToast.showSuccess(getActivity(), getString(R.string.ble_connect_success));
        }
        // The firmware read runs on a background thread; onPostExecute then runs on the UI thread
        // to handle the result.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String firmwareVersion = DiagFactory.get().getFirmwareVersion();
                return firmwareVersion;
            }

            @Override
            protected void onPostExecute(String firmwareVersion) {
                super.onPostExecute(firmwareVersion);
                // The progress dialog from onStartConnect stays up through the firmware read and
                // is removed only here.
                cancelProgressDialog();
                logger.info("firmwareVersion:" + firmwareVersion);
                // Checked again because the fragment may have detached while the read was running.
                if (getActivity() == null) return;
                // A null or empty version shows an invalid-device note and stops before any ECU
                // data is requested.
                if (TextUtils.isEmpty(firmwareVersion)) {
                    new SweetAlertLeftDialog(getActivity(), 3)
                            .setTitleText(getActivity().getString(R.string.note))
                            .setContentText(getString(R.string.vci_invalid))
                            .setConfirmText(getActivity().getString(R.string.confirm))
                            .show();
                    return;
                } else if (!"010D".equals(firmwareVersion)) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getActivity().getString(R.string.note))
                            .setContentText(getString(R.string.need_upgrade_firmwareversion))
                            .setConfirmText(getActivity().getString(R.string.confirm))
                            .show();
                    return;
                }
                //请求diag数据
                iObdFunctionSelectP.loadSelectedEcuInfo();
            }
        }.execute();
    }

    @Override
    public void connectFail(int reason) {
        cancelProgressDialog();
        if (getActivity() == null) return;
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
                })
                .show();
    }

    @Override
    public void onConnected() {
        if (logger.isTraceEnabled()) logger.trace("onConnected");
        // Unlike connectSuccess, this path requests ECU info directly without a firmware check.
        iObdFunctionSelectP.loadSelectedEcuInfo();
    }

    @Override
    public void onDisConnected(int reason) {
        if (logger.isTraceEnabled()) logger.trace("onDisConnected:" + reason);
        cancelProgressDialog();
    }



    /**
     * 显示dialog
     */
    public void showProgressDialog(final String note) {
        // Returns silently when detached, so no dialog is shown and no task is posted.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs its task at once when already on the UI thread, so this
                // nested call dismisses the old dialog before the new one is created.
                cancelProgressDialog();
                progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(getActivity().getResources().getColor(R.color.theme_color1));
                progressDialog.setTitleText(note);
                // The dialog can be closed with back but not by touching outside it.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }


    /**
     * 取消dialog
     */
    public void cancelProgressDialog() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Cleared so later cancel calls and the isShowing check in onPause see no
                    // dialog.
                    progressDialog = null;
                }
            }
        });
    }
}
