/*
 * Shows ECU identification parameters as name and value rows. Names go through the presenter's
 * getLocalValue, and values come from each ParameterValue's display text. Rows have no click
 * handling.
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
import com.bralalor.diag.bean.ParameterValue;
import com.bralalor.diag.bo.EcuInfoParameter;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;

import java.util.ArrayList;
import java.util.List;

public class EcuInfosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<EcuInfoParameter> ecuInfoList;
    private IDiagTesterAppP iDiagTesterAppP;

    public EcuInfosAdapter(Context context) {
        this.mContext = context;
        this.ecuInfoList = new ArrayList<>();
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    /**
     * Stores the list itself, not a copy, and sends no notification. The list must be non-null
     * because getItemCount reads its size.
     */
    public void setEcuInfoList(List<EcuInfoParameter> data) {
        this.ecuInfoList = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.ecu_info_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EcuInfoParameter ecuInfoParameter = ecuInfoList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.paraNameText.setText(iDiagTesterAppP.getLocalValue(ecuInfoParameter.getParaName()));
        ParameterValue parameterValue = ecuInfoParameter.getParameterValue();
        // Without a ParameterValue the row shows "---", so a recycled row never keeps a previous
        // value.
        if (parameterValue != null) {
            itemViewHolder.paraValueText.setText(parameterValue.getDispValue());
        }else {
            itemViewHolder.paraValueText.setText("---");
        }
        // Made visible on every bind because a recycled row may have had the line hidden. It is
        // hidden only on the last row when there are at least two rows, for example position 4 of
        // 5.
        itemViewHolder.itemBottomLine.setVisibility(View.VISIBLE);
        if (position != 0 && position == ecuInfoList.size() -1) {
            itemViewHolder.itemBottomLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        return ecuInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Default type: one layout for every row.
        return super.getItemViewType(position);
    }
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView paraNameText;
        TextView paraValueText;
        View itemBottomLine;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.paraNameText = (TextView) itemView.findViewById(R.id.paraNameText);
            this.paraValueText = (TextView) itemView.findViewById(R.id.paraValueText);
            this.itemBottomLine = (View) itemView.findViewById(R.id.itemBottomLine);
        }
    }

}
