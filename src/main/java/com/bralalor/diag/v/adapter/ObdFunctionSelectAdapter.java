/*
 * Shows a two-level RecyclerView list of OBD function choices: header rows toggle an expanded
 * flag, and child rows act as radio buttons within a group. Each bean's getItemType picks its
 * layout. The click handlers wired in onBindViewHolder change that same bean, so the list given to
 * setObdFunctionSelectBeanList is shared state edited in place. Header toggles and child
 * selections leave the adapter only as LocalBroadcastManager intents. The adapter never adds or
 * removes rows itself, so a receiver of the expand broadcast must supply a new list for rows to
 * appear or disappear.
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

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.ObdFunctionSelectBean;

import java.util.ArrayList;
import java.util.List;

public class ObdFunctionSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static Logger logger = LogManager.getLogger(ObdFunctionSelectAdapter.class);

    /**
     * Headers and children sit in one flat list in display order; resetRadioButtonChecked treats
     * children with equal groupFlag values as one group.
     */
    private List<ObdFunctionSelectBean> obdFunctionSelectBeanList;
    private Context mContext;

    public ObdFunctionSelectAdapter(Context context) {
        this.mContext = context;
        obdFunctionSelectBeanList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference and does not notify, so the caller must call
     * notifyDataSetChanged afterwards; the list must not be null because getItemCount reads it
     * directly.
     */
    public void setObdFunctionSelectBeanList(List<ObdFunctionSelectBean> obdFunctionSelectBeanList) {
        this.obdFunctionSelectBeanList = obdFunctionSelectBeanList;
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
            // Any view type other than 1 gets the child layout, so every non-header bean is shown
            // as a selectable child.
            itemView = inflater.inflate(R.layout.vs_child_item, parent, false);
            viewHolder = new ChildItemViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The final bean is captured by the listeners created below; because the listeners are
        // replaced on every bind, a recycled holder always edits the bean it currently shows.
        final ObdFunctionSelectBean obdFunctionSelectBean = obdFunctionSelectBeanList.get(position);
        if(holder instanceof ParentItemViewHolder) {
            final ParentItemViewHolder parentItemViewHolder = (ParentItemViewHolder) holder;
            // Only the name "Series" maps to a localized title; any other name leaves the header
            // text as the layout or an earlier bind left it.
            switch (obdFunctionSelectBean.getItemName()) {
                case "Series":
                    parentItemViewHolder.name.setText(mContext.getString(R.string.obd_funcfion));
                    break;
            }

            if(obdFunctionSelectBean.isExpanded()) {
                parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_remove_circle_outline_24);
            } else{
                parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_add_circle_outline_24);
            }

            // A tap anywhere on the header is forwarded to the icon's handler, so the row and the
            // icon share one toggle path.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentItemViewHolder.expandStatusImg.performClick();
                }
            });
            parentItemViewHolder.expandStatusImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the expanded flag and the icon together, then broadcasts the new
                    // state; a collapsed header that is tapped becomes expanded and sends
                    // IsExpand=true.
                    if(obdFunctionSelectBean.isExpanded()) {
                        parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_add_circle_outline_24);
                        obdFunctionSelectBean.setExpanded(false);
                    } else {
                        obdFunctionSelectBean.setExpanded(true);
                        parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_remove_circle_outline_24);
                    }
                    refreshControllerSelect(obdFunctionSelectBean);
                }
            });
        } else {
            final ChildItemViewHolder childItemViewHolder = (ChildItemViewHolder) holder;
            childItemViewHolder.name.setText(obdFunctionSelectBean.getItemName());
            // Both states are set explicitly because a recycled holder may still show the radio
            // state and colour of a previous row.
            if(obdFunctionSelectBean.isChecked()) {
                childItemViewHolder.selectedRadioBtn.setChecked(true);
                childItemViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.theme_color2));
            } else {
                childItemViewHolder.selectedRadioBtn.setChecked(false);
                childItemViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.text));
            }
            childItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshRadioButtonChecked(obdFunctionSelectBean);
                    refreshControllerSelectRet(obdFunctionSelectBean);
                }
            });

            childItemViewHolder.selectedRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // During a bind, setChecked can fire the listener still attached from the
                    // holder's previous row; isPressed is false for such programmatic changes, so
                    // only a real user press reaches the selection logic.
                    if(!compoundButton.isPressed()) {
                        return;
                    }
                    refreshRadioButtonChecked(obdFunctionSelectBean);
                    refreshControllerSelectRet(obdFunctionSelectBean);
                }
            });
        }
    }

    /**
     * Keeps at most one checked child per group by clearing the group, checking this bean, and
     * then rebinding all rows. For three children with groupFlag "A", tapping the second leaves
     * only the second checked.
     */
    private void refreshRadioButtonChecked(ObdFunctionSelectBean obdFunctionSelectBean) {
        resetRadioButtonChecked(obdFunctionSelectBean.getGroupFlag());
        obdFunctionSelectBean.setChecked(true);
        notifyDataSetChanged();
    }

    private void resetRadioButtonChecked(String groupFlag) {
        // With a null or empty group flag nothing is cleared, so the tapped bean is checked and
        // every other bean keeps its state.
        if(TextUtils.isEmpty(groupFlag)) {
            return;
        }
        for(ObdFunctionSelectBean obdFunctionSelectBean : obdFunctionSelectBeanList) {
            if(groupFlag.equals(obdFunctionSelectBean.getGroupFlag())) {
                obdFunctionSelectBean.setChecked(false);
            }
        }
    }

    /**
     * Sends the header's name and its new expanded state on "action.refresh.obdfunction.select"
     * within this process.
     */
    private void refreshControllerSelect(ObdFunctionSelectBean obdFunctionSelectBean) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("action.refresh.obdfunction.select");
        intent.putExtra("ItemName", obdFunctionSelectBean.getItemName());
        intent.putExtra("IsExpand", obdFunctionSelectBean.isExpanded());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Reports the chosen child's getObdFunction value under "KeyObdFunc"; this broadcast is how a
     * selection leaves the adapter.
     */
    private void refreshControllerSelectRet(ObdFunctionSelectBean obdFunctionSelectBean) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("action.refresh.obdfunction.select.ret");
        intent.putExtra("KeyObdFunc", obdFunctionSelectBean.getObdFunction());
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public int getItemCount() {
        return obdFunctionSelectBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A value of 1 makes onCreateViewHolder inflate a header row.
        return obdFunctionSelectBeanList.get(position).getItemType();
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
