/*
 * Asks the user for text in a non-cancelable dialog and passes it to the listener only when it is
 * not empty. title() accepts either a plain title or "title|prompt". onCreateView localizes both
 * through the presenter from PFactory. An empty confirm shows a warning toast and leaves the
 * dialog open.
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
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.common.DiagToast;
import com.bralalor.diag.v.dialog.ITextInputDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;

/**
 * 文本输入对话框
 */
public class TextInputDialogFragment extends DialogFragment implements View.OnClickListener, ITextInputDialogFragment {
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView titleText;
    private TextView promptText;
    private EditText inputEditText;
    private OnDialogClickListener onDialogClickListener;

    private String title;
    /**
     * Filled only when title() receives exactly two "|"-separated parts.
     */
    private String promptMsg;

    /**
     * Set in onCreateView, so it is null until the view exists.
     */
    private IDiagTesterAppP iDiagTesterAppP;

    public static ITextInputDialogFragment get() {
        return new TextInputDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.text_input_dialog_fragment, container, false);
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        cancelBtn = v.findViewById(R.id.cancelBtn);
        confirmBtn = v.findViewById(R.id.confirmBtn);
        titleText = v.findViewById(R.id.titleText);
        promptText = v.findViewById(R.id.promptText);
        inputEditText = v.findViewById(R.id.inputEditText);

        // Empty text is shown as "" without calling the presenter.
        titleText.setText(TextUtils.isEmpty(title)? "" : iDiagTesterAppP.getLocalValue(title));
        promptText.setText(!TextUtils.isEmpty(promptMsg)? iDiagTesterAppP.getLocalValue(promptMsg) : "");

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Only the buttons can close the dialog.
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
            // Only length zero counts as empty, so input of spaces alone is accepted.
            if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.confirm(inputEditText.getText().toString());
                }

                dismiss();
            } else {
                // The dialog stays open and the listener is not called.
                DiagToast.showWarning(getContext(), getString(R.string.input_data));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Size comes from the shared dp integer resources and is applied once the window exists.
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

    /**
     * Example: "Name|Enter name" gives title "Name" and prompt "Enter name". For "a|b|c" the three
     * parts fail the check and the title stays "a|b|c". For "a|", split drops the trailing empty
     * part, leaving one part, so the title stays "a|".
     */
    @Override
    public ITextInputDialogFragment title(String title) {
        this.title = title;

        if (!TextUtils.isEmpty(title) && this.title.contains("|")) {
            String[] array = this.title.split("\\|");
            if (array == null || array.length != 2) return this;

            this.title = array[0];
            this.promptMsg = array[1];
        }

        return this;
    }

    @Override
    public ITextInputDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

}
