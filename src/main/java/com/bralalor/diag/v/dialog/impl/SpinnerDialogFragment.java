/*
 * Shows a dialog with a title, a drop-down filled from a JSON name-to-value map, and cancel and
 * confirm buttons, then hands the chosen value to a listener. Callers set it up with the chained
 * title, data and setOnDialogClickListener calls and then call showDialog. onCreateView parses the
 * JSON into nameValueMap and fills the spinner with its keys. Each selection goes through a
 * dispatch keyed on type that sets selectValue, either to a fixed string picked by matching the
 * item label against localized resources, or to the label's own map value. Confirm passes
 * selectValue on; title, type, json and selectValue are saved across recreation, but the listener
 * is not.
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
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.dialog.ISpinnerDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpinnerDialogFragment extends DialogFragment implements ISpinnerDialogFragment, View.OnClickListener {

    private Button cancelBtn;
    private Button confirmBtn;
    private TextView titleText;
    private Spinner actionSpinner;
    private OnDialogClickListener onDialogClickListener;
    private String json;
    private String title;
    /**
     * Value handed to confirm. title() sets it to "". A selection whose label matches none of its
     * handler's branches leaves the earlier value in place.
     */
    private String selectValue;
    /**
     * Second half of the "title|type" string given to title(). It picks the selection handler;
     * when it is null or matches no branch, selections never change selectValue.
     */
    private String type;
    /**
     * Built from json in onCreateView. Its keys are the spinner labels, and its values are read
     * directly only for the three types handled by map lookup.
     */
    private Map<String,String> nameValueMap;

    /**
     * Each call returns a new instance with no arguments bundle, so all setup goes through the
     * chained setters.
     */
    public static ISpinnerDialogFragment get() {
        return new SpinnerDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null, so the values set by the builder calls stay. After
        // recreation they are reloaded from the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            type = savedInstanceState.getString("type");
            json = savedInstanceState.getString("json");
            selectValue = savedInstanceState.getString("selectValue");
        }
        // setStyle has to run before the dialog is built, and onCreate runs before that happens.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spinner_dialog_fragment, container, false);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        confirmBtn = view.findViewById(R.id.confirmBtn);
        titleText = view.findViewById(R.id.titleText);
        actionSpinner = view.findViewById(R.id.actionSpinner);
        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from the map keys, so this label is a key of nameValueMap.
                String curValue = actionSpinner.getSelectedItem().toString();
                // Branches test type against exact strings and the first match wins. For example,
                // type "6GU6 BCM Config Change" with the config_high label sets
                // "09000000000000000000000000000000".
                if (!TextUtils.isEmpty(type) && "6GU6 BCM Config Change".equals(type)) {
                    doWith6GU6BcmConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF8007 BCM Config Change".equals(type)) {
                    doWithCF8007BcmConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF8007 MMI Config Change".equals(type)) {
                    doWithCF8007MMIConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF8007 DASH Config Change".equals(type)) {
                    doWithCF8007DashConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "6WW9 DASH Config Change".equals(type)) {
                    doWith6WW9DashConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF70010 DASH Config Change".equals(type)) {
                    doWithCF70010DashConfigUpdate(curValue);

                } else if (!TextUtils.isEmpty(type) && "ABS BOSCH 103MB EOL Status Change".equals(type)) {
                    doWithAbsEolStatus(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF400-8 DASH Config Change".equals(type)) {
                    doWithCF4008DashConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF400-9 DASH Config Change".equals(type)) {
                    doWithCF4009DashConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF7009A9B DASH Config Change".equals(type)) {
                    doWithCF7009A9BDashConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF5009 DASH Config Change".equals(type)) {
                    doWithCF5009DashConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && ("CF5009 Reset Enable".equals(type) || "CF12511 Pump Switch Control".equals(type) || "8AJ0 Vibration sensitivity select".equals(type))) {
                    if (nameValueMap != null) {
                        selectValue = nameValueMap.get(curValue);
                    }
                } else if (!TextUtils.isEmpty(type) && "CF5009 BCM Config Change".equals(type)) {
                    doWithCF5009BcmConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "8AJ0 DASH Config Change".equals(type)) {
                    doWith8AJ0DashConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF8007 High BCM Function config select".equals(type)) {
                    doWithCF8007HighBcmConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF8007 Low BCM Function config select".equals(type)) {
                    doWithCF8007LowBcmConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF7007 DASH Config Change".equals(type)) {
                    doWithCF7007DashConfigUpdate(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF8007 MMI Function config select".equals(type)) {
                    doWithCF8007MMIConfigUpdate2(curValue);
                } else if (!TextUtils.isEmpty(type) && "CF8007 DASH Function config select".equals(type)) {
                    doWithCF8007DashConfigUpdate2(curValue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // With null or empty json the spinner gets no adapter, so no selection fires and confirm
        // reports whatever title() or the restored state left.
        if (!TextUtils.isEmpty(json)) {
            nameValueMap = GsonTools.getMap(json);
            // Items appear in the order the parsed map iterates its keys.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_text_spinner, getItemList(nameValueMap));
            dataAdapter.setDropDownViewResource(R.layout.layout_text_drop_spinner);
            actionSpinner.setAdapter(dataAdapter);
        }
        // A null or empty title becomes "" before it is translated.
        titleText.setText(getLocalValue(TextUtils.isEmpty(title) ? "" : title));
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Back and outside touches do not close the dialog. It ends only through the two buttons,
        // so a set listener always gets either cancel or confirm.
        setCancelable(false);
        return view;
    }

    /**
     * Like every doWith handler, this compares the label with a localized string resource. JSON
     * labels must equal that resource text in the current locale, or selectValue is left
     * unchanged.
     */
    private void doWithCF7007DashConfigUpdate(String value) {
        if (StringResource.get().getString(R.string.abroad).equals(value)) {
            selectValue = "00000580458094C00048000000000000";
        } else if (StringResource.get().getString(R.string.domestic).equals(value)) {
            selectValue = "00000500408094C00050000000000000";
        }
    }

    public String getLocalValue(String value) {
        // Looks up the app presenter in PFactory by class name, casts it, and delegates the
        // translation to it.
        IDiagTesterAppP main = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        return main.getLocalValue(value);
    }

    /**
     * Copies the keys in iteration order; an empty map gives an empty list and therefore an empty
     * spinner.
     */
    private List<String> getItemList(Map<String, String> nameValueMap) {
        List<String> reList = new ArrayList<>();
        for (String key : nameValueMap.keySet()) {
            reList.add(key);
        }
        return reList;
    }

    private void doWith6GU6BcmConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.config_high).equals(curValue)) {
            selectValue = "09000000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.config_low).equals(curValue)) {
            selectValue = "0A000000000000000000000000000000";
        }
    }

    private void doWithCF8007BcmConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.config_high).equals(curValue)) {
            selectValue = "0E000000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.config_low).equals(curValue)) {
            selectValue = "0F000000000000000000000000000000";
        }
    }

    private void doWithCF8007MMIConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "02018180500003600A00000000000000";
        } else if (StringResource.get().getString(R.string.domestic_tc).equals(curValue)) {
            selectValue = "0280BF82500003608A00000000000000";
        } else if (StringResource.get().getString(R.string.domestic_no_tc).equals(curValue)) {
            selectValue = "0280BF82500003600A00000000000000";
        }
    }

    private void doWithCF8007DashConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "60000000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.domestic).equals(curValue)) {
            selectValue = "08000000000000000000000000000000";
        }
    }

    private void doWith6WW9DashConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "73800000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.domestic).equals(curValue)) {
            selectValue = "13000000000000000000000000000000";
        }
    }

    private void doWithCF70010DashConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "00000480458094C00048000000000000";
        } else if (StringResource.get().getString(R.string.domestic).equals(curValue)) {
            selectValue = "00000400408094C00050000000000000";
        }
    }

    private void doWithCF4008DashConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "0000008005002C800000000000000000";
        } else if (StringResource.get().getString(R.string.domestic).equals(curValue)) {
            selectValue = "0000000000002C800000000000000000";
        }
    }

    private void doWithCF4009DashConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "0000098045808C000008000000000000";
        } else if (StringResource.get().getString(R.string.domestic).equals(curValue)) {
            selectValue = "0000090040808C000018000000000000";
        }
    }

    private void doWithCF7009A9BDashConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "0000078045002C800000000000000000";
        } else if (StringResource.get().getString(R.string.domestic).equals(curValue)) {
            selectValue = "0000070040002C800000000000000000";
        }
    }

    /**
     * Three labels are matched here: abroad, domestic_high and domestic_low.
     */
    private void doWithCF5009DashConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "00000380058094C00048000000000000";
        } else if (StringResource.get().getString(R.string.domestic_high).equals(curValue)) {
            selectValue = "00000300408094C00050000000000000";
        }  else if (StringResource.get().getString(R.string.domestic_low).equals(curValue)) {
            selectValue = "000003000100140F0000000000000000";
        }
    }

    /**
     * Only abroad and domestic_high are matched; any other label, domestic_low included, leaves
     * selectValue as it was.
     */
    private void doWithCF5009BcmConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "04010000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.domestic_high).equals(curValue)) {
            selectValue = "04000000000000000000000000000000";
        }
    }

    /**
     * Takes the same labels as doWithCF8007LowBcmConfigUpdate but yields different strings, so the
     * result depends on type as well as on the label.
     */
    private void doWithCF8007HighBcmConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.vehicle_not_msc).equals(curValue)) {
            selectValue = "0E000000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.vehicle_msc).equals(curValue)) {
            selectValue = "01000000000000000000000000000000";
        }
    }

    private void doWithCF8007LowBcmConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.vehicle_not_msc).equals(curValue)) {
            selectValue = "0F000000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.vehicle_msc).equals(curValue)) {
            selectValue = "02000000000000000000000000000000";
        }
    }

    /**
     * The no-TC labels give the same strings as the abroad and domestic_no_tc branches of
     * doWithCF8007MMIConfigUpdate. The TC labels differ from them only in the 8A part.
     */
    private void doWithCF8007MMIConfigUpdate2(String curValue) {
        if (StringResource.get().getString(R.string.domestic_no_tc_msc).equals(curValue)) {
            selectValue = "0280BF82500003600A00000000000000";
        } else if (StringResource.get().getString(R.string.domestic_tc_msc).equals(curValue)) {
            selectValue = "0280BF82500003608A00000000000000";
        } else if (StringResource.get().getString(R.string.abroad_no_tc_msc).equals(curValue)) {
            selectValue = "02018180500003600A00000000000000";
        } else if (StringResource.get().getString(R.string.abroad_tc_msc).equals(curValue)) {
            selectValue = "02018180500003608A00000000000000";
        }
    }

    private void doWithCF8007DashConfigUpdate2(String curValue) {
        if (StringResource.get().getString(R.string.domestic_no_tc_msc).equals(curValue)) {
            selectValue = "08000000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.domestic_tc_msc).equals(curValue)) {
            selectValue = "0B000000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.abroad_no_tc_msc).equals(curValue)) {
            selectValue = "60800000000000000000000000000000";
        } else if (StringResource.get().getString(R.string.abroad_tc_msc).equals(curValue)) {
            selectValue = "63800000000000000000000000000000";
        }
    }

    private void doWith8AJ0DashConfigUpdate(String curValue) {
        if (StringResource.get().getString(R.string.abroad).equals(curValue)) {
            selectValue = "000001800500C8000000000000000000";
        } else if (StringResource.get().getString(R.string.domestic).equals(curValue)) {
            selectValue = "000001000000C8000000000000000000";
        }
    }

    /**
     * Unlike the other handlers, this one produces a two-character value, "01" or "00".
     */
    private void doWithAbsEolStatus(String curValue) {
        if (StringResource.get().getString(R.string.eol_completed).equals(curValue)) {
            selectValue = "01";
        } else if (StringResource.get().getString(R.string.eol_not_completed).equals(curValue)) {
            selectValue = "00";
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by identity against the buttons cached in onCreateView. Either
        // button dismisses the dialog whether or not a listener was set.
        if (v == cancelBtn) {
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            this.dismiss();
        } else if (v == confirmBtn) {
            if (onDialogClickListener != null) {
                // If no handler has set a value, this passes "" after title(), or the value
                // restored from the bundle.
                onDialogClickListener.confirm(selectValue);
            }
            this.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window on every resume by converting the dialog_width and dialog_height
        // integer resources from dp to px. The window exists by this point because the dialog was
        // created before onStart.
        this.getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)), DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The listener is not stored, so after recreation it is null and the buttons only dismiss.
        outState.putString("title", title);
        outState.putString("type", type);
        outState.putString("json", json);
        outState.putString("selectValue", selectValue);
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // The fragment is registered under its class name as the tag.
        super.show(fragmentManager, getClass().getName());
    }

    @Override
    public ISpinnerDialogFragment title(String title) {
        if (!TextUtils.isEmpty(title)) {
            // expected format: "title|type"
            String[] title_type = title.split("\\|");
            if (title_type != null && title_type.length == 2) {
                this.title = title_type[0];
                this.type = title_type[1];
            }
        }
        // Runs even when the input is rejected, so each call clears the previous choice.
        this.selectValue = "";
        return this;
    }

    @Override
    public ISpinnerDialogFragment data(String json) {
        // Stored raw and parsed only in onCreateView, so it must be set before the view is created
        // to fill the spinner.
        this.json = json;
        return this;
    }

    @Override
    public ISpinnerDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        // Held only in this field and never saved, so it does not survive recreation.
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }
}
