/*
 * Renders ECU data-stream readings, one row each with the localized name, a value, and an optional
 * range placed before the unit. Binding takes the value from the parameter's ParameterValue
 * display text, falling back to "---". It then adds a leading zero where needed and rounds the
 * value through formatParaValue. clearParasValue sets the stored display text to "---", so the
 * next bind shows placeholders.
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
import com.bralalor.diag.bean.ParameterValue;
import com.bralalor.diag.bo.EcuDsParameter;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DsValShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<EcuDsParameter> ecuDsParameterList;
    private OnBtnClickListener onBtnClickListener;
    private IDiagTesterAppP iDiagTesterAppP;
    public DsValShowAdapter(Context context) {
        this.mContext = context;
        this.ecuDsParameterList = new ArrayList<>();
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    public void setEcuDsParameterList(List<EcuDsParameter> data) {
        this.ecuDsParameterList = data;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
    /**
     * Writes only into the ParameterValue objects held by the list; rows show the change once the
     * caller rebinds them. Parameters without a ParameterValue already render as "---".
     */
    public void clearParasValue() {
        if (ecuDsParameterList != null && ecuDsParameterList.size() > 0) {
            for (EcuDsParameter ecuDsParameter : ecuDsParameterList) {
                ParameterValue parameterValue = ecuDsParameter.getParameterValue();
                if (parameterValue != null) {
                    parameterValue.setDispValue("---");
                }
            }
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.ds_val_show_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EcuDsParameter ecuDsParameter= ecuDsParameterList.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.paraNameText.setText(iDiagTesterAppP.getLocalValue(ecuDsParameter.getParaName()));
        itemViewHolder.paraValueText.setText(ecuDsParameter.getParaValue());
        itemViewHolder.paraUnitText.setText(ecuDsParameter.getParaUnit());
        //mini 〜 max
        String paraRange = "";
        // Range text is added only when both bounds are non-empty. For example, min "0", max "255"
        // and unit "rpm" give "(0~255)rpm"; otherwise only the unit is shown. This second setText
        // is the one that stays.
        String min = ecuDsParameter.getMin();
        String max = ecuDsParameter.getMax();
        if (!TextUtils.isEmpty(min) && !TextUtils.isEmpty(max)) {
            paraRange = "(" + min + "~" + max + ")";
        }
        itemViewHolder.paraUnitText.setText(paraRange+ecuDsParameter.getParaUnit());

        // The ParameterValue display text is what the row finally shows, replacing the
        // getParaValue text set above. A missing ParameterValue shows "---", so a recycled row
        // never keeps an old reading.
        ParameterValue parameterValue = ecuDsParameter.getParameterValue();
        if (parameterValue != null) {
            itemViewHolder.paraValueText.setText(parameterValue.getDispValue());
        }else {
            itemViewHolder.paraValueText.setText("---");
        }

        // Gives a bare fraction a leading zero before rounding, for example ".00" becomes "0.00".
        if (".00".equals(itemViewHolder.paraValueText.getText().toString())) {
            itemViewHolder.paraValueText.setText("0.00");
        }else if (".0".equals(itemViewHolder.paraValueText.getText().toString())) {
            itemViewHolder.paraValueText.setText("0.0");
        }
        formatParaValue(itemViewHolder.paraValueText);
        // The empty listener still makes space1 clickable, so taps on it are consumed and nothing
        // happens.
        itemViewHolder.space1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
    /**
     * Rounds text that has exactly one dot and more than two fraction digits to two places, half
     * up: "12.345" becomes "12.35". Going through doubleValue drops trailing zeros, so "2.999"
     * becomes "3.0", and very large values print in exponent form. Text with no dot, with two or
     * more dots, or with a short fraction is left unchanged.
     */
    private void formatParaValue(TextView textView) {
        if (textView == null) {
            return;
        }
        String textVal = textView.getText().toString();
        if (TextUtils.isEmpty(textVal)) {
            return;
        }
        // split drops trailing empty parts, so "5." yields one part and is skipped. ".456" yields
        // two parts and becomes "0.46".
        String[] arrays = textVal.split("\\.");
        if (arrays != null && arrays.length == 2) {
            String zhengshu = arrays[0];
            String xiaoshu = arrays[1];
            if (!TextUtils.isEmpty(xiaoshu) && xiaoshu.length() > 2) {
                //保留2位小数，四舍五入
                try {
                    BigDecimal data = new BigDecimal(textVal);
                    String resultData = String.valueOf(data.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    textView.setText(resultData);
                } catch (NumberFormatException e) {
                    // Non-numeric text is left as is.
                }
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

        TextView paraNameText;
        TextView paraValueText;
        TextView paraUnitText;
        View space1;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.paraNameText = (TextView) itemView.findViewById(R.id.paraNameText);
            this.paraValueText = (TextView) itemView.findViewById(R.id.paraValueText);
            this.paraUnitText = (TextView) itemView.findViewById(R.id.paraUnitText);
            this.space1 = (View) itemView.findViewById(R.id.space1);

        }
    }

    public interface OnBtnClickListener {
        void onShowEcuDsDetail(EcuDsParameter ecuDsParameter);
    }
}
