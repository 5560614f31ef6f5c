/*
 * Shows the current ECU's information parameters in a pull-to-refresh list, with an EcuInfoP
 * presenter doing the reading. Each onCreateView fetches the presenter, binds this fragment to it
 * as its view, and asks it to load. The first onResume starts a read under a progress dialog, a
 * swipe starts another, and onPause stops reading and clears both indicators. Results come back
 * through refreshData, which moves the UI work onto the main thread and shows a note instead of
 * the list when nothing was read.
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

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.EcuInfoParameter;
import com.bralalor.diag.p.IEcuInfoP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.EcuInfoP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IEcuInfoV;
import com.bralalor.diag.v.adapter.EcuInfosAdapter;
import com.bralalor.diag.v.common.DialogV;

import java.util.List;

public class EcuInfoV extends Fragment implements IEcuInfoV, SwipeRefreshLayout.OnRefreshListener {
    private static Logger logger = LogManager.getLogger(EcuInfoV.class);

    private IEcuInfoP iEcuInfoP;
    private View contentView;

    private RecyclerView ecuInfoRecyclerview;

    private EcuInfosAdapter ecuInfosAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Makes the automatic read with a progress dialog happen only on the first resume of this
     * instance. Later reads come from swipe-to-refresh.
     */
    private boolean isFirstLoad = true;

    private TextView noteText;

    @Override
    public void setP(IP presenter) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-bound on every onCreateView so the presenter reports to this fragment instance.
        iEcuInfoP = (IEcuInfoP) PFactory.getInstance().getPresenter(EcuInfoP.class.getName(), true);
        iEcuInfoP.setV(this);

        // The inflated view is cached across view re-creations, so the list, adapter and listeners
        // are set up only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_ecu_info, container, false);
            ecuInfoRecyclerview = contentView.findViewById(R.id.ecuInfoRecyclerview);
            swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
            noteText = contentView.findViewById(R.id.noteText);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color2));
            swipeRefreshLayout.setOnRefreshListener(this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            ecuInfoRecyclerview.setLayoutManager(linearLayoutManager);
            ecuInfosAdapter = new EcuInfosAdapter(getContext());
            ecuInfoRecyclerview.setAdapter(ecuInfosAdapter);
        }

        // The cached view may still be attached to its previous container, and a view that has a
        // parent cannot be returned for a new one.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        iEcuInfoP.loadData();
        if (logger.isTraceEnabled()) {
            logger.trace("vp: onCreateView");
        }
        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();

        if (isFirstLoad) {
            isFirstLoad = false;
            DialogV.get().showProgressDialog(getResources().getString(R.string.label_get_ecu_info));
            iEcuInfoP.startReadEcuInfo();
        }
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.label_ecu_info));
        }
    }

    @Override
    public void onRefresh() {
        iEcuInfoP.startReadEcuInfo();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (logger.isTraceEnabled()) {
            logger.trace("vp: onPause");
        }

        // Stops reading whenever the fragment pauses, e.g. when the activity leaves the
        // foreground. A read interrupted before the first result is not restarted automatically
        // because isFirstLoad is already false.
        iEcuInfoP.stopReadEcuInfo();

        DialogV.get().cancelProgressDialog();
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void refreshData(List<EcuInfoParameter> ecuInfoList) {
        // When the fragment is detached there is no activity to post to, so the result is dropped.
        if (getActivity() == null) {
            return;
        }
        // A null or empty list hides the list and shows the note, after stopping the spinner and
        // the dialog.
        if (ecuInfoList == null || ecuInfoList.size() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    DialogV.get().cancelProgressDialog();
                    ecuInfoRecyclerview.setVisibility(View.GONE);
                    noteText.setVisibility(View.VISIBLE);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // RecyclerView throws an IllegalStateException if its adapter changes data
                    // during a layout pass. In that case the update is posted to run after the
                    // pass.
                    if (ecuInfoRecyclerview.isComputingLayout()) {
                        ecuInfoRecyclerview.post(new Runnable() {
                            @Override
                            public void run() {
                                ecuInfoRecyclerview.setVisibility(View.VISIBLE);
                                noteText.setVisibility(View.GONE);
                                refreshEcuInfoParams(ecuInfoList);
                                swipeRefreshLayout.setRefreshing(false);
                                DialogV.get().cancelProgressDialog();
                            }
                        });
                    } else {
                        ecuInfoRecyclerview.setVisibility(View.VISIBLE);
                        noteText.setVisibility(View.GONE);
                        refreshEcuInfoParams(ecuInfoList);
                        swipeRefreshLayout.setRefreshing(false);
                        DialogV.get().cancelProgressDialog();
                    }
                }
            });
        }

    }

    /**
     * Reuses the current adapter when it is still attached, replacing its list and notifying it.
     * Otherwise it builds and attaches a new adapter holding the list.
     */
    public void refreshEcuInfoParams(List<EcuInfoParameter> ecuInfoList) {
        ecuInfoRecyclerview.setVisibility(View.VISIBLE);
        if (isNeedNewAdapter()) {
            ecuInfosAdapter = new EcuInfosAdapter(getContext());
            ecuInfosAdapter.setEcuInfoList(ecuInfoList);
            ecuInfoRecyclerview.setAdapter(ecuInfosAdapter);
        } else {
            ecuInfosAdapter.setEcuInfoList(ecuInfoList);
            ecuInfosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A new adapter is needed when there is no adapter field, the RecyclerView has no adapter, or
     * its adapter is a different instance from the field.
     */
    private boolean isNeedNewAdapter() {
        return ecuInfosAdapter == null || ecuInfoRecyclerview.getAdapter() == null
                || ecuInfoRecyclerview.getAdapter() != ecuInfosAdapter;
    }

}
