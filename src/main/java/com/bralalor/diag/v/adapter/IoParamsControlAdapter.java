/*
 * Builds an editable list of ECU I/O control parameters. Each EcuIoParam of type TEXTTABLE becomes
 * a row with a spinner of named states, each LINEAR one becomes a row with a BubbleSeekBar, and
 * any other type becomes an empty row. getItemViewType picks the layout and onCreateViewHolder
 * inflates it. onBindViewHolder fills the row and installs a listener that writes the user's
 * choice back into the same EcuIoParam through setIoParamValue, so the list passed to
 * setIoParamList holds the chosen raw values afterwards. Linear rows show values scaled by factor
 * and voffset, and their listener converts the shown value back to the raw scale before storing
 * it.
 */
package com.bralalor.diag.v.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrezo.baselib.utils.GsonTools;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IIoParamsControlP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.IoParamsControlP;
import com.bralalor.diag.p.impl.PFactory;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IO Params Control Adapter
 */

public class IoParamsControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Replaced by reference in setIoParamList with no notify call; the row listeners change these
     * objects in place.
     */
    private List<EcuIoParam> ioParamList;
    private IIoParamsControlP iIoParamsControlP;
    private IDiagTesterAppP iDiagTesterAppP;
    private static Logger logger = LogManager.getLogger(IoParamsControlAdapter.class);
    /**
     * View types returned by getItemViewType; every other parameter type maps to 0 and gets the
     * empty layout.
     */
    public static final int TYPE_DISCRETE = 1;
    public static final int TYPE_LINEAR = 2;

    public IoParamsControlAdapter(Context context) {
        this.mContext = context;
        ioParamList = new ArrayList<>();
        // Both presenters are looked up once here and shared by every bind.
        iIoParamsControlP = (IIoParamsControlP) PFactory.getInstance().getPresenter(IoParamsControlP.class.getName(), true);
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    public void setIoParamList(List<EcuIoParam> ioParamList) {
        this.ioParamList = ioParamList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DISCRETE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.ioc_spinner_item, parent, false);
            return new DiscreteViewHolder(view);
        } else if (viewType == TYPE_LINEAR) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.ioc_seekbar_item, parent, false);
            return new LinearViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.ioc_empty_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EcuIoParam ecuIoParam = ioParamList.get(position);
        if (holder instanceof DiscreteViewHolder) {
            DiscreteViewHolder discreteViewHolder = (DiscreteViewHolder) holder;
            discreteViewHolder.ioParamName.setText(iDiagTesterAppP.getLocalValue(ecuIoParam.getParaName()));
            discreteViewHolder.ioParamUnit.setText(ecuIoParam.getParaUnit());
            // prase holds a JSON object that GsonTools turns into a map from raw key to label;
            // without it the spinner is emptied in the else branch.
            if (!TextUtils.isEmpty(ecuIoParam.getPrase())) {
                // maps the displayed (localized) text back to its raw key
                Map<String, String> cnValueMap = new HashMap<>();
                Map<String, String> allValue = GsonTools.getMap(ecuIoParam.getPrase());
                // getCnStrList fills cnValueMap while it builds the display list, so every spinner
                // item has an entry there.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.layout_text_spinner, getCnStrList(allValue, cnValueMap));

                arrayAdapter.setDropDownViewResource(R.layout.layout_text_drop_spinner);
                discreteViewHolder.iocActionSpinner.setAdapter(arrayAdapter);

                // Finds the stored value's position by walking the same keySet that getCnStrList
                // walked, so the index matches the spinner's item order. Example: keys iterate as
                // 1-0 then 1-1 and the stored value is 1-1, so the loop breaks with selectIndex 1.
                // A value not among the keys leaves isHave false, and item 0 is selected.
                boolean isHave = false;
                int selectIndex = 0;
                for (String key : allValue.keySet()) {
                    if (key.equals(ecuIoParam.getIoParamValue())) {
                        isHave = true;
                        break;
                    }
                    selectIndex ++;
                }
                discreteViewHolder.iocActionSpinner.setSelection(isHave ? selectIndex : 0);

                discreteViewHolder.iocActionSpinner.setTag(R.id.fromUser, false);
                discreteViewHolder.iocActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The shown label is mapped back to its raw key through cnValueMap; if two
                        // keys share a label, the key put last wins for both items.
                        String value = discreteViewHolder.iocActionSpinner.getSelectedItem().toString();
                        String selectValue = cnValueMap.get(value);
                        String s;
                        // The keys 1-0 and 2-0 are stored as 0, and every other key is stored
                        // unchanged.
                        if (!TextUtils.isEmpty(selectValue) && (selectValue.equals("1-0") || selectValue.equals("2-0"))) {
                            s = "0";
                        } else {
                            s = cnValueMap.get(value);
                        }
                        ecuIoParam.setIoParamValue(String.valueOf(s));
                        logger.trace("onItemSelected:selectValue" + s);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else {
                // Clearing both the listener and the adapter stops a recycled holder from showing
                // a previous row's options or writing a selection into that row's parameter.
                discreteViewHolder.iocActionSpinner.setOnItemSelectedListener(null);
                discreteViewHolder.iocActionSpinner.setAdapter(null);
            }
        } else if (holder instanceof LinearViewHolder) {
            LinearViewHolder linearViewHolder = (LinearViewHolder) holder;
            linearViewHolder.ioParamName.setText(iDiagTesterAppP.getLocalValue(ecuIoParam.getParaName()));
            linearViewHolder.ioParamUnit.setText(ecuIoParam.getParaUnit());

            // Raw bounds default to 0 and 100 when absent; present values must parse as integers,
            // or Integer.parseInt throws NumberFormatException.
            int min = TextUtils.isEmpty(ecuIoParam.getMin())? 0 : Integer.parseInt(ecuIoParam.getMin());
            int max = TextUtils.isEmpty(ecuIoParam.getMax())? 100 : Integer.parseInt(ecuIoParam.getMax());

            // Converts the raw bounds to display units: multiply by factor, then add voffset,
            // rounding min down and max up, except that MAX_VALUE_FLOOR_CEIL rounds the scaled max
            // down. Example: raw 0..255 with factor 0.5 and voffset -40 gives min 0 then -40, and
            // max ceil(127.5) = 128 then 88, or 127 then 87 with MAX_VALUE_FLOOR_CEIL.
            if (!TextUtils.isEmpty(ecuIoParam.getFactor())) {
                double factor = Double.parseDouble(ecuIoParam.getFactor());
                min = (int) Math.floor(min * factor);
                if ("MAX_VALUE_FLOOR_CEIL".equals(ecuIoParam.getValueType())) {
                    max = (int) Math.floor(max * factor);
                } else {
                    max = (int) Math.ceil(max * factor);
                }
            }
            if (!TextUtils.isEmpty(ecuIoParam.getVoffset())) {
                double voffset = Double.parseDouble(ecuIoParam.getVoffset());
                min = (int) Math.floor(min + voffset);
                max = (int) Math.ceil(max + voffset);
            }
            // The seek bar is rebuilt on every bind with the display range and starts at min.
            linearViewHolder.iocSeekBar.getConfigBuilder()
                    .min(min)
                    .max(max)
                    .progress(min)
                    .build();
            String data;
            if (TextUtils.isEmpty(ecuIoParam.getIoParamValue())) {
                data = "";
            } else {
                data =  ecuIoParam.getIoParamValue();
            }
            // The stored raw value goes through the same factor and voffset and is rounded; in the
            // example above, raw 100 becomes 100 * 0.5 - 40 = 10. A result outside the display
            // range, or no stored value, shows min instead. A stored value must parse as an
            // integer.
            if (!TextUtils.isEmpty(data)) {
                int iocParamVal = Integer.parseInt(data);
                double displayVal = iocParamVal;
                if (!TextUtils.isEmpty(ecuIoParam.getFactor())) {
                    displayVal = displayVal * Double.parseDouble(ecuIoParam.getFactor());
                }
                if (!TextUtils.isEmpty(ecuIoParam.getVoffset())) {
                    displayVal = displayVal + Double.parseDouble(ecuIoParam.getVoffset());
                }
                iocParamVal = (int) Math.round(displayVal);
                if (iocParamVal < min || iocParamVal > max) {
                    linearViewHolder.iocParamVal.setText(String.valueOf(min));
                    linearViewHolder.iocSeekBar.setProgress(min);
                } else {
                    linearViewHolder.iocParamVal.setText(String.valueOf(iocParamVal));
                    linearViewHolder.iocSeekBar.setProgress(iocParamVal);
                }
            } else {
                linearViewHolder.iocParamVal.setText(String.valueOf(min));
                linearViewHolder.iocSeekBar.setProgress(min);
            }

            // Set after the initial progress, and it replaces any listener left on a recycled
            // holder.
            linearViewHolder.iocSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                boolean fUser;
                @Override
                public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

                    linearViewHolder.iocParamVal.setText(String.valueOf(progress));
                    // convert the displayed value back to the raw value
                    double rawVal = progress;
                    if (!TextUtils.isEmpty(ecuIoParam.getVoffset())) {
                        rawVal = rawVal - Double.parseDouble(ecuIoParam.getVoffset());
                    }
                    progress = (int) rawVal;
                    // Dividing by factor completes the inverse: it rounds up for
                    // MAX_VALUE_FLOOR_CEIL and truncates toward zero otherwise; with no factor the
                    // offset-adjusted value is simply truncated. Example: display 10 with voffset
                    // -40 and factor 0.5 gives 50 / 0.5 = 100.
                    if (!TextUtils.isEmpty(ecuIoParam.getFactor())) {
                        double factor = Double.parseDouble(ecuIoParam.getFactor());
                        if ("MAX_VALUE_FLOOR_CEIL".equals(ecuIoParam.getValueType())) {
                            progress = (int) Math.ceil(rawVal / factor);
                        } else {
                            progress = (int) (rawVal / factor);
                        }
                    }
                    // Clamps to the unscaled raw bounds, which the rounded-up display max can
                    // overshoot: display 88 in the example gives 128 / 0.5 = 256, which is stored
                    // as 255.
                    int min = TextUtils.isEmpty(ecuIoParam.getMin())? 0 : Integer.parseInt(ecuIoParam.getMin());
                    int max = TextUtils.isEmpty(ecuIoParam.getMax())? 100 : Integer.parseInt(ecuIoParam.getMax());
                    if (progress < min) {
                        progress = min;
                    }
                    if (progress > max) {
                        progress = max;
                    }
                    // Stores on every progress change whatever fromUser says, so programmatic
                    // progress changes also write back if this listener receives them.
                    ecuIoParam.setIoParamValue(String.valueOf(progress));
                    logger.trace("onProgressChanged:value" + progress);

                }

                @Override
                public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                    logger.trace("getProgressOnActionUp:value" + progress);
                }

                @Override
                public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

                }
            });
            // Re-applies the current progress now that this row's listener is attached; the
            // earlier setProgress calls ran while the previous listener, if any, was still set.
            linearViewHolder.iocSeekBar.setProgress(linearViewHolder.iocSeekBar.getProgress());
        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
        }
        // The row view itself gets no click handler and is disabled; values are edited through the
        // spinner or the seek bar.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setEnabled(false);
    }

    @Override
    public int getItemCount() {
        return ioParamList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getType must not be null here, since equals is called on it directly.
        EcuIoParam data = ioParamList.get(position);

        if (data.getType().equals("TEXTTABLE")) {
            return TYPE_DISCRETE;
        } else if (data.getType().equals("LINEAR")) {
            return TYPE_LINEAR;
        } else {
            return 0;
        }
    }

    /**
     * Localizes each label of dataMap through the presenter, falling back to the raw label when
     * the translation is empty, and records display text to raw key in cnValueMap. Items follow
     * the map's keySet order, which onBindViewHolder relies on when it computes the selected
     * index.
     */
    private List<String> getCnStrList(Map<String, String> dataMap, Map<String, String> cnValueMap) {
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        List<String> cnStrList = new ArrayList<>();
        for (String key : dataMap.keySet()) {
            String value = dataMap.get(key);
            String cnValue = iDiagTesterAppP.getLocalValue(value);
            if (!TextUtils.isEmpty(cnValue)) {
                cnStrList.add(cnValue);
                cnValueMap.put(cnValue, key);
            } else {
                cnStrList.add(value);
                cnValueMap.put(value, key);
            }
        }
        return cnStrList;
    }

    /**
     * Holds the views of a TEXTTABLE row; the spinner's adapter and listener are replaced on each
     * bind.
     */
    public static class DiscreteViewHolder extends RecyclerView.ViewHolder{
        TextView ioParamName, ioParamUnit;
        Spinner iocActionSpinner;
        public DiscreteViewHolder(@NonNull View itemView) {
            super(itemView);
            ioParamName = itemView.findViewById(R.id.ioParamName);
            ioParamUnit = itemView.findViewById(R.id.ioParamUnit);
            iocActionSpinner = itemView.findViewById(R.id.actionSpinner);
        }
    }

    /**
     * Holds the views of a LINEAR row; iocParamVal mirrors the seek bar's display value.
     */
    public static class LinearViewHolder extends RecyclerView.ViewHolder{
        TextView ioParamName, ioParamUnit;
        BubbleSeekBar iocSeekBar;
        TextView iocParamVal;
        public LinearViewHolder(@NonNull View itemView) {
            super(itemView);
            ioParamName = itemView.findViewById(R.id.ioParamName);
            ioParamUnit = itemView.findViewById(R.id.ioParamUnit);
            iocSeekBar = itemView.findViewById(R.id.iocSeekBar);
            iocParamVal = itemView.findViewById(R.id.iocParamVal);
        }
    }


    /**
     * Used for parameter types other than TEXTTABLE and LINEAR; nothing is bound to it.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
