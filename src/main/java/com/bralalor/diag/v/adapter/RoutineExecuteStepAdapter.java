/*
 * Lists the steps of a running routine, one row per RoutineStep. Each row shows the step text
 * passed through the presenter's getLocalValue and an icon for its state. The adapter reads the
 * list set through setRoutineStepList on every bind, so state changes made in the beans appear
 * only after the caller notifies the adapter. Unlike ProgramStepAdapter, the description is
 * localized before display.
 */
package com.bralalor.diag.v.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.vo.RoutineStep;
import com.bralalor.diag.xmlbean.Step;

import java.util.ArrayList;
import java.util.List;

public class RoutineExecuteStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Kept non-null: the constructor and setRoutineStepList both substitute an empty list for
     * null.
     */
    private List<RoutineStep> routineStepList;

    public RoutineExecuteStepAdapter(Context context) {
        this.mContext = context;
        routineStepList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.routine_execute_step_item, parent, false);
        return new DataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RoutineStep routineStep = routineStepList.get(position);
        DataViewHolder dataViewHolder = (DataViewHolder) holder;
        Step step = routineStep.getStep();
        // A RoutineStep without a Step leaves the description the holder showed before.
        if(step != null) {
            dataViewHolder.stepDesc.setText(getDiagTesterAppP().getLocalValue(step.getText()));
        }
        // states: 0 default, 1 executing, 2 success, 3 failed
        if(routineStep.getState() == 0) {
            // Each state replaces the background image; any state other than 0 to 3 sets nothing
            // and keeps the previous icon of a recycled holder.
            dataViewHolder.stepStateImg.setBackgroundResource(R.mipmap.ic_default);
        } else if(routineStep.getState() == 1) {
            dataViewHolder.stepStateImg.setBackgroundResource(R.mipmap.ic_executing);
        } else if(routineStep.getState() == 2) {
            dataViewHolder.stepStateImg.setBackgroundResource(R.mipmap.ic_exec_success);
        } else if(routineStep.getState() == 3) {
            dataViewHolder.stepStateImg.setBackgroundResource(R.mipmap.ic_exec_fail);
        }
    }

    private IDiagTesterAppP getDiagTesterAppP() {
        // The presenter is looked up through PFactory on each bind rather than held in a field.
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public int getItemCount() {
        return routineStepList.size();
    }

    /**
     * Keeps the caller's list by reference without notifying; null is replaced with an empty list,
     * so the adapter then shows zero rows.
     */
    public void setRoutineStepList(List<RoutineStep> routineStepList) {
        if(routineStepList == null) {
            this.routineStepList = new ArrayList<>();
        } else {
            this.routineStepList = routineStepList;
        }
    }

    /**
     * Caches the state icon and description views, looked up once per inflated row.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder{
        ImageView stepStateImg;
        TextView stepDesc;
        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
            stepStateImg = (ImageView) itemView.findViewById(R.id.stepStateImg);
            stepDesc = (TextView) itemView.findViewById(R.id.stepDesc);
        }
    }
}
