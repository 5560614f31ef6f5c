/*
 * Shows vehicle choices as a two-level RecyclerView list: Series, Year and Model headers that
 * expand and collapse, and child rows that act as radio buttons within a group. Each bean's
 * getItemType picks its layout, and the listeners set in onBindViewHolder change that bean in
 * place. Header toggles and child picks are sent out as LocalBroadcastManager intents. A child
 * pick sends two intents in a fixed order: the selection result first, then a data refresh with no
 * extras. The adapter never inserts or removes rows; any change in the visible children comes from
 * whoever handles these broadcasts and supplies a new list.
 */
package com.bralalor.diag.v.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralalor.diag.R;
import com.bralalor.diag.bean.VehicleSelectBean;

import java.util.ArrayList;
import java.util.List;

public class VehicleSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One flat list of headers and children in display order; children with equal groupFlag values
     * form one radio group.
     */
    private List<VehicleSelectBean> vehicleSelectBeanList;
    private Context mContext;

    public VehicleSelectAdapter(Context context) {
        this.mContext = context;
        vehicleSelectBeanList = new ArrayList<>();
    }

    /**
     * Stored by reference without notify, so the caller must notify afterwards; the list must not
     * be null because getItemCount reads it directly.
     */
    public void setVehicleSelectBeanList(List<VehicleSelectBean> vehicleSelectBeanList) {
        this.vehicleSelectBeanList = vehicleSelectBeanList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = null;
        RecyclerView.ViewHolder viewHolder;
        // view type 1 is a group header
        if(viewType == 1) {
            itemView = inflater.inflate(R.layout.vs_parent_item, parent, false);
            viewHolder = new ParentItemViewHolder(itemView);
        } else {
            // Every view type other than 1 inflates the child layout.
            itemView = inflater.inflate(R.layout.vs_child_item, parent, false);
            viewHolder = new ChildItemViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Captured final so the listeners below change this row's bean; they are replaced on every
        // bind, so a recycled holder never acts on its previous row.
        final VehicleSelectBean vehicleSelectBean = vehicleSelectBeanList.get(position);
        if(holder instanceof ParentItemViewHolder) {
            final ParentItemViewHolder parentItemViewHolder = (ParentItemViewHolder) holder;
            // Only the names "Series", "Year" and "Model" get a localized title; any other name
            // leaves the header text unchanged from the layout or an earlier bind.
            switch (vehicleSelectBean.getItemName()) {
                case "Series":
                    parentItemViewHolder.name.setText(mContext.getString(R.string.label_vi_series));
                    break;
                case "Year":
                    parentItemViewHolder.name.setText(mContext.getString(R.string.label_vi_year));
                    break;
                case "Model":
                    parentItemViewHolder.name.setText(mContext.getString(R.string.label_vi_model));
                    break;
            }

            if(vehicleSelectBean.isExpanded()) {
                parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_remove_circle_outline_24);
            } else{
                parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_add_circle_outline_24);
            }

            // Taps anywhere on the header go through the icon's handler, so row and icon toggle in
            // the same way.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentItemViewHolder.expandStatusImg.performClick();
                }
            });
            parentItemViewHolder.expandStatusImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag and the icon flip together before the broadcast, so the intent
                    // carries the new state; tapping an expanded "Year" header sends
                    // IsExpand=false.
                    if(vehicleSelectBean.isExpanded()) {
                        parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_add_circle_outline_24);
                        vehicleSelectBean.setExpanded(false);
                    } else {
                        vehicleSelectBean.setExpanded(true);
                        parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_remove_circle_outline_24);
                    }
                    refreshVehicleSelect(vehicleSelectBean);
                }
            });
        } else {
            final ChildItemViewHolder childItemViewHolder = (ChildItemViewHolder) holder;
            childItemViewHolder.name.setText(vehicleSelectBean.getItemName());
            // Both branches set the radio and colour explicitly, since a recycled holder may still
            // show another row's state.
            if(vehicleSelectBean.isChecked()) {
                childItemViewHolder.selectedRadioBtn.setChecked(true);
                childItemViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.theme_color2));
            } else {
                childItemViewHolder.selectedRadioBtn.setChecked(false);
                childItemViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.text));
            }
            childItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order is selection first, then the result broadcast, then the data
                    // refresh, so receivers see the bean already checked.
                    refreshRadioButtonChecked(vehicleSelectBean);
                    refreshVehicleSelectRet(vehicleSelectBean);
                    refreshVehicleData();
                }
            });

            childItemViewHolder.selectedRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // setChecked during a bind can fire the listener left from the holder's
                    // previous row; isPressed is false for programmatic changes, so those calls
                    // return here.
                    if(!compoundButton.isPressed()) {
                        return;
                    }
                    refreshRadioButtonChecked(vehicleSelectBean);
                    refreshVehicleSelectRet(vehicleSelectBean);
                    refreshVehicleData();
                }
            });
        }
    }

    /**
     * Clears every bean in the same group, checks this one, and rebinds all rows so radios and
     * colours match. With "Series" children A, B and C, picking C unchecks A and B.
     */
    private void refreshRadioButtonChecked(VehicleSelectBean vehicleSelectBean) {
        resetRadioButtonChecked(vehicleSelectBean.getGroupFlag());
        vehicleSelectBean.setChecked(true);
        notifyDataSetChanged();
    }

    private void resetRadioButtonChecked(String groupFlag) {
        // A null or empty group flag clears nothing, so the tapped bean is checked while every
        // other bean keeps its state.
        if(TextUtils.isEmpty(groupFlag)) {
            return;
        }
        for(VehicleSelectBean vehicleSelectBean : vehicleSelectBeanList) {
            if(groupFlag.equals(vehicleSelectBean.getGroupFlag())) {
                vehicleSelectBean.setChecked(false);
            }
        }
    }

    /**
     * Carries no extras; it only signals that a selection changed.
     */
    private void refreshVehicleData() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("action.refresh.vehicle.data");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the header's item name and new expanded state on "action.expand.vehicle.group".
     */
    private void refreshVehicleSelect(VehicleSelectBean vehicleSelectBean) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("action.expand.vehicle.group");
        intent.putExtra("ItemName", vehicleSelectBean.getItemName());
        intent.putExtra("IsExpand", vehicleSelectBean.isExpanded());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends both the group flag and the chosen item name, so a receiver can tell which group the
     * selection belongs to.
     */
    private void refreshVehicleSelectRet(VehicleSelectBean vehicleSelectBean) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("action.refresh.vehicle.select.ret");
        intent.putExtra("GroupFlag", vehicleSelectBean.getGroupFlag());
        intent.putExtra("ItemName", vehicleSelectBean.getItemName());
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public int getItemCount() {
        return vehicleSelectBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A value of 1 makes onCreateViewHolder inflate a header row.
        return vehicleSelectBeanList.get(position).getItemType();
    }

    public static class ParentItemViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        ImageView expandStatusImg;

        public ParentItemViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            expandStatusImg = (ImageView) itemView.findViewById(R.id.expandStatusImg);
        }
    }

    public static class ChildItemViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        RadioButton selectedRadioBtn;

        public ChildItemViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            selectedRadioBtn = (RadioButton) itemView.findViewById(R.id.selectedRadioBtn);
        }
    }
}
