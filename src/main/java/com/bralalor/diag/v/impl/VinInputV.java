/*
 * Fragment screen where the user types a VIN and then connects to the diagnostic interface before
 * moving on to the ECU list. Each edit in the VIN field is copied into a label. The next button
 * checks the label's text, hands it to the VIN-input presenter and, if the presenter can load ECUs
 * for it, starts a connection through DiagFactory. The ConnectListener callbacks, active only
 * between onResume and onPause, then drive one shared progress dialog and end in an error dialog
 * or in EcuListActivity.
 */
package com.bralalor.diag.v.impl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertLeftDialog;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.comm.ConnectListener;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IEcuListP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.IVinInputP;
import com.bralalor.diag.p.impl.EcuListP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.p.impl.VinInputP;
import com.bralalor.diag.v.IVinInputV;
import com.bralalor.diag.v.common.DiagToast;

public class VinInputV extends Fragment implements IVinInputV, View.OnClickListener, ConnectListener {
    private static Logger logger = LogManager.getLogger(VinInputV.class);
    private EditText vinEditText;
    private ImageButton nextBtn;
    private TextView vehicleSelectText;
    private View contentView;
    /**
     * The progress dialog currently shown, or null once cancelProgressDialog has run.
     */
    private SweetAlertDialog progressDialog;

    private IEcuListP iEcuListP;
    private IVinInputP iVinInputP;

    @Override
    public void setP(IP p) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Presenters are fetched on every view creation, and setV rebinds this fragment so that
        // later presenter calls reach the current instance.
        iEcuListP  = (IEcuListP)PFactory.getInstance().getPresenter(EcuListP.class.getName(), true);
        iVinInputP = (IVinInputP)PFactory.getInstance().getPresenter(VinInputP.class.getName(), true);
        iVinInputP.setV(this);
        // The inflated view is kept across onCreateView calls, so the widgets and the text watcher
        // are set up only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_vin_input, container, false);
            vehicleSelectText = (TextView)contentView.findViewById(R.id.vehicleSelectText);
            vinEditText = (EditText)contentView.findViewById(R.id.vinEditText);

            vinEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit is copied into vehicleSelectText, and that label is the text
                    // onClick later checks.
                    vehicleSelectText.setText(editable);
                }
            });
            nextBtn = contentView.findViewById(R.id.nextBtn);
            nextBtn.setOnClickListener(this);
        }
        // A reused view may still hang under an earlier container, and a view can have only one
        // parent, so it is detached first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so connection callbacks reach this screen only while
        // it is resumed.
        DiagFactory.get().addConnectListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DiagFactory.get().removeConnectListener(this);
        // Leaving the screen closes an open progress dialog directly; onPause already runs on the
        // main thread.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextBtn:
                // The VIN is read from the mirrored label, not from the edit field.
                String vin = vehicleSelectText.getText().toString();
                if (TextUtils.isEmpty(vin)) {
                    showAlertDialog(getActivity().getString(R.string.plz_input_vin));
                    return;
                }
                // The VIN must be exactly 17 characters, so a 16- or 18-character entry is
                // rejected with the unknown-vehicle message before the presenter is asked.
                if (vin.length() != 17) {
                    showAlertDialog(getActivity().getString(R.string.cannot_ident_vehicle));
                    return;
                }
                // setVin must come before loadEcusOfVin, whose result decides the branch: true
                // starts a connection, false shows the unknown-vehicle message.
                iVinInputP.setVin(vin);
                if (iVinInputP.loadEcusOfVin()) {
                    DiagFactory.get().connect();
                } else {
                    showAlertDialog(getActivity().getString(R.string.cannot_ident_vehicle));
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
        SweetAlertLeftDialog dialog = new SweetAlertLeftDialog(getActivity(), 3);
        dialog.setTitleText(getString(R.string.note)).setContentText(getString(R.string.scan_nothing_vci)).setConfirmText(getString(R.string.confirm)).setConfirmClickListener(new SweetAlertLeftDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertLeftDialog sweetAlertLeftDialog) {
                sweetAlertLeftDialog.dismiss();
                // Confirming the dialog also ends the connection attempt through disConnect.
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
        logger.trace("connectSuccess");
        if (getActivity() != null) {
            DiagToast.showSuccess(getActivity(), getString(R.string.ble_connect_success));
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
        // Confirming tears down the failed attempt, so the next button can start a new connection.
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
        logger.trace("onConnected");
        //连接蓝牙成功进入ECU列表
        showEcuListOfVehicle();
    }

    @Override
    public void onDisConnected(int reason) {
        // The reason code is only logged and does not change the dialog that is shown.
        logger.trace("onDisConnected:" + reason);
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

    public void showEcuListOfVehicle() {
        // Page number 2 tells the ECU-list presenter that the list was opened from the VIN screen;
        // the vehicle-select screen passes 1.
        iEcuListP.setComeFromPageNo(2);
        Intent intent = new Intent(getActivity(), EcuListActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Shows a warning with one confirm button and nothing else; it does nothing if the fragment
     * has no activity.
     */
    public void showAlertDialog(String msg) {
        if (getActivity() == null) return;
        SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getActivity().getString(R.string.note)).setContentText(msg).setConfirmText(getActivity().getString(R.string.confirm)).show();
    }

    /**
     * Posted to the UI thread because connection callbacks can come from other threads. An open
     * dialog is dismissed first, and because the inner cancel is already on the UI thread it runs
     * at once, so only one progress dialog is shown at a time.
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
}
