/*
 * Lists trouble codes, one row each showing the code, a localized definition and a type label. A
 * tap on one area of the row goes to the OnBtnClickListener through onFFReadClick. The list is
 * held and returned by reference, so getDtcList gives the caller the same list the rows are drawn
 * from.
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

import com.bralalor.diag.R;
import com.bralalor.diag.bean.DtcInfo;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.StringResource;

import java.util.ArrayList;
import java.util.List;

public class DtcsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<DtcInfo> dtcList;
    private OnBtnClickListener onBtnClickListener;
    private IDiagTesterAppP iDiagTesterAppP;

    public DtcsAdapter(Context context) {
        this.mContext = context;
        this.dtcList = new ArrayList<>();
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }
    public List<DtcInfo> getDtcList() {
        return dtcList;
    }
    /**
     * Stores the list itself without notifying the view. A null list would make getItemCount
     * throw.
     */
    public void setDtcList(List<DtcInfo> data) {
        this.dtcList = data;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.dtc_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DtcInfo dtcInfo = dtcList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The display code is used when it is non-empty; otherwise the raw code is shown.
        itemViewHolder.dtcCodeText.setText(TextUtils.isEmpty(dtcInfo.getDtcDisplayCode()) ? dtcInfo.getDtcCode() : dtcInfo.getDtcDisplayCode());
        // An empty definition key is not looked up; the row shows the undefinition string instead.
        if (!TextUtils.isEmpty(dtcInfo.getDtcDefine())) {
            String dtcDefinition = iDiagTesterAppP.getLocalValue(dtcInfo.getDtcDefine());
            itemViewHolder.dtcNameText.setText(dtcDefinition);
        }else {
            itemViewHolder.dtcNameText.setText(StringResource.get().getString(R.string.undefinition));
        }
        // A type id above zero is shown as a string resource. Zero or less means no type, and the
        // row is labelled as a current code.
        if (dtcInfo.getDtcTypeStrId() > 0) {
            itemViewHolder.dtcTypeText.setText(StringResource.get().getString(dtcInfo.getDtcTypeStrId()));
        }else {
            itemViewHolder.dtcTypeText.setText(StringResource.get().getString(R.string.current_dtc));
        }
        // Empty listener: taps on placeHolderView1 are consumed and nothing happens.
        itemViewHolder.placeHolderView1.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only this area reports a click, and only through onFFReadClick. The DtcInfo is captured
        // at bind time, and a rebind replaces the listener with one for the new item.
        itemViewHolder.placeHolderView21.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onBtnClickListener != null) {
                    onBtnClickListener.onFFReadClick(dtcInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return dtcList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView dtcCodeText;
        TextView dtcNameText;
        TextView dtcTypeText;

        View placeHolderView1;
        View placeHolderView21;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.dtcCodeText = (TextView) itemView.findViewById(R.id.dtcCodeText);
            this.dtcNameText = (TextView) itemView.findViewById(R.id.dtcNameText);
            this.dtcTypeText = (TextView) itemView.findViewById(R.id.dtcTypeText);

            this.placeHolderView1 = (View) itemView.findViewById(R.id.placeHolderView1);
            this.placeHolderView21 = (View) itemView.findViewById(R.id.placeHolderView21);

        }
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onShowDtcDetail(DtcInfo dtcInfo);
        void onFFReadClick(DtcInfo dtcInfo);
    }
}
