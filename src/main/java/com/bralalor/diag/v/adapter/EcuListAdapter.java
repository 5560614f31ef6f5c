/*
 * Lists ECUs as rows with an image, name, full-name subtitle, online status, and counts of current
 * and history trouble codes. Counts are recomputed from the ECU's DTC list on each bind, and the
 * colors and status icon follow isOnline. A row tap goes to the OnRecyclerItemClickListener with
 * the holder's adapter position. Each row view carries its Ecu as a tag for the listener to read.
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
import com.bralalor.diag.bo.DTC;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.helper.EcuFullNameManager;
import com.bralalor.diag.helper.EcuImgManager;

import java.util.ArrayList;
import java.util.List;

public class EcuListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Ecu> ecuList;
    private OnRecyclerItemClickListener onRecyclerItemClickListener;

    public EcuListAdapter(Context context) {
        this.mContext = context;
        this.ecuList = new ArrayList<>();
    }
    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }
    /**
     * Replaces the list without copying it or sending a change notification. The list must be
     * non-null for getItemCount.
     */
    public void setEcuList(List<Ecu> data) {
        this.ecuList = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.ecu_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Ecu ecu = ecuList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.itemImg.setImageResource(EcuImgManager.getImgIdByEcuName(ecu.getName()));
        itemViewHolder.itemTitle.setText(ecu.getName());

        // Counts by type resource id. Null entries are skipped, history_dtc counts as history, and
        // current_dtc or any other id counts as current. For example, current, history, null and
        // an unknown id give current 2 and history 1.
        int currentDtcCount = 0;
        int historyDtcCount = 0;
        List<DTC> dtcList = ecu.getDtcList();
        if (dtcList != null) {
            int dtcListSize = ecu.getDtcList().size();
            for (DTC dtc : ecu.getDtcList()) {
                if (dtc == null) {
                    continue;
                }
                if (R.string.current_dtc == dtc.getDtcTypeStrId()) {
                    currentDtcCount = currentDtcCount + 1;
                }else if (R.string.history_dtc == dtc.getDtcTypeStrId()) {
                    historyDtcCount = historyDtcCount + 1;
                }else {
                    //default current dtc
                    currentDtcCount = currentDtcCount + 1;
                }
            }
        }
        // Every color and the icon are set in both branches, so a recycled row never keeps another
        // ECU's state. Offline rows turn all four texts red.
        if (ecu.isOnline()) {
            itemViewHolder.itemTitle.setTextColor(mContext.getResources().getColor(R.color.text));
            itemViewHolder.itemRightSubTitle1.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            itemViewHolder.itemSubTitle.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            itemViewHolder.itemRightSubTitle2.setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            itemViewHolder.statusImg.setImageResource(R.mipmap.ic_online);
        }else {
            itemViewHolder.itemTitle.setTextColor(mContext.getResources().getColor(R.color.red));
            itemViewHolder.itemRightSubTitle1.setTextColor(mContext.getResources().getColor(R.color.red));
            itemViewHolder.itemSubTitle.setTextColor(mContext.getResources().getColor(R.color.red));
            itemViewHolder.itemRightSubTitle2.setTextColor(mContext.getResources().getColor(R.color.red));
            itemViewHolder.statusImg.setImageResource(R.mipmap.ic_offline);
        }
        // The count is appended directly to the label text, with no separator added here.
        itemViewHolder.itemRightSubTitle1.setText(mContext.getString(R.string.dtc_current)+currentDtcCount);

        // A resource id of zero or less means no full name is known. The subtitle is then set to
        // empty, so a recycled row drops its old text.
        int resId = EcuFullNameManager.getEcuFullNameIdByEcuName(ecu.getName());
        String itemSubTitle = "";
        if (resId > 0) {
            itemSubTitle = mContext.getString(resId);
        }
        itemViewHolder.itemSubTitle.setText(itemSubTitle);
        itemViewHolder.itemRightSubTitle2.setText(mContext.getString(R.string.dtc_history)+historyDtcCount);

        itemViewHolder.itemView.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onRecyclerItemClickListener != null) {
                    // getAdapterPosition is read at tap time, so it matches the row's current
                    // place even after items move. It can be RecyclerView.NO_POSITION while the
                    // row is being removed.
                    onRecyclerItemClickListener.onItemClick(v, itemViewHolder.getAdapterPosition());
                }
            }
        });
        // Listeners can get the bound Ecu from the clicked view through this tag.
        itemViewHolder.itemView.setTag(ecu);
    }

    @Override
    public int getItemCount() {

        return ecuList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImg;
        ImageView statusImg;

        TextView itemTitle;
        TextView itemSubTitle;
        TextView itemRightSubTitle1;
        TextView itemRightSubTitle2;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemImg = (ImageView) itemView.findViewById(R.id.itemImg);
            this.statusImg = (ImageView) itemView.findViewById(R.id.statusImg);
            this.itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            this.itemSubTitle = (TextView) itemView.findViewById(R.id.itemSubTitle);
            this.itemRightSubTitle1 = (TextView) itemView.findViewById(R.id.itemRightSubTitle1);
            this.itemRightSubTitle2 = (TextView) itemView.findViewById(R.id.itemRightSubTitle2);
        }
    }
}
