/*
 * Binds a flat list of ControllerSelectBean rows into a RecyclerView, each bean's item type
 * choosing a group header layout (type 1) or a controller row layout. A header tap flips the
 * bean's expanded flag, swaps its icon and broadcasts the item name and new flag; the adapter adds
 * or removes no rows itself. A controller row tap checks that bean, unchecks others with the same
 * group flag, rebinds all rows and broadcasts the bean's ECU.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.ControllerSelectBean;
import com.bralalor.diag.helper.EcuImgManager;

import java.util.ArrayList;
import java.util.List;

public class ControllerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static Logger logger = LogManager.getLogger(ControllerSelectAdapter.class);

    /**
     * Starts empty so the adapter reports zero rows before a list is set; the same list serves
     * binding, item types and the group uncheck scan.
     */
    private List<ControllerSelectBean> controllerSelectBeanList;

    private Context mContext;

    public ControllerSelectAdapter(Context mContext) {
        this.mContext = mContext;
        this.controllerSelectBeanList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself and does not notify, so the caller must trigger a refresh
     * afterwards and sees the flags this adapter writes; a null list would fail in getItemCount.
     */
    public void setControllerSelectBeanList(List<ControllerSelectBean> controllerSelectBeanList) {
        this.controllerSelectBeanList = controllerSelectBeanList;
    }

    /**
     * createViewHolder
     *
     * @param parent
     * @param type
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // view type 1 is a parent (group) row
        if (type == 1) {
            View view = inflater.inflate(R.layout.vs_parent_item, parent, false);
            holder = new ParentItemViewHolder(view);
        } else {
            // Any type other than 1 gets the controller row layout, not only one specific child
            // value.
            View view = inflater.inflate(R.layout.vs_controller_child_item, parent, false);
            holder = new ChildItemViewHolder(view);
        }
        return holder;
    }

    /**
     * bindViewHolder
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Listeners created below capture this bean, so a reused holder always acts on the bean it
        // was last bound to.
        ControllerSelectBean controllerSelectBean = controllerSelectBeanList.get(position);
        if (holder instanceof ParentItemViewHolder) {
            ParentItemViewHolder parentItemViewHolder = (ParentItemViewHolder) holder;
            // Only the item name "Series" sets the header text, to a localized label; other names
            // leave the text untouched here.
            switch (controllerSelectBean.getItemName()) {
                case "Series":
                    parentItemViewHolder.name.setText(mContext.getString(R.string.label_vi_controller));
                    break;
                default:
            }
            // Set on every bind because holders are reused: remove icon when expanded, add icon
            // when collapsed.
            if (controllerSelectBean.isExpanded()) {
                parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_remove_circle_outline_24);
            } else {
                parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_add_circle_outline_24);
            }
            // The flag changes before the broadcast so IsExpand carries the new value; e.g. a
            // collapsed header tapped becomes expanded, shows the remove icon and sends IsExpand
            // true. No rebind happens, only this icon changes.
            parentItemViewHolder.expandStatusImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controllerSelectBean.isExpanded()) {
                        parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_add_circle_outline_24);
                        controllerSelectBean.setExpanded(false);
                    } else {
                        controllerSelectBean.setExpanded(true);
                        parentItemViewHolder.expandStatusImg.setImageResource(R.drawable.ic_baseline_remove_circle_outline_24);
                    }
                    refreshControllerSelect(controllerSelectBean);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentItemViewHolder.expandStatusImg.performClick();
                }
            });
        } else {
            ChildItemViewHolder childItemViewHolder = (ChildItemViewHolder) holder;
            // The raw item name is shown first, then replaced for the listed names, e.g.
            // "ABS(CAN)" shows as "ABS_BOSCH(CAN)"; unlisted names stay as they are.
            childItemViewHolder.name.setText(controllerSelectBean.getItemName());
            if ("ABS(CAN)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("ABS_BOSCH(CAN)");
            } else if ("ABS_CO(CAN)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("ABS_CONTI(CAN)");
            } else if ("ABS(K)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("ABS_CONTI(K)");
            } else if ("MSE8_CF400CF500(CAN)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("MSE8(CAN)");
            } else if ("MSE6_250NK(CAN)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("MSE6(CAN)");
            } else if ("DELPHI(CAN)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("FAI_NM(CAN)");
            } else if ("DELPHI(K)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("MT05.2(K)");
            } else if ("UP6(CAN)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("UP6_ME17(CAN)");
            } else if ("MT053(CAN)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("MT05.3(CAN)");
            } else if ("FAI_CR_CF110(CAN)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("FAI-CR(CAN)");
            } else if ("ECM_5HY1(CAN)".equals(controllerSelectBean.getItemName())) {
                childItemViewHolder.name.setText("UP8(CAN)");
            }
            // The image is looked up from the displayed label, not the raw name, so
            // EcuImgManager.matchController receives mapped text such as "MSE8(CAN)".
            String controllerName = childItemViewHolder.name.getText().toString();
            childItemViewHolder.itemImg.setImageResource(EcuImgManager.matchController(controllerName));
            // Check mark and text color are both set on every bind so reused holders don't keep
            // another row's state.
            if (controllerSelectBean.isChecked()) {
                childItemViewHolder.selectedRadioBtn.setChecked(true);
                childItemViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.theme_color2));
            } else {
                childItemViewHolder.selectedRadioBtn.setChecked(false);
                childItemViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.text));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks first, then broadcasts; tapping a row already checked still rebinds
                    // and broadcasts again.
                    refreshRadioButtonChecked(controllerSelectBean);
                    refreshControllerSelectRet(controllerSelectBean);
                }
            });
            childItemViewHolder.selectedRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked during binding fires this listener too, and a reused holder still
                    // carries its previous bean's listener at that moment; the isPressed guard
                    // drops those programmatic changes so only a user touch selects.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    refreshRadioButtonChecked(controllerSelectBean);
                    refreshControllerSelectRet(controllerSelectBean);
                }
            });
        }
    }

    /**
     * The group is cleared before this bean is set, since the bean shares its own group flag.
     * Example: A and B in group g1, C in g2, A checked; tapping B leaves A false, B true, C
     * untouched, then notifyDataSetChanged rebinds all rows.
     */
    private void refreshRadioButtonChecked(ControllerSelectBean controllerSelectBean) {
        resetRadioButtonChecked(controllerSelectBean.getGroupFlag());
        controllerSelectBean.setChecked(true);
        notifyDataSetChanged();
    }

    private void resetRadioButtonChecked(String groupFlag) {
        // A null or empty group flag skips the scan, so other checked beans stay checked and
        // several rows can show as selected.
        if (TextUtils.isEmpty(groupFlag)) {
            return;
        }
        for (ControllerSelectBean controllerSelectBean : controllerSelectBeanList) {
            if (groupFlag.equals(controllerSelectBean.getGroupFlag())) {
                controllerSelectBean.setChecked(false);
            }
        }
    }

    /**
     * refreshControllerSelect
     *
     * @param controllerSelectBean
     */
    private void refreshControllerSelect(ControllerSelectBean controllerSelectBean) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        // Receivers match on this action string and on the ItemName and IsExpand keys, so they
        // must change together with these.
        Intent intent = new Intent("action.refresh.controller.select");
        intent.putExtra("ItemName", controllerSelectBean.getItemName());
        intent.putExtra("IsExpand", controllerSelectBean.isExpanded());
        manager.sendBroadcast(intent);
    }

    /**
     * refreshControllerSelectRet
     *
     * @param controllerSelectBean
     */
    private void refreshControllerSelectRet(ControllerSelectBean controllerSelectBean) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        // A separate action from the expand broadcast, carrying only the selected bean's ECU under
        // KeyEcu.
        Intent intent = new Intent("action.refresh.controller.select.ret");
        intent.putExtra("KeyEcu", controllerSelectBean.getEcu());
        manager.sendBroadcast(intent);
    }

    @Override
    public int getItemCount() {
        return controllerSelectBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the bean's item type unchanged; the value 1 selects the header layout in
        // onCreateViewHolder.
        return controllerSelectBeanList.get(position).getItemType();
    }

    public static class ParentItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView expandStatusImg;

        public ParentItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            expandStatusImg = itemView.findViewById(R.id.expandStatusImg);
        }
    }

    public static class ChildItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView itemImg;
        RadioButton selectedRadioBtn;

        public ChildItemViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            itemImg = view.findViewById(R.id.itemImg);
            selectedRadioBtn = view.findViewById(R.id.selectedRadioBtn);
        }
    }

}
