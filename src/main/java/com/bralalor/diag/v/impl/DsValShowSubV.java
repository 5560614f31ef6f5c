/*
 * Shows live values of the picked data stream parameters in a vertical list. The constructor takes
 * a presenter from the factory and gives it this object as its view. onShowStart clears old values
 * and starts the stream, and onShowStop finishes it. The presenter pushes each new list through
 * refreshData, which may run off the UI thread, so updates hop onto the activity's UI thread
 * before touching the list. Updates are dropped whenever the presenter's isLoop is false, and the
 * previous-step button asks the page listener for page 1.
 */
package com.bralalor.diag.v.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.p.IDsValShowSubP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DsValShowSubP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IDsValShowSubV;
import com.bralalor.diag.v.adapter.DsValShowAdapter;
import com.bralalor.diag.v.common.DialogV;
import com.bralalor.diag.v.vlistener.DsMultiplePageListener;

import java.util.List;

public class DsValShowSubV implements IDsValShowSubV, View.OnClickListener, DsValShowAdapter.OnBtnClickListener {
    private static Logger logger = LogManager.getLogger(DsValShowSubV.class);
    /**
     * Used only for runOnUiThread; while it is null, refreshData drops every update.
     */
    private Activity activity;
    private Context context;
    private Group dsValShowPageGroup;
    private Button preStepBtn;
    private RecyclerView dsValShowRecyclerview;
    private DsValShowAdapter dsValShowAdapter;
    private IDsValShowSubP iDsValShowSubP;
    private DsMultiplePageListener dsMultiplePageListener;

    public DsValShowSubV(Activity activity, Context context, View view) {
        this.activity = activity;
        this.context = context;
        iDsValShowSubP = (IDsValShowSubP) PFactory.getInstance().getPresenter(DsValShowSubP.class.getName(), true);
        iDsValShowSubP.setV(this);
        preStepBtn = view.findViewById(R.id.preStepBtn);
        preStepBtn.setOnClickListener(this);
        dsValShowPageGroup = view.findViewById(R.id.dsValShowPageGroup);
        dsValShowRecyclerview = view.findViewById(R.id.dsValShowRecyclerview);
        //创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        //设置RecyclerView 布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理器
        dsValShowRecyclerview.setLayoutManager(layoutManager);
        dsValShowAdapter = new DsValShowAdapter(context);
        //把适配器加载到Recycleview上
        dsValShowRecyclerview.setAdapter(dsValShowAdapter);
        dsValShowAdapter.setOnBtnClickListener(this);
    }

    @Override
    public void onShowStart() {
        // Values are cleared and redrawn before the stream restarts, so rows never show readings
        // from an earlier run while the first new values are pending.
        if (dsValShowAdapter != null) {
            dsValShowAdapter.clearParasValue();
            dsValShowAdapter.notifyDataSetChanged();
        }
        iDsValShowSubP.startDataStream();
    }

    @Override
    public void onShowStop() {
        // After this, isLoop decides whether late updates still reach the list; both refresh
        // methods check it.
        iDsValShowSubP.finishDataStream();
    }

    @Override
    public void setVisibility(int visibility) {
        dsValShowPageGroup.setVisibility(visibility);
    }

    @Override
    public void updateView() {
        iDsValShowSubP.loadData();
    }

    @Override
    public void refreshData(final List<EcuDsParameter> ecuDsParameterList) {
        // An update that arrives when the loop is not running is ignored, even if it was sent just
        // before the stream finished.
        if (!iDsValShowSubP.isLoop()) {
            return;
        }
        // A null or empty list only hides the RecyclerView. The adapter keeps its old rows, which
        // reappear once a non-empty list arrives, because refreshEcuDsParams sets the list visible
        // again.
        if (ecuDsParameterList == null || ecuDsParameterList.size() == 0) {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dsValShowRecyclerview.setVisibility(View.GONE);
                }
            });
        } else {
            if (activity == null) {
                return;
            }
            //动态刷新应该运行在UI线程
            activity.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           // Adapter data must not change while the RecyclerView
                                           // is computing layout. In that case the refresh is
                                           // posted to run after the current pass instead of being
                                           // applied now.
                                           if (dsValShowRecyclerview.isComputingLayout()) {
                                               dsValShowRecyclerview.post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       refreshEcuDsParams(context, ecuDsParameterList);
                                                   }
                                               });
                                           } else {
                                               refreshEcuDsParams(context, ecuDsParameterList);
                                           }
                                       }
                                   }
            );
        }
    }

    private void refreshEcuDsParams(Context context, final List<EcuDsParameter> ecuDsParameterList) {
        // Checked again because the posted runnable can run after finishDataStream has stopped the
        // loop.
        if (!iDsValShowSubP.isLoop()) {
            return;
        }
        dsValShowRecyclerview.setVisibility(View.VISIBLE);
        // A new adapter is created and attached when the held one is missing or not the one
        // attached. Otherwise the held adapter takes the list and every row is redrawn.
        if (isNeedNewAdapter()) {
            dsValShowAdapter = new DsValShowAdapter(context);
            dsValShowAdapter.setEcuDsParameterList(ecuDsParameterList);
            dsValShowRecyclerview.setAdapter(dsValShowAdapter);
        } else {
            dsValShowAdapter.setEcuDsParameterList(ecuDsParameterList);
            dsValShowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rule as the pick page: held A with A attached returns false, and any other combination
     * returns true.
     */
    private boolean isNeedNewAdapter() {
        if (dsValShowAdapter == null || dsValShowRecyclerview.getAdapter() == null ||
                dsValShowRecyclerview.getAdapter() != dsValShowAdapter) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the previous-step button is handled. It requires the page listener to have been set
        // through setDsMultiplePageListener.
        switch (v.getId()) {
            case R.id.preStepBtn:
                dsMultiplePageListener.switchPage(1);
                break;

        }
    }

    @Override
    public void setP(IP p) {

    }

    @Override
    public void setDsMultiplePageListener(DsMultiplePageListener dsMultiplePageListener) {
        this.dsMultiplePageListener = dsMultiplePageListener;
    }

    @Override
    public void onShowEcuDsDetail(EcuDsParameter ecuDsParameter) {
        // The detail dialog shows only the parameter name.
        DialogV.get().showDialog(ecuDsParameter.getParaName());
    }
}
