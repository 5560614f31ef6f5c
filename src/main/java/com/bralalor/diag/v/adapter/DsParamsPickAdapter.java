/*
 * Shows a checkable row for each ECU data-stream parameter and keeps each parameter's check flag
 * in step with the user's taps. Binding connects both the checkbox and the whole row to
 * onCheckDsParams. That method writes the flag into the EcuDsParameter and, if a listener is set,
 * reports a pick or unpick to the OnDsParamsPickListener. The list is held by reference, so the
 * flags change the caller's own objects.
 */
package com.bralalor.diag.v.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.R;
import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.vlistener.OnDsParamsPickListener;

import java.util.ArrayList;
import java.util.List;

public class DsParamsPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<EcuDsParameter> ecuDsParameterList;
    private OnBtnClickListener onBtnClickListener;
    private OnDsParamsPickListener onDsParamsPickListener;
    private IDiagTesterAppP iDiagTesterAppP;

    public DsParamsPickAdapter(Context context) {
        this.mContext = context;
        this.ecuDsParameterList = new ArrayList<>();
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    /**
     * Stores the given list itself, not a copy, and sends no change notification. A null list
     * would make getItemCount throw.
     */
    public void setEcuDsParameterList(List<EcuDsParameter> data) {
        this.ecuDsParameterList = data;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.ds_params_pick_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EcuDsParameter ecuDsParameter= ecuDsParameterList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The listener is replaced on every bind, so a recycled holder never reports for the
        // parameter it showed before. It is set before setChecked, so that call reaches this
        // listener and is filtered out by the isPressed check.
        itemViewHolder.dsParamsPickCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a direct touch on the checkbox gets past this check. The programmatic
                // setChecked calls during binding and in the row click handler do not, so one tap
                // is reported only once.
                if (!buttonView.isPressed()) {
                    // 如果不是用户手动操作，直接返回
                    return;
                }
                onCheckDsParams(isChecked, ecuDsParameter);
            }
        });
        // Restores the stored flag, because a recycled checkbox still shows the state of its
        // previous row.
        itemViewHolder.dsParamsPickCheckbox.setChecked(ecuDsParameter.isCheck());
        itemViewHolder.paraNameText.setText(iDiagTesterAppP.getLocalValue(ecuDsParameter.getParaName()));
        // The value view shows the parameter's unit, not a reading.
        itemViewHolder.paraValueText.setText(ecuDsParameter.getParaUnit());
        // Made visible first, since a recycled row may have had its line hidden. The line is then
        // hidden only on the last row of a list with two or more items: size 3 hides it at
        // position 2, while a single row at position 0 keeps it.
        itemViewHolder.itemBottomLine.setVisibility(View.VISIBLE);
        if (position != 0 && position == ecuDsParameterList.size() -1) {
            itemViewHolder.itemBottomLine.setVisibility(View.GONE);
        }
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row toggles the box. The checkbox listener ignores this setChecked
                // because the box itself was not pressed, so the explicit call below does the
                // reporting.
                boolean willBeChecked = !itemViewHolder.dsParamsPickCheckbox.isChecked();
                itemViewHolder.dsParamsPickCheckbox.setChecked(willBeChecked);
                onCheckDsParams(willBeChecked, ecuDsParameter);
            }
        });
    }
    /**
     * Sets the flag before notifying, so listeners see the updated state. With no listener set,
     * only the flag changes.
     */
    private void onCheckDsParams(boolean isChecked, EcuDsParameter ecuDsParameter) {
        ecuDsParameter.setCheck(isChecked);
        if (onDsParamsPickListener != null) {
            if (isChecked) {
                onDsParamsPickListener.onDsParamsPick(ecuDsParameter);
            } else {
                onDsParamsPickListener.onDsParamsUnPick(ecuDsParameter);
            }
        }
    }
    @Override
    public int getItemCount() {

        return ecuDsParameterList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox dsParamsPickCheckbox;
        TextView paraNameText;
        TextView paraValueText;
        View itemBottomLine;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.dsParamsPickCheckbox = (CheckBox) itemView.findViewById(R.id.dsParamsPickCheckbox);
            this.paraNameText = (TextView) itemView.findViewById(R.id.paraNameText);
            this.paraValueText = (TextView) itemView.findViewById(R.id.paraValueText);
            this.itemBottomLine = (View) itemView.findViewById(R.id.itemBottomLine);
        }
    }

    public interface OnBtnClickListener {
        void onShowEcuDsDetail(EcuDsParameter ecuDsParameter);
    }

    public void setOnDsParamsPickListener(OnDsParamsPickListener onDsParamsPickListener) {
        this.onDsParamsPickListener = onDsParamsPickListener;
    }
}
