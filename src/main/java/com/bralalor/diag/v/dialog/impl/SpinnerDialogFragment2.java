/*
 * Shows a non-cancelable, untitled dialog where the user picks a name from a spinner, and passes a
 * configuration string to the listener on confirm. data() supplies one string "title|type|json"
 * and must be called before the view is created, because onCreateView reads title, type and json.
 * In onCreateView the json is parsed into a map whose keys become the spinner items. Each
 * selection runs the handler chosen by type, which turns the picked name into a fixed value held
 * in selectValue. The confirm button hands selectValue to the listener and closes the dialog.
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
import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.ISpinnerDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下拉框对话框
 */
public class SpinnerDialogFragment2 extends DialogFragment implements View.OnClickListener, ISpinnerDialogFragment {
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView titleText;
    private Spinner actionSpinner;

    private OnDialogClickListener onDialogClickListener;

    private String title;
    /**
     * Exact type strings, compared in onItemSelected, pick which handler maps the selected name.
     */
    private String type;
    private String json;
    /**
     * Only the keys are shown, in the map's own iteration order; the values are not read when
     * selectValue is set.
     */
    private Map<String, String> nameValueMap;
    /**
     * data() resets it to "". It changes only when both type and the selected name match a
     * handler, so confirm may pass "".
     */
    private String selectValue;

    public static ISpinnerDialogFragment get() {
        return new SpinnerDialogFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MyDialog is used with no title bar; the title is shown in the layout's own titleText.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.spinner_dialog_fragment, container, false);
        cancelBtn = v.findViewById(R.id.cancelBtn);
        confirmBtn = v.findViewById(R.id.confirmBtn);
        titleText = v.findViewById(R.id.titleText);
        actionSpinner = v.findViewById(R.id.actionSpinner);
        // Spinner also reports its initial selection once an adapter is set, so the first item's
        // value can be stored before the user touches it.
        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String content = actionSpinner.getSelectedItem().toString();
                // A type that matches none of the five strings leaves selectValue as it was.
                if (!TextUtils.isEmpty(type) && "CF8007 BCM Func Config Change".equals(type)) {
                    doWithCF8007BcmFuncConfig(content);
                } else if (!TextUtils.isEmpty(type) && "CF8007 BCM Net Config Change".equals(type)) {
                    doWithCF8007BcmNetConfig(content);
                } else if (!TextUtils.isEmpty(type) && "CF8007 DASH Net Config Change".equals(type)) {
                    doWithCF8007DashNetConfig(content);
                } else if (!TextUtils.isEmpty(type) && "CF8007 EHBL Net Config Change".equals(type)) {
                    doWithCF8007EhblNetConfig(content);
                } else if (!TextUtils.isEmpty(type) && "CF8007 KBS Net Config Change".equals(type)) {
                    doWithCF8007KbsNetConfig(content);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // With empty json no adapter is set, the spinner stays empty and the selection listener
        // never receives an item.
        if (!TextUtils.isEmpty(json)) {
            nameValueMap = GsonTools.getMap(json);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.layout_text_spinner, getItemList(nameValueMap));
            adapter.setDropDownViewResource(R.layout.layout_text_drop_spinner);
            actionSpinner.setAdapter(adapter);
        }
        // An unset title is passed as "" so getLocalValue never receives null.
        titleText.setText(getLocalValue(TextUtils.isEmpty(title)? "" : title));

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Back press and outside touch do not close the dialog; only the two buttons do.
        setCancelable(false);
        return v;
    }

    /**
     * Looks up the presenter through PFactory on every call and returns its localized text for
     * input.
     */
    public String getLocalValue(String input) {
        IDiagTesterAppP iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);

        return iDiagTesterAppP.getLocalValue(input);
    }

    /**
     * Copies the map's keys in iteration order; an empty map gives an empty spinner.
     */
    private List<String> getItemList(Map<String, String> map) {
        List<String> itemList = new ArrayList<>();
        for (String name : map.keySet()) {
            itemList.add(name);
        }
        return itemList;
    }

    /**
     * Two names map to fixed strings, e.g. "6KW7_800NK_L" gives
     * "0F000000000000000000000000000000". Any other name keeps the previous value.
     */
    private void doWithCF8007BcmFuncConfig(String key) {
        if ("6KW7_800NK_H".equals(key)) {
            selectValue = "0E000000000000000000000000000000";
        } else if ("6KW7_800NK_L".equals(key)) {
            selectValue = "0F000000000000000000000000000000";
        }
    }

    /**
     * The three handlers below set the same two values as this one for the same names.
     */
    private void doWithCF8007BcmNetConfig(String key) {
        if ("6KW7_800NK_H".equals(key)) {
            selectValue = "E10A042001000000";
        } else if ("6KW7_800NK_L".equals(key)) {
            selectValue = "800D040001000000";
        }
    }

    private void doWithCF8007DashNetConfig(String key) {
        if ("6KW7_800NK_H".equals(key)) {
            selectValue = "E10A042001000000";
        } else if ("6KW7_800NK_L".equals(key)) {
            selectValue = "800D040001000000";
        }
    }

    private void doWithCF8007EhblNetConfig(String key) {
        if ("6KW7_800NK_H".equals(key)) {
            selectValue = "E10A042001000000";
        } else if ("6KW7_800NK_L".equals(key)) {
            selectValue = "800D040001000000";
        }
    }

    private void doWithCF8007KbsNetConfig(String key) {
        if ("6KW7_800NK_H".equals(key)) {
            selectValue = "E10A042001000000";
        } else if ("6KW7_800NK_L".equals(key)) {
            selectValue = "800D040001000000";
        }
    }

    @Override
    public void onClick(View view) {
        // The listener is only called when set; it is not restored after recreation.
        if (view == cancelBtn) {
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            dismiss();
        } else if (view == confirmBtn) {
            if (onDialogClickListener != null) {
                onDialogClickListener.confirm(selectValue);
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
        // Dialog width and height are integer dp resources converted to pixels. They are applied
        // in onResume, when the dialog window exists.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)), DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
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
    public ISpinnerDialogFragment title(String title) {
        return this;
    }

    /**
     * Example: "Cfg|CF8007 BCM Net Config Change|{...}" splits into three parts. If the json holds
     * a "|", there are more parts and title, type and json all keep their earlier values.
     */
    @Override
    public ISpinnerDialogFragment data(String data) {
        if (!TextUtils.isEmpty(data)) {
            String[] array = data.split("\\|");
            if (array != null && array.length == 3) {
                this.title = array[0];
                this.type = array[1];
                this.json = array[2];
            }
        }
        // Runs even when data is empty or malformed, so a value from an earlier selection is never
        // confirmed after new data.
        this.selectValue = "";

        return this;
    }

    @Override
    public ISpinnerDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

}
