/*
 * Shows a dialog that can't be cancelled, with three two-choice spinners; each spinner edits one
 * bit of a 32-hex-character function configuration string passed in through data(). Each init
 * method fills its spinner from a label-to-value map and preselects the label whose value equals
 * the bit that getByteBit reads. Each spinner's listener then keeps the chosen value in a field.
 * On confirm, getNewFuncConfig writes the three bits back with updateByteBit, stores the result in
 * funcConfig and hands it to the listener. title and funcConfig survive recreation through the
 * saved-state bundle.
 */
package com.bralalor.diag.v.dialog.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velrezo.baselib.utils.GsonTools;
import com.velrezo.baselib.utils.HexString;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.IMMIFuncConfigSpinnerDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MMIFuncConfigSpinnerDialogFragment extends DialogFragment implements IMMIFuncConfigSpinnerDialogFragment, View.OnClickListener {
    private OnDialogClickListener onDialogClickListener;
    private Button cancelBtn, confirmBtn;
    private TextView titleText;
    private Spinner mtcSwitchSpinner, negScrTirePreInfoSpinner, usbMusicSpinner;
    private String title, funcConfig, type;
    /**
     * Label-to-value maps, one per spinner: their keys become the spinner items and their values
     * are the bit strings written back into the configuration.
     */
    private Map<String, String> mtcSwitchNameValueMap, negScrTirePreInfoNameValueMap, usbMusicNameValueMap;
    /**
     * Bit chosen in each spinner, set by that spinner's listener from its map; each stays an empty
     * string until its listener has run.
     */
    private String mtcSwitchSelectedValue = "", negScrTirePreInfoSelectedValue = "", usbMusicSelectedValue = "";

    public static IMMIFuncConfigSpinnerDialogFragment get() {
        return new MMIFuncConfigSpinnerDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the two builder values saved in onSaveInstanceState, so a recreated dialog
        // shows the same title and starting bits.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            funcConfig = savedInstanceState.getString("funcConfig");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("funcConfig", funcConfig);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mmi_func_config_spinner_dialog_fragment, container, false);

        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        titleText = (TextView) view.findViewById(R.id.titleText);
        mtcSwitchSpinner = (Spinner) view.findViewById(R.id.mtcSwitchSpinner);
        negScrTirePreInfoSpinner = (Spinner) view.findViewById(R.id.negScrTirePreInfoSpinner);
        usbMusicSpinner = (Spinner) view.findViewById(R.id.usbMusicSpinner);

        mtcSwitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen label back to its value; the lookup needs mtcSwitchNameValueMap,
                // which initMtcSwitchData assigns along with the adapter.
                String key = mtcSwitchSpinner.getSelectedItem().toString();
                mtcSwitchSelectedValue = mtcSwitchNameValueMap.get(key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        negScrTirePreInfoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same label-to-value lookup, against negScrTirePreInfoNameValueMap.
                String key = negScrTirePreInfoSpinner.getSelectedItem().toString();
                negScrTirePreInfoSelectedValue = negScrTirePreInfoNameValueMap.get(key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        usbMusicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same label-to-value lookup, against usbMusicNameValueMap.
                String key = usbMusicSpinner.getSelectedItem().toString();
                usbMusicSelectedValue = usbMusicNameValueMap.get(key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /**
         * 初始化Spinner数据
         */
        initMtcSwitchData();
        initNegScrTirePreInfoData();
        initUsbMusicData();

        // A null or empty title is passed to the localisation lookup as an empty string.
        titleText.setText(getLocalValue(TextUtils.isEmpty(title) ? "" : title));

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Back presses and outside touches do not close the dialog, so it ends only through cancel
        // or confirm in onClick.
        setCancelable(false);

        return view;
    }

    /**
     * Builds the spinner from the map's keys, then selects the label whose value equals the bit
     * that getMtcSwitchValue reads (byte 8, bit 7).
     */
    private void initMtcSwitchData() {
        mtcSwitchNameValueMap = GsonTools.getMap("{\"无\":\"0\",\"有\":\"1\"}");
        ArrayAdapter<String> mtcSwitchAdapter = null;
        mtcSwitchAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_text_spinner, getItemList(mtcSwitchNameValueMap));
        mtcSwitchAdapter.setDropDownViewResource(R.layout.layout_text_drop_spinner);
        mtcSwitchSpinner.setAdapter(mtcSwitchAdapter);
        String mtcSwitchValue = getMtcSwitchValue();
        // The position is counted by walking values() in the same entry order that getItemList
        // used for keySet(). For example, if the values iterate as "0","1" and the bit is "1",
        // index ends at 1, the second item. An empty value leaves the first item selected.
        int index = 0;
        if (!TextUtils.isEmpty(mtcSwitchValue)) {
            Collection<String> defaultValues = mtcSwitchNameValueMap.values();
            for (String s : defaultValues) {
                if (mtcSwitchValue.equals(s)) {
                    break;
                } else {
                    index++;
                }
            }
        }
        mtcSwitchSpinner.setSelection(index);
    }

    /**
     * Same build-and-preselect steps as initMtcSwitchData, for byte 7, bit 0.
     */
    private void initNegScrTirePreInfoData() {
        negScrTirePreInfoNameValueMap = GsonTools.getMap("{\"无\":\"0\",\"有\":\"1\"}");
        ArrayAdapter<String> negScrTirePreInfoAdapter = null;
        negScrTirePreInfoAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_text_spinner, getItemList(negScrTirePreInfoNameValueMap));
        negScrTirePreInfoAdapter.setDropDownViewResource(R.layout.layout_text_drop_spinner);
        negScrTirePreInfoSpinner.setAdapter(negScrTirePreInfoAdapter);
        String negScrTirePreInfoValue = getNegScrTirePreInfoValue();
        int index = 0;
        if (!TextUtils.isEmpty(negScrTirePreInfoValue)) {
            Collection<String> defaultValues = negScrTirePreInfoNameValueMap.values();
            for (String s : defaultValues) {
                if (negScrTirePreInfoValue.equals(s)) {
                    break;
                } else {
                    index++;
                }
            }
        }
        negScrTirePreInfoSpinner.setSelection(index);
    }

    /**
     * Same build-and-preselect steps as initMtcSwitchData, for byte 3, bit 2.
     */
    private void initUsbMusicData() {
        usbMusicNameValueMap = GsonTools.getMap("{\"无\":\"0\",\"有\":\"1\"}");
        ArrayAdapter<String> usbMusicAdapter = null;
        usbMusicAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_text_spinner, getItemList(usbMusicNameValueMap));
        usbMusicAdapter.setDropDownViewResource(R.layout.layout_text_drop_spinner);
        usbMusicSpinner.setAdapter(usbMusicAdapter);
        String usbMusicValue = getUsbMusicValue();
        int index = 0;
        if (!TextUtils.isEmpty(usbMusicValue)) {
            Collection<String> defaultValues = usbMusicNameValueMap.values();
            for (String s : defaultValues) {
                if (usbMusicValue.equals(s)) {
                    break;
                } else {
                    index++;
                }
            }
        }
        usbMusicSpinner.setSelection(index);
    }

    /**
     * 获取功能配置字第8字节bit7的值
     */
    private String getMtcSwitchValue() {
        // With no configuration string the bit defaults to "0"; otherwise getByteBit reads it.
        if (TextUtils.isEmpty(funcConfig)) {
            return "0";
        } else {
            return getByteBit(funcConfig, 8, 7);
        }
    }

    /**
     * 获取功能配置字第7字节bit0的值
     */
    private String getNegScrTirePreInfoValue() {
        if (TextUtils.isEmpty(funcConfig)) {
            return "0";
        } else {
            return getByteBit(funcConfig, 7, 0);
        }
    }

    /**
     * 获取功能配置字第3字节bit2的值
     */
    private String getUsbMusicValue() {
        if (TextUtils.isEmpty(funcConfig)) {
            return "0";
        } else {
            return getByteBit(funcConfig, 3, 2);
        }
    }

    /**
     * 获取指定字节中任意位的值
     */
    private String getByteBit(String funcConfig, int byteIndex, int bitIndex) {
        // Falls back to "0" when the string is not exactly 32 characters (16 bytes as hex) or when
        // the conversion throws.
        String targetByte = "0";
        if (!TextUtils.isEmpty(funcConfig) && funcConfig.length() == 32) {
            // Byte n is hex characters 2n and 2n+1; for byteIndex 8 that is substring(16, 18), and
            // for byteIndex 3 it is substring(6, 8).
            String hexStr = funcConfig.substring(byteIndex * 2, byteIndex * 2 + 2);
            try {
                // The bit is picked by its position in the reversed binary string, so bitIndex
                // counts positions in that reversed form.
                String binaryStr = HexString.reverseBinaryStr(HexString.hexStr2BinaryStr(hexStr));
                targetByte = binaryStr.substring(bitIndex, bitIndex + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return targetByte;
    }

    /**
     * 修改某个字节中任意位的值并返回修改后的功能状态配置字
     *
     * @param originFuncConfig 原功能状态配置字
     * @param byteIndex        要修改的字节
     * @param bitIndex         要修改的位
     * @param newBitValue      修改的位所改成的值
     */
    private String updateByteBit(String originFuncConfig, int byteIndex, int bitIndex, String newBitValue) {
        // Null strings and strings that are not exactly 32 characters are returned unchanged.
        if (!TextUtils.isEmpty(originFuncConfig) && originFuncConfig.length() == 32) {
            // Splits the string into the hex before the target byte, the two target characters and
            // the rest; for byteIndex 3 these are [0,6), [6,8) and everything from 8.
            String headUntarget = originFuncConfig.substring(0, byteIndex * 2);
            String target = originFuncConfig.substring(byteIndex * 2, byteIndex * 2 + 2);
            String tailUnTarget = originFuncConfig.substring(byteIndex * 2 + 2);
            try {
                String binaryStr = HexString.reverseBinaryStr(HexString.hexStr2BinaryStr(target));
                // Replaces the single character at bitIndex; for bitIndex 7 nothing after it is
                // appended.
                String newBinary = binaryStr.substring(0, bitIndex) + newBitValue + ((bitIndex == 7) ? "" : binaryStr.substring(bitIndex + 1));
                // Reverses back before converting to hex, so the byte uses the same bit order that
                // hexStr2BinaryStr produced.
                String newTarget = HexString.binaryStr2HexStr(HexString.reverseBinaryStr(newBinary));
                target = newTarget;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the conversion threw, target still holds its original two characters, so that
            // byte is spliced back unchanged.
            originFuncConfig = headUntarget + target + tailUnTarget;
        }
        return originFuncConfig;
    }

    /**
     * Applies the three spinner bits one after another, each update working on the previous
     * result. It uses the same byte and bit positions that the three getters read.
     */
    private String getNewFuncConfig(String mtcSwitchSelectedValue, String negScrTirePreInfoSelectedValue, String usbMusicSelectedValue) {
        String newFuncConfig = "";
        newFuncConfig = updateByteBit(funcConfig, 8, 7, mtcSwitchSelectedValue);
        newFuncConfig = updateByteBit(newFuncConfig, 7, 0, negScrTirePreInfoSelectedValue);
        newFuncConfig = updateByteBit(newFuncConfig, 3, 2, usbMusicSelectedValue);
        // Keeping the result in funcConfig means any state saved after confirm holds the edited
        // string.
        funcConfig = newFuncConfig;
        return newFuncConfig;
    }
    public String getLocalValue(String value) {
        // Looks up the presenter through PFactory on every call and returns its localised text for
        // the given key.
        return ((IDiagTesterAppP)(PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true))).getLocalValue(value);
    }

    /**
     * Returns the map's keys in iteration order; the init methods depend on this order to turn a
     * matching value into a spinner position.
     */
    private List<String> getItemList(Map<String, String> map) {
        List<String> itemList = new ArrayList<>();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            itemList.add(key);
        }
        return itemList;
    }

    @Override
    public void onClick(View v) {
        // onDialogClickListener is not restored after recreation, so it is only called when set.
        if (v == cancelBtn) {
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            dismiss();
        } else if (v == confirmBtn) {
            // The three values come from the spinner listeners; getNewFuncConfig also stores the
            // new string in funcConfig.
            String newFuncConfig = getNewFuncConfig(mtcSwitchSelectedValue, negScrTirePreInfoSelectedValue, usbMusicSelectedValue);
            if (onDialogClickListener != null) {
                onDialogClickListener.confirm(newFuncConfig);
            }
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window on each resume from the dialog_width and dialog_height integers,
        // converting them from dp to pixels; the dialog window exists by this stage.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)),
                DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // The class name serves as the fragment tag.
        super.show(fragmentManager, this.getClass().getName());
    }

    @Override
    public IMMIFuncConfigSpinnerDialogFragment title(String title) {
        // The builder setters return this so calls can be chained. onCreateView reads title and
        // funcConfig, so both must be set before showDialog.
        this.title = title;
        return this;
    }

    @Override
    public IMMIFuncConfigSpinnerDialogFragment data(String data) {
        this.funcConfig = data;
        return this;
    }

    @Override
    public IMMIFuncConfigSpinnerDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }
}
