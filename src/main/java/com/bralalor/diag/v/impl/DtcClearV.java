/*
 * Fragment page that runs a trouble code clear through the presenter and shows the result text.
 * Each onResume checks the presenter's support flag. When supported, it starts a clear behind a
 * progress dialog on the first resume, and afterwards only while EcuFunctionActivity.currentPage
 * is 3; a swipe-down also starts one. The presenter reports back through showDtcClearRet or
 * showAlertDialog, both of which close the progress dialog on the UI thread. onPause stops the
 * clear, closes the dialog and spinner, and unregisters the receiver that onResume registered, so
 * the two calls stay paired.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IDtcClearP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.DtcClearP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IDtcClearV;

public class DtcClearV extends Fragment implements IDtcClearV, SwipeRefreshLayout.OnRefreshListener {
    private static Logger logger = LogManager.getLogger(DtcClearV.class);
    private TextView dtcClearRetText;
    private View contentView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private IDtcClearP iDtcClearP;
    private IDiagTesterAppP iDiagTesterAppP;
    private SweetAlertDialog progressDialog;
    /**
     * True until the first onResume. The first resume starts a clear whenever the presenter
     * supports it; later resumes start one only on page 3.
     */
    private boolean isFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        // Registering this fragment as the view on every onCreateView keeps the presenter pointed
        // at the current instance.
        iDtcClearP = (IDtcClearP) PFactory.getInstance().getPresenter(DtcClearP.class.getName(), true);
        iDtcClearP.setV(this);
        // The inflated view is kept, so the result text survives the fragment's view being
        // recreated. Views are looked up and listeners set only on first inflation.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dtc_clear, container, false);
            dtcClearRetText = contentView.findViewById(R.id.dtcClearRetText);
            swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color2));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        //判断contentView是否已经添加过parent，避免重复添加
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // A kept view can still be attached to its old container. It is detached here so the
        // framework can add it again without a has-a-parent error.
        if (parent != null) {
            parent.removeView(contentView);
        }
        if (logger.isTraceEnabled())
            logger.trace("vp: onCreateView");
        return contentView;
    }

    @Override
    public void onRefresh() {
        // When the clear is not supported, a swipe does nothing; onResume has already disabled
        // swiping in that case.
        if (iDtcClearP.isSupportDtcClear()) {
            iDtcClearP.startClearDtc();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (logger.isTraceEnabled())
            logger.trace("vp: onResume");

        if (iDtcClearP.isSupportDtcClear()) {
            if (isFirstLoad) {
                isFirstLoad = false;

                showProgressDialog(getString(R.string.dtc_clearing));
                iDtcClearP.startClearDtc();
            } else {
                // Later resumes start a clear only while EcuFunctionActivity.currentPage equals 3.
                if (EcuFunctionActivity.currentPage == 3) {
                    showProgressDialog(getString(R.string.dtc_clearing));
                    iDtcClearP.startClearDtc();
                }
            }
        } else {
            // Unsupported: swipe-to-refresh is turned off and the result text shows the
            // not-supported string instead.
            swipeRefreshLayout.setEnabled(false);
            dtcClearRetText.setText(getResources().getString(R.string.not_support));
        }
        if (logger.isInfoEnabled())
            logger.info(getString(R.string.label_page) + getString(R.string.label_dtc_clear));

        // Registered on each resume and unregistered in onPause.
        iDtcClearP.registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (logger.isTraceEnabled())
            logger.trace("vp: onPause");
        // The clear is stopped, then the dialog and spinner are closed, so nothing is left
        // spinning while the page is paused.
        iDtcClearP.stopClearDtc();
        cancelProgressDialog();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        iDtcClearP.unregisterReceiver();
    }

    @Override
    public void setP(IP p) {

    }

    @Override
    public void showDtcClearRet(final String dtcClearRet) {
        // Returns when the fragment is detached, since the UI update needs the activity and the
        // presenter may call this from another thread.
        if (getActivity() == null) {
            return;
        }
        cancelProgressDialog();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dtcClearRetText.setText(dtcClearRet);
                cancelProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void showAlertDialog(final String msg) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                // Uses getContext inside the runnable, after the detach check made before posting.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText(getContext().getString(R.string.note))
                        .setContentText(msg)
                        .setConfirmText(getContext().getString(R.string.confirm))
                        .show();
            }
        });
    }

    /**
     * Any earlier dialog is dismissed first, so progressDialog holds at most one dialog. The back
     * key can cancel it, but a touch outside cannot.
     */
    public void showProgressDialog(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();

                progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(getActivity().getResources().getColor(R.color.theme_color1));
                progressDialog.setTitleText(message);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread so callers on any thread can use it. The null check makes repeated
     * calls do nothing after the first dismissal.
     */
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
