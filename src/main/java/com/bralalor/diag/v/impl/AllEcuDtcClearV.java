/*
 * Runs the all-ECU DTC clear through its presenter and shows the resulting text. The first
 * onResume shows a progress dialog and starts clearing, and a swipe-to-refresh gesture starts it
 * again. onPause stops clearing and clears both the progress dialog and the refresh spinner. The
 * presenter reports back through showDtcClearRet or showAlertDialog, and both post their UI work
 * to the main thread.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IDtcClearP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.AllEcuDtcClearP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IDtcClearV;

public class AllEcuDtcClearV extends Fragment implements IDtcClearV, SwipeRefreshLayout.OnRefreshListener {
    private static Logger logger = LogManager.getLogger(AllEcuDtcClearV.class);
    private View contentView;
    private TextView dtcClearRetText;
    private IDiagTesterAppP iDiagTesterAppP;
    private IDtcClearP iDtcClearP;
    private SweetAlertDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Limits the automatic clear to the first onResume; later resumes need a swipe to run it
     * again.
     */
    private boolean isFirstLoad = true;

    @Override
    public void setP(IP p) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Presenters are fetched and setV is called on every onCreateView, so the presenter always
        // holds the fragment whose view is current.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iDtcClearP = (IDtcClearP) PFactory.getInstance().getPresenter(AllEcuDtcClearP.class.getName(), true);
        iDtcClearP.setV(this);

        // The layout is inflated once and cached, so a recreated view keeps the last result text.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dtc_clear, container, false);
            dtcClearRetText = contentView.findViewById(R.id.dtcClearRetText);
            swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.theme_color2));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        // A cached view can still be attached to its old container. Detaching it avoids the
        // IllegalStateException Android throws when a child that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        if (logger.isTraceEnabled()) logger.trace("vp: onCreateView");
        return contentView;
    }

    @Override
    public void onRefresh() {
        // The swipe gesture shows its own spinner, so no progress dialog is opened here.
        // showDtcClearRet or onPause turns the spinner off.
        iDtcClearP.startClearDtc();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
            // The dialog is shown before clearing starts, so the result callback's
            // cancelProgressDialog has something to dismiss.
            showProgressDialog(getString(R.string.all_dtc_clearing));
            iDtcClearP.startClearDtc();
        }
        if (logger.isInfoEnabled())
            logger.info(getString(R.string.label_page) + getString(R.string.label_clear_all_dtc));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (logger.isTraceEnabled()) logger.trace("vp: onPause");
        // Stops clearing on pause. Because isFirstLoad is already false, a later resume does not
        // restart it.
        iDtcClearP.stopClearDtc();
        cancelProgressDialog();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showDtcClearRet(final String dtcClearRet) {
        // A result that arrives after the fragment is detached is dropped.
        if (getActivity() == null) return;
        // Posting through runOnUiThread lets the presenter deliver results from any thread.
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
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                // Each call creates a new warning dialog, after any progress dialog has been
                // dismissed.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText(getContext().getString(R.string.note)).setContentText(msg)
                        .setConfirmText(getContext().getString(R.string.confirm)).show();
            }
        });
    }

    public void showProgressDialog(final String note) {
        // The inner cancelProgressDialog runs at once because this code is already on the UI
        // thread, so the old dialog is gone before the new one is assigned. This keeps at most one
        // progress dialog referenced.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                progressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(getActivity().getResources().getColor(R.color.theme_color1));
                progressDialog.setTitleText(note);
                // The back key can dismiss the dialog, but a touch outside it cannot.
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
                // Setting the field to null makes a second call do nothing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
