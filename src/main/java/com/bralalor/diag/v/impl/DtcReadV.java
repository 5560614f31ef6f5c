/*
 * Fragment page that reads trouble codes through the presenter and lists them, showing a note text
 * when the list is empty or reading is unsupported. onResume starts a read behind the shared
 * progress dialog on the first resume, and afterwards only while EcuFunctionActivity.currentPage
 * is 2; a swipe-down also starts one. The presenter answers through refreshData. That method moves
 * to the UI thread, closes the dialog and spinner, and puts either the list or the note into view.
 * A row can open a definition dialog or a freeze frame dialog. onPause stops the read and
 * unregisters the receiver that onResume registered.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.DtcInfo;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IDtcReadP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.DtcReadP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IDtcReadV;
import com.bralalor.diag.v.adapter.DtcsAdapter;
import com.bralalor.diag.v.common.DialogV;

import java.util.List;

public class DtcReadV extends Fragment implements IDtcReadV, DtcsAdapter.OnBtnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static Logger logger = LogManager.getLogger(DtcReadV.class);
    private View contentView;
    private TextView noteText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView dtcsRecyclerview;
    private DtcsAdapter dtcsAdapter;
    private IDtcReadP iDtcReadP;
    private IDiagTesterAppP iDiagTesterAppP;
    /**
     * True until the first onResume; only that first resume presets the note text.
     */
    private boolean isFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iDtcReadP = (IDtcReadP) PFactory.getInstance().getPresenter(DtcReadP.class.getName(), true);
        // The presenter is handed this fragment on every onCreateView, so callbacks reach the
        // current instance.
        iDtcReadP.setV(this);
        // The inflated view and its adapter are kept across onCreateView calls; lookups and
        // listener wiring happen only on first inflation.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_dtc_read, container, false);
            dtcsRecyclerview = contentView.findViewById(R.id.dtcsRecyclerview);
            noteText = contentView.findViewById(R.id.noteText);
            swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color2));
            swipeRefreshLayout.setOnRefreshListener(this);
            //创建布局管理
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            //设置RecyclerView 布局
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            //设置布局管理器
            dtcsRecyclerview.setLayoutManager(layoutManager);
            dtcsAdapter = new DtcsAdapter(getContext());
            //把适配器加载到Recycleview上
            dtcsRecyclerview.setAdapter(dtcsAdapter);
            // The adapter sends detail and freeze frame taps to this fragment.
            dtcsAdapter.setOnBtnClickListener(this);
        }
        //判断contentView是否已经添加过parent，避免重复添加
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // A kept view may still have its old parent. It is detached here so the framework can
        // attach it again.
        if (parent != null) {
            parent.removeView(contentView);
        }
        if (logger.isTraceEnabled())
            logger.trace("vp: onCreateView");
        return contentView;
    }

    @Override
    public void onRefresh() {
        // When reading is not supported, a swipe does nothing; onResume has already disabled
        // swiping in that case.
        if (iDtcReadP.isSupportDtcRead()) {
            iDtcReadP.startReadDtc();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (logger.isTraceEnabled())
            logger.trace("vp: onResume");

        if (iDtcReadP.isSupportDtcRead()) {
            if (isFirstLoad) {
                // The note is preset to the no-codes text, so an empty result later only has to
                // make it visible. refreshData never sets the note's text.
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(getResources().getString(R.string.label_no_dtc));
                isFirstLoad = false;
                DialogV.get().showProgressDialog(getResources().getString(R.string.reading_dtc));
                iDtcReadP.startReadDtc();
            } else {
                // Later resumes read again only while EcuFunctionActivity.currentPage equals 2.
                if (EcuFunctionActivity.currentPage == 2) {
                    DialogV.get().showProgressDialog(getResources().getString(R.string.reading_dtc));
                    iDtcReadP.startReadDtc();
                }
            }
        } else {
            // Unsupported: swiping is turned off and the note shows the not-supported text in
            // place of the list.
            swipeRefreshLayout.setEnabled(false);
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(getResources().getString(R.string.not_support));
        }
        if (logger.isInfoEnabled())
            logger.info(getString(R.string.label_page) + getString(R.string.label_dtc_read));

        iDtcReadP.registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (logger.isTraceEnabled())
            logger.trace("vp: onPause");

        // The read is stopped before the shared dialog and the spinner are closed, so neither
        // stays up while paused.
        iDtcReadP.stopReadDtc();
        DialogV.get().cancelProgressDialog();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        iDtcReadP.unregisterReceiver();
    }

    @Override
    public void setP(IP p) {

    }

    @Override
    public void onShowDtcDetail(final DtcInfo dtcInfo) {
        //显示DTC define
        SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
        // The stored definition goes through the app presenter's getLocalValue, and the dialog
        // shows the text that call returns.
        dialog.setTitleText(getContext().getString(R.string.dtc_define))
                .setContentText(iDiagTesterAppP.getLocalValue(dtcInfo.getDtcDefine()))
                .setConfirmText(getContext().getString(R.string.confirm))
                .show();
    }

    @Override
    public void onFFReadClick(DtcInfo dtcInfo) {
        // The freeze frame dialog receives the tapped code. Its confirm callback is empty, so
        // confirming changes nothing on this page.
        FreezeFrameDialogV.create().setParam(dtcInfo).setOnDialogClickListener(new FreezeFrameDialogV.OnDialogClickListener() {

            @Override
            public void confirm() {
            }
        }).show(getActivity());
    }

    @Override
    public void refreshData(final List<DtcInfo> dtcList) {
        // Returns when the fragment is detached, because every branch needs the activity's UI
        // thread.
        if (getActivity() == null) {
            return;
        }
        // Null or empty result: the dialog and spinner are closed, the list is hidden, and the
        // note shows the text set on first resume.
        if (dtcList == null || dtcList.size() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogV.get().cancelProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    dtcsRecyclerview.setVisibility(View.GONE);
                    noteText.setVisibility(View.VISIBLE);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Adapter data must not change during a layout pass, so the update is posted
                    // until the pass ends. Both branches then run the same five steps.
                    if (dtcsRecyclerview.isComputingLayout()) {
                        dtcsRecyclerview.post(new Runnable() {
                            @Override
                            public void run() {
                                dtcsRecyclerview.setVisibility(View.VISIBLE);
                                noteText.setVisibility(View.GONE);
                                refreshDtcs(dtcList);
                                DialogV.get().cancelProgressDialog();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    } else {
                        dtcsRecyclerview.setVisibility(View.VISIBLE);
                        noteText.setVisibility(View.GONE);
                        refreshDtcs(dtcList);
                        DialogV.get().cancelProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    private void refreshDtcs(final List<DtcInfo> dtcList) {
        // The held adapter is reused when it is the one attached. Otherwise a new one is created
        // with the list and attached, which also renders it.
        if (isNeedNewAdapter()) {
            dtcsAdapter = new DtcsAdapter(getContext());
            dtcsAdapter.setDtcList(dtcList);
            dtcsRecyclerview.setAdapter(dtcsAdapter);
        } else {
            dtcsAdapter.setDtcList(dtcList);
            dtcsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Held A with A attached returns false; a missing adapter on either side, or a different
     * attached adapter, returns true.
     */
    private boolean isNeedNewAdapter() {
        if (dtcsAdapter == null || dtcsRecyclerview.getAdapter() == null ||
                dtcsRecyclerview.getAdapter() != dtcsAdapter) {
            return true;
        }
        return false;
    }
}
