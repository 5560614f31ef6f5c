/*
 * Lists I/O parameter groups by localized name and turns a tap on a row into a selection. The
 * tapped group is marked checked, and all its EcuIoParam entries go into the IoParamsPickSubP
 * presenter's selected set after that set is cleared. The list then refreshes, and the optional
 * OnRecyclerItemClickListener gets the tapped position, so the listener sees the new selection
 * already in place.
 */
package com.bralalor.diag.v.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.R;
import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.bo.EcuIoParamGroup;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IIoParamsPickSubP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.IoParamsPickSubP;
import com.bralalor.diag.p.impl.PFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * I/O Basic Information Adapter
 */

public class IoParamsPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Replaced by reference in setEcuIoParamList with no notify call, so the caller must refresh
     * the adapter.
     */
    private List<EcuIoParamGroup> ecuIoParamList;
    private IDiagTesterAppP iDiagTesterAppP;
    private IIoParamsPickSubP iIoParamsPickSubP;
    private OnRecyclerItemClickListener onRecyclerItemClickListener;

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    public IoParamsPickAdapter(Context context) {
        this.mContext = context;
        ecuIoParamList = new ArrayList<>();
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iIoParamsPickSubP = (IIoParamsPickSubP) PFactory.getInstance().getPresenter(IoParamsPickSubP.class.getName(), true);
    }

    public void setEcuIoParamList(List<EcuIoParamGroup> ecuIoParamGroupList) {
        this.ecuIoParamList = ecuIoParamGroupList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.io_params_pick_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EcuIoParamGroup ecuIoParam = ecuIoParamList.get(position);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.paraNameText.setText(iDiagTesterAppP.getLocalValue(ecuIoParam.getParaName()));

        // The handler captures this bind's group, and the callback reads getAdapterPosition at tap
        // time, which gives the holder's current place in the list rather than the position at
        // bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckEcuIoParamGroup(true, ecuIoParam);
                if (onRecyclerItemClickListener != null) {
                    onRecyclerItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
                }
            }
        });

        // The divider is reset to visible on every bind because holders are recycled. It is then
        // hidden only on the last row of a list with more than one row, so a single row at
        // position 0 keeps it.
        viewHolder.itemBottomLine.setVisibility(View.VISIBLE);
        if (position != 0 && position == ecuIoParamList.size() - 1) {
            viewHolder.itemBottomLine.setVisibility(View.GONE);
        }
    }


    /**
     * Clearing first means only the tapped group's parameters stay selected; with isCheck false
     * the selection stays empty. The check flag is set on this group only, and
     * notifyDataSetChanged rebinds every row.
     */
    private void onCheckEcuIoParamGroup(boolean isCheck, EcuIoParamGroup ecuIoParam) {
        iIoParamsPickSubP.clearSelectedIoParam();
        ecuIoParam.setCheck(isCheck);
        if (isCheck) {
            for (EcuIoParam data : ecuIoParam.getEcuIoParamList()) {
                iIoParamsPickSubP.addSelectedIoParam(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ecuIoParamList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the default view type is returned.
        return super.getItemViewType(position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView paraNameText;
        TextView paraValueText;
        View itemBottomLine;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            paraNameText = itemView.findViewById(R.id.paraNameText);
            paraValueText = itemView.findViewById(R.id.paraValueText);
            itemBottomLine = itemView.findViewById(R.id.itemBottomLine);
        }
    }
}
