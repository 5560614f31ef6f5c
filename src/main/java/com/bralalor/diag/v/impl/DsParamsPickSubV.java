/*
 * Runs the page where the user ticks ECU data stream parameters in a vertical list. The
 * constructor takes a presenter from the factory, registers itself as that presenter's view, and
 * points the list adapter's pick and button callbacks back at this object. It then clears the
 * presenter's earlier picks. loadDsParams asks the presenter to load, and the presenter answers
 * through refreshData. Each tick or untick from a row goes straight to the presenter, which holds
 * the selected set, and the next-step button asks the page listener for page 2.
 */
package com.bralalor.diag.v.impl;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.p.IDsParamsPickSubP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DsParamsPickSubP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IDsParamsPickSubV;
import com.bralalor.diag.v.adapter.DsParamsPickAdapter;
import com.bralalor.diag.v.common.DialogV;
import com.bralalor.diag.v.vlistener.DsMultiplePageListener;
import com.bralalor.diag.v.vlistener.OnDsParamsPickListener;

import java.util.List;

public class DsParamsPickSubV implements IDsParamsPickSubV, View.OnClickListener, OnDsParamsPickListener, DsParamsPickAdapter.OnBtnClickListener {
    private static Logger logger = LogManager.getLogger(DsParamsPickSubV.class);
    private Context context;
    private TextView noteText;
    private Group dsParamsPickPageGroup;
    private Button nextStepBtn;
    private RecyclerView dsParamsPickRecyclerview;
    private DsParamsPickAdapter dsParamsPickAdapter;
    private IDsParamsPickSubP iDsParamsPickSubP;
    /**
     * Set through setDsMultiplePageListener. It must be set before the next-step button is
     * clicked, because onClick calls it directly.
     */
    private DsMultiplePageListener dsMultiplePageListener;

    public DsParamsPickSubV(Context context, View view) {
        this.context = context;
        iDsParamsPickSubP = (IDsParamsPickSubP) PFactory.getInstance().getPresenter(DsParamsPickSubP.class.getName(), true);
        // The presenter keeps this object as its view, which is how refreshData gets called back
        // after loadData.
        iDsParamsPickSubP.setV(this);
        noteText = view.findViewById(R.id.noteText);
        nextStepBtn = view.findViewById(R.id.nextStepBtn);
        nextStepBtn.setOnClickListener(this);
        dsParamsPickPageGroup = view.findViewById(R.id.dsParamsPickPageGroup);
        dsParamsPickRecyclerview = view.findViewById(R.id.dsParamsPickRecyclerview);
        //创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        //设置RecyclerView 布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理器
        dsParamsPickRecyclerview.setLayoutManager(layoutManager);
        dsParamsPickAdapter = new DsParamsPickAdapter(context);
        // Both listeners are set before the adapter is attached, so every row built by this
        // adapter reports picks, unpicks and detail taps here.
        dsParamsPickAdapter.setOnDsParamsPickListener(this);
        dsParamsPickAdapter.setOnBtnClickListener(this);
        dsParamsPickRecyclerview.setAdapter(dsParamsPickAdapter);
        //清理上次选择的数据流
        iDsParamsPickSubP.clearPickedDsParams();
    }

    @Override
    public void loadDsParams() {
        iDsParamsPickSubP.loadData();
    }

    @Override
    public void setVisibility(int visibility) {
        dsParamsPickPageGroup.setVisibility(visibility);
    }

    @Override
    public void refreshData(List<EcuDsParameter> ecuDsParameterList) {
        // A null or empty list hides the whole page group and shows the note text instead; the
        // adapter keeps whatever rows it had.
        if (ecuDsParameterList == null || ecuDsParameterList.size() == 0) {
            setVisibility(View.GONE);
            noteText.setVisibility(View.VISIBLE);
            return;
        }
        //适配器改变，重设adapter
        if (isNeedNewAdapter()) {
            // A replacement adapter is built when the held one is missing or is not the one
            // attached to the list.
            dsParamsPickAdapter = new DsParamsPickAdapter(context);
            dsParamsPickAdapter.setEcuDsParameterList(ecuDsParameterList);
            dsParamsPickRecyclerview.setAdapter(dsParamsPickAdapter);
        } else {
            dsParamsPickAdapter.setEcuDsParameterList(ecuDsParameterList);
            dsParamsPickAdapter.notifyDataSetChanged();
        }
        // The note is hidden before the group is shown, so after either branch only one of the two
        // is visible.
        noteText.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    /**
     * True when there is no held adapter, the list has none, or the list holds a different object.
     * For example, held A with A attached gives false, and held A with B attached gives true.
     */
    private boolean isNeedNewAdapter() {
        if (dsParamsPickAdapter == null || dsParamsPickRecyclerview.getAdapter() == null ||
                dsParamsPickRecyclerview.getAdapter() != dsParamsPickAdapter) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the next-step button is handled here.
        switch (v.getId()) {
            case R.id.nextStepBtn:
                dsMultiplePageListener.switchPage(2);
                break;

        }
    }

    @Override
    public void onDsParamsPick(EcuDsParameter ecuDsParameter) {
        // This view keeps no selection of its own; the presenter's set is the single record of
        // what is ticked.
        iDsParamsPickSubP.addSelectedDsParam(ecuDsParameter);
    }

    @Override
    public void onDsParamsUnPick(EcuDsParameter ecuDsParameter) {
        iDsParamsPickSubP.removeSelectedDsParam(ecuDsParameter);
    }

    @Override
    public void onShowEcuDsDetail(EcuDsParameter ecuDsParameter) {
        // The detail dialog shows only the parameter name.
        DialogV.get().showDialog(ecuDsParameter.getParaName());
    }

    @Override
    public void setP(IP p) {

    }

    @Override
    public void setDsMultiplePageListener(DsMultiplePageListener dsMultiplePageListener) {
        this.dsMultiplePageListener = dsMultiplePageListener;
    }
}
