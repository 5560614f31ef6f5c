/*
 * Shows freeze-frame snapshot parameters in a RecyclerView, one row per SnapshotParam with a
 * localized name, its value and its unit. The owner hands in a list through setFreezeFrameList,
 * and onBindViewHolder reads each entry by position and translates its label through the
 * DiagTesterAppP presenter obtained from PFactory.
 */
package com.bralalor.diag.v.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.SnapshotParam;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Freeze Frame Adapter
 */

public class FreezeFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty. setFreezeFrameList swaps in the caller's list by reference and sends no notify
     * call, so the caller must notify the adapter afterwards for the rows to refresh.
     */
    private List<SnapshotParam> freezeFrameList;
    private Logger logger = LogManager.getLogger(FreezeFrameAdapter.class);

    public FreezeFrameAdapter(Context context) {
        this.context = context;
        freezeFrameList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.freeze_frame_list_item, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is read straight from the current list, so it must be below that list's
        // size.
        SnapshotParam data = freezeFrameList.get(position);
        logger.trace("onBindViewHolder: " + data.toString());
        DataViewHolder viewHolder = (DataViewHolder) holder;
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        SnapshotParam snapshotParam = data;
        viewHolder.ffParaNameText.setText(iDiagTesterAppP.getLocalValue(snapshotParam.getLabel()));
        // TextUtils.isEmpty is true for both null and an empty string, so a missing value shows as
        // three dashes while the unit text is still set.
        if (!TextUtils.isEmpty(snapshotParam.getValue())) {
            viewHolder.ffParaValueText.setText(snapshotParam.getValue());
        } else {
            viewHolder.ffParaValueText.setText("---");
        }
        viewHolder.ffParaUnitText.setText(data.getValueUnit());
    }

    @Override
    public int getItemCount() {
        return freezeFrameList.size();
    }

    public void setFreezeFrameList(List<SnapshotParam> freezeFrameList) {
        this.freezeFrameList = freezeFrameList;
    }

    /**
     * Caches the three text views of one row so binding does not search the layout again.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private TextView ffParaNameText;
        private TextView ffParaValueText;
        private TextView ffParaUnitText;

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
            ffParaNameText = itemView.findViewById(R.id.ffParaNameText);
            ffParaValueText = itemView.findViewById(R.id.ffParaValueText);
            ffParaUnitText = itemView.findViewById(R.id.ffParaUnitText);
        }

        /**
         * Blanks the name, value and unit texts of this holder.
         */
        public void reset() {
            ffParaNameText.setText("");
            ffParaValueText.setText("");
            ffParaUnitText.setText("");
        }
    }
}
