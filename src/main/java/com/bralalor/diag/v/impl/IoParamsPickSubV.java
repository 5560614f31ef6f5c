/*
 * Shows the IO-parameter picking page of a multi-page IO control flow, as a grouped list in a
 * RecyclerView. The constructor gets the page's presenter from the shared factory, registers
 * itself as its view, binds the widgets and empties the presenter's selection. loadData hands off
 * to the presenter, and refreshData later shows the groups or a note. Pick and unpick callbacks
 * update the presenter's selection, and the next-step button or an item tap asks the page listener
 * for page 2. The page listener must be set before any click arrives, because both click handlers
 * use it without a null check.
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
import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.bo.EcuIoParamGroup;
import com.bralalor.diag.p.IIoParamsPickSubP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.IoParamsPickSubP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IIoParamsPickSubV;
import com.bralalor.diag.v.adapter.IoParamsPickAdapter;
import com.bralalor.diag.v.adapter.OnRecyclerItemClickListener;
import com.bralalor.diag.v.vlistener.IoControlMultiplePageListener;
import com.bralalor.diag.v.vlistener.OnIoParamsPickListener;

import java.util.List;


public class IoParamsPickSubV implements IIoParamsPickSubV,
        View.OnClickListener,
        OnIoParamsPickListener,
        OnRecyclerItemClickListener{

    private Logger logger = LogManager.getLogger(IoParamsPickSubV.class);

    private Context context;

    private Group ioParamsPickPageGroup;
    private RecyclerView ioParamsPickRecyclerview;
    private Button nextStepBtn;
    private TextView noteText;

    private IoParamsPickAdapter ioParamsPickAdapter;

    private IIoParamsPickSubP iIoParamsPickSubP;

    private IoControlMultiplePageListener ioControlMultiplePageListener;

    public IoParamsPickSubV(Context context, View pageRootView){
        this.context = context;

        // The presenter is looked up by its implementation class name and then given this object
        // as its view, so it can call back into refreshData.
        iIoParamsPickSubP = (IIoParamsPickSubP) PFactory.getInstance().getPresenter(IoParamsPickSubP.class.getName(), true);
        iIoParamsPickSubP.setV(this);

        noteText = pageRootView.findViewById(R.id.noteText);

        nextStepBtn = pageRootView.findViewById(R.id.nextStepBtn);
        nextStepBtn.setOnClickListener(this);
        nextStepBtn.setVisibility(View.GONE);

        ioParamsPickPageGroup = pageRootView.findViewById(R.id.ioParamsPickPageGroup);
        // The list group stays hidden until refreshData receives a non-empty list.
        ioParamsPickPageGroup.setVisibility(View.GONE);

        ioParamsPickRecyclerview = pageRootView.findViewById(R.id.ioParamsPickRecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ioParamsPickRecyclerview.setLayoutManager(layoutManager);
        // This first adapter has no data yet, and it is the instance that isNeedNewAdapter
        // compares against later.
        ioParamsPickAdapter = new IoParamsPickAdapter(context);
        ioParamsPickAdapter.setOnRecyclerItemClickListener(this);
        ioParamsPickRecyclerview.setAdapter(ioParamsPickAdapter);

        // Each new page object starts with nothing selected in the presenter.
        iIoParamsPickSubP.clearSelectedIoParam();

    }

    @Override
    public void setP(IP p) {

    }

    public void loadData(){
        iIoParamsPickSubP.loadData();
    }

    public void setVisibility(int visibility){
        ioParamsPickPageGroup.setVisibility(visibility);
    }

    /**
     * A null or empty list shows the note and hides the list group. Any other list hides the note
     * and shows the group.
     */
    public void refreshData(List<EcuIoParamGroup> ecuIoParamGroupList){

        if(ecuIoParamGroupList == null || ecuIoParamGroupList.size() == 0){
            noteText.setVisibility(View.VISIBLE);
            ioParamsPickPageGroup.setVisibility(View.GONE);
        }else{
            noteText.setVisibility(View.GONE);

            ioParamsPickPageGroup.setVisibility(View.VISIBLE);


            // The adapter is reused when the RecyclerView still holds it, so only a data swap and
            // a full notify are needed. Otherwise a fresh adapter is created and attached.
            if(isNeedNewAdapter()){
                ioParamsPickAdapter = new IoParamsPickAdapter(context);
                ioParamsPickAdapter.setEcuIoParamList(ecuIoParamGroupList);
                ioParamsPickRecyclerview.setAdapter(ioParamsPickAdapter);
            }else{
                ioParamsPickAdapter.setEcuIoParamList(ecuIoParamGroupList);
                ioParamsPickAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Returns true if the adapter field is null, the RecyclerView has no adapter, or it holds a
     * different instance. Right after construction both refer to the same object, so the first
     * refresh reuses it.
     */
    private boolean isNeedNewAdapter(){
        return (ioParamsPickAdapter == null ||
                ioParamsPickRecyclerview.getAdapter() == null || ioParamsPickRecyclerview.getAdapter() != ioParamsPickAdapter);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == R.id.nextStepBtn){
            // Page index 2 is the step that follows parameter picking in the page listener's
            // numbering.
            ioControlMultiplePageListener.switchPage(2);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The tapped position is ignored, and any item moves straight to page 2.
        ioControlMultiplePageListener.switchPage(2);
    }

    @Override
    public void onIoParamsPick(EcuIoParam ecuIoParam) {
        // The picked parameter is only recorded in the presenter, and the list is not redrawn
        // here.
        iIoParamsPickSubP.addSelectedIoParam(ecuIoParam);
    }

    @Override
    public void onIoParamsUnPick(EcuIoParam ecuIoParam) {
        iIoParamsPickSubP.removeSelectedIoParam(ecuIoParam);
    }

    public void setIoControlMultiplePageListener(IoControlMultiplePageListener ioControlMultiplePageListener) {
        this.ioControlMultiplePageListener = ioControlMultiplePageListener;
    }

}
