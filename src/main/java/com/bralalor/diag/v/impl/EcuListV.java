/*
 * Shows the current vehicle's ECUs, their total trouble-code count and the VIN, and opens a
 * function screen for the ECU the user taps. The fragment binds itself to a shared list presenter
 * from PFactory, which does the reading and calls back into updateTitleDesc, refreshData and
 * refreshVin; those callbacks switch to the UI thread before touching views. Reading starts
 * automatically on the first resume and again on each swipe-to-refresh, and stops on pause. A tap
 * stores the ECU as the current ECU of the app-wide vehicle before launching EcuFunctionActivity.
 * For two specific table names, a background read of a supplier identifier runs first and may set
 * the ECU's real name.
 */
package com.bralalor.diag.v.impl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.baselib.utils.HexString;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.ParameterValue;
import com.bralalor.diag.bo.DTC;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuInfoParameter;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IEcuInfoP;
import com.bralalor.diag.p.IEcuListP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.EcuInfoP;
import com.bralalor.diag.p.impl.EcuListP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IEcuListV;
import com.bralalor.diag.v.adapter.EcuListAdapter;
import com.bralalor.diag.v.adapter.OnRecyclerItemClickListener;

import java.util.List;

public class EcuListV extends Fragment implements IEcuListV, OnRecyclerItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static Logger logger = LogManager.getLogger(EcuListV.class);
    private View contentView;
    private IEcuListP iEcuListP;
    private EcuListAdapter ecuListAdapter;
    /**
     * Only the first onResume starts a read on its own; after a pause, reading restarts only when
     * the user swipes to refresh.
     */
    private boolean isFirstLoad = true;
    /**
     * At most one progress dialog is held at a time, because showProgressDialog dismisses the
     * previous one before creating a new one.
     */
    private SweetAlertDialog progressDialog;

    //ui
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView ecusRecyclerview;
    private TextView vinText;
    private TextView yearText;
    private TextView vehicleText;
    private TextView dtcSizeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is fetched and rebound on every view creation, so its callbacks reach this
        // fragment even when the view is reused.
        iEcuListP = (IEcuListP) PFactory.getInstance().getPresenter(EcuListP.class.getName(), true);
        iEcuListP.setV(this);
        // contentView outlives view destruction, so inflation, listener wiring and adapter setup
        // happen only once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_ecu_list, container, false);
            vinText = contentView.findViewById(R.id.vinText);
            yearText = contentView.findViewById(R.id.yearText);
            vehicleText = contentView.findViewById(R.id.vehicleText);
            dtcSizeText = contentView.findViewById(R.id.dtcSizeText);
            ecusRecyclerview = contentView.findViewById(R.id.ecusRecyclerview);
            swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color2));
            swipeRefreshLayout.setOnRefreshListener(EcuListV.this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            ecusRecyclerview.setLayoutManager(linearLayoutManager);
            ecuListAdapter = new EcuListAdapter(getContext());
            ecusRecyclerview.setAdapter(ecuListAdapter);
            ecuListAdapter.setOnRecyclerItemClickListener(EcuListV.this);
        }
        // A reused view can still be attached to its previous container, and returning it while it
        // has a parent makes the fragment manager throw, so it is detached first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        iEcuListP.loadData();
        if (logger.isTraceEnabled()) logger.trace("vp: onCreateView");
        return contentView;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner started by this gesture is turned off again in refreshData once the
        // presenter delivers the list.
        iEcuListP.startReadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
            showProgressDialog(getString(R.string.label_get_all_dtc));
            iEcuListP.startReadData();
        }
        if (logger.isInfoEnabled())
            logger.info(getString(R.string.label_page) + getString(R.string.label_show_all_dtc));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reading stops while the page is hidden, and the dialog and spinner are cleared so they
        // are not left showing when the user comes back.
        iEcuListP.stopReadData();
        cancelProgressDialog();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (logger.isTraceEnabled()) logger.trace("vp: onPause");
    }

    @Override
    public void setP(IP presenter) {

    }

    @Override
    public void updateTitleDesc(final Vehicle vehicle) {
        // Presenter callbacks can arrive after the fragment is detached, when getActivity()
        // returns null, so the update is dropped.
        if (getActivity() == null) return;
        cancelProgressDialog();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vehicle == null) return;
                List<Ecu> ecuList = vehicle.getEcuList();
                if (ecuList == null) return;
                // Codes are summed over all ECUs, and ECUs with a null list are skipped; ECUs with
                // 2 codes, null and 3 codes give 5.
                int dtcs = 0;
                for (Ecu ecu : ecuList) {
                    List<DTC> dtcList = ecu.getDtcList();
                    if (dtcList == null) continue;
                    dtcs += dtcList.size();
                }
                dtcSizeText.setText(String.valueOf(dtcs));
                yearText.setText(vehicle.getYear());
                vehicleText.setText(vehicle.getModel());
                // An empty VIN leaves the field unchanged, so a VIN already shown, for example
                // from refreshVin, is not cleared.
                if (!TextUtils.isEmpty(vehicle.getVin())) {
                    vinText.setText(vehicle.getVin());
                }
            }
        });
    }

    @Override
    public void refreshData(final List<Ecu> ecuList) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Changing a RecyclerView's adapter or data during a layout pass throws, so in
                // that case the update is posted to run after the pass.
                if (ecusRecyclerview.isComputingLayout()) {
                    ecusRecyclerview.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshEcuList(ecuList);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    refreshEcuList(ecuList);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void refreshEcuList(List<Ecu> ecus) {
        // A fresh adapter is attached when the held one is missing or is not the one the list
        // shows; otherwise the existing adapter is refilled and redrawn.
        if (isNeedNewAdapter()) {
            ecuListAdapter = new EcuListAdapter(getContext());
            ecuListAdapter.setEcuList(ecus);
            ecusRecyclerview.setAdapter(ecuListAdapter);
        } else {
            ecuListAdapter.setEcuList(ecus);
            ecuListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshVin(final List<EcuInfoParameter> ecuInfoParameters) {
        // The first parameter with a non-empty display value becomes the VIN; the loop stops there
        // even when the activity is gone.
        if (ecuInfoParameters == null || ecuInfoParameters.size() <= 0) {
            return;
        }
        for (EcuInfoParameter ecuInfoParameter : ecuInfoParameters) {
            final ParameterValue parameterValue = ecuInfoParameter.getParameterValue();
            if (parameterValue != null && !TextUtils.isEmpty(parameterValue.getDispValue())) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vinText.setText(parameterValue.getDispValue());
                        }
                    });
                }
                break;
            }
        }
    }

    private boolean isNeedNewAdapter() {
        return null == ecuListAdapter ||
                ecusRecyclerview.getAdapter() == null ||
                (ecusRecyclerview.getAdapter() != ecuListAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped row's tag is cast to Ecu; a row without an Ecu tag makes this throw.
        final Ecu ecu = (Ecu) view.getTag();
        // Only these two table names take the extra supplier read; every other ECU opens its
        // function screen at once.
        if (!TextUtils.isEmpty(ecu.getEcuTableName())
                && ("MCU3_800MT_CAN".equals(ecu.getEcuTableName()) || "BCM_800MT_CAN".equals(ecu.getEcuTableName()))) {
            // Read the supplier name to tell which real ECU variant is fitted
            AsyncTask<Void, Void, String> readSDTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(StringResource.get().getString(R.string.reading_supplier_name));
                }

                @Override
                protected String doInBackground(Void... voids) {
                    // doInBackground runs off the UI thread, so this blocking diagnostic request
                    // does not freeze the screen.
                    DiagHexaResult diagHexaResponse =  DiagFactory.get().diagHexa("F180",ecu.getEcuTableName(),ecu.getEcuTableName(),"22F18A",false);
                    String sdHex = "";
                    if (diagHexaResponse != null && diagHexaResponse.getRawBytes() != null &&
                            diagHexaResponse.getRawBytes() .length > 0) {
                        // Raw bytes become upper-case hex, two characters per byte.
                        String ssoData = HexString.bytesToHex(diagHexaResponse.getRawBytes()).toUpperCase();
                        if (ssoData.length() >= 6) {
                            // The first six hex characters, the first three response bytes, are
                            // dropped; a 13-byte response gives 26 characters and a 20-character
                            // remainder, the same length as both constants below. With exactly 6
                            // characters the remainder is empty, and with fewer sdHex stays empty.
                            sdHex = ssoData.substring(6);
                        }
                        // If neither constant matches, the real name is left unchanged, but the
                        // function screen still opens.
                        if ("2020202020454C444F52".equals(sdHex)) {
                            ecu.setRealName("MCU3_800MT");
                        } else if ("58465A4B202020202020".equals(sdHex)) {
                            ecu.setRealName("BCM_800MT");
                        }
                    }
                    return sdHex;
                }

                @Override
                protected void onPostExecute(String sdHex) {
                    super.onPostExecute(sdHex);
                    // If the fragment was detached while the read ran, neither the dialog is
                    // closed nor the next screen opened.
                    if (getActivity() == null) return;
                    cancelProgressDialog();
                    startEcuFunctionActivity(ecu);
                }
            };
            readSDTask.execute();
        }else{
            startEcuFunctionActivity(ecu);
        }
    }

    private void startEcuFunctionActivity(Ecu ecu) {
        IEcuInfoP iEcuInfoPresenter = (IEcuInfoP) PFactory.getInstance().getPresenter(EcuInfoP.class.getName(), true);
        // Page number 3 tells the ECU info presenter which page the navigation started from.
        iEcuInfoPresenter.setComeFromPageNo(3);
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        Vehicle currentVehicle = iDiagTesterAppP.getCurrentVehicle();
        // The ECU is handed over through the app-wide vehicle, not through Intent extras, so an
        // empty Vehicle is created and stored when none exists.
        if (currentVehicle == null) {
            currentVehicle = new Vehicle();
            iDiagTesterAppP.setCurrentVehicle(currentVehicle);
        }
        currentVehicle.setCurrentEcu(ecu);
        startActivityForResult(new Intent(getActivity(), EcuFunctionActivity.class), 0);
    }

    /**
     * The dialog can be closed with Back but not by touching outside it; it is built on the UI
     * thread because callers may run on other threads.
     */
    public void showProgressDialog(final String content) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(getActivity().getResources().getColor(R.color.theme_color1));
                progressDialog.setTitleText(content);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    public void cancelProgressDialog() {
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
