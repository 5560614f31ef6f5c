/*
 * Collects a value from a text field in a non-cancelable dialog. It reuses the layout of the text
 * input dialog but binds only the title, field and two buttons. title() must be called before the
 * view is created. Confirm passes the raw text, and either button notifies the listener before
 * dismissing.
 */
package com.bralalor.diag.v.dialog.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bralalor.diag.R;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.ITirePressureDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;

/**
 * 胎压输入对话框
 */
public class TirePressureDialogFragment extends DialogFragment implements View.OnClickListener, ITirePressureDialogFragment {
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView titleText;
    private EditText inputEditText;
    private OnDialogClickListener onDialogClickListener;

    /**
     * Shown as given, without localization.
     */
    private String title;

    public static ITirePressureDialogFragment get() {
        return new TirePressureDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The text input dialog's layout is shared here. Its prompt view is never bound, so it
        // keeps whatever the layout itself defines.
        View v = inflater.inflate(R.layout.text_input_dialog_fragment, container, false);

        cancelBtn = v.findViewById(R.id.cancelBtn);
        confirmBtn = v.findViewById(R.id.confirmBtn);
        titleText = v.findViewById(R.id.titleText);
        inputEditText = v.findViewById(R.id.inputEditText);

        // Null or empty titles are shown as "".
        titleText.setText(TextUtils.isEmpty(title)? "" : title);

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Only the two buttons can close the dialog.
        setCancelable(false);
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view == cancelBtn) {
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }

            dismiss();
        } else if (view == confirmBtn) {
            if (onDialogClickListener != null) {
                // The input is not checked, so an empty string can be confirmed.
                onDialogClickListener.confirm(inputEditText.getText().toString());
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
        // Size comes from the shared dp integer resources and is applied in onResume, when the
        // dialog window exists.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)), DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        super.show(fragmentManager, this.getClass().getName());
    }

    @Override
    public ITirePressureDialogFragment title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public ITirePressureDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

}
