/*
 * Shows a message with a single confirm button in a non-cancelable dialog sized by a mode.
 * setContent and setSizeMode must be called before the view is created and resumed, because
 * onCreateView reads the content and onResume reads the mode. Confirm notifies the listener and
 * dismisses.
 */
package com.bralalor.diag.v.dialog.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.bralalor.diag.v.dialog.IAlertDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;

/**
 * 提示对话框
 */
public class TextShowDialogFragment extends DialogFragment implements View.OnClickListener, IAlertDialogFragment {
    /**
     * Only MODE_SIZE_BIG is tested in onResume. Every other value, MODE_SIZE_SMALL or the default
     * 0, gets the small size.
     */
    public static final int MODE_SIZE_SMALL = 2;
    public static final int MODE_SIZE_BIG = 1;

    private Button confirmBtn;
    private TextView contentText;

    private OnDialogClickListener onDialogClickListener;

    private String content;
    /**
     * Stays 0 unless setSizeMode is called, which gives the small size.
     */
    private int sizMode;

    private IDiagTesterAppP iDiagTesterAppP;

    public static IAlertDialogFragment get() {
        return new TextShowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.text_show_dialog_fragment, container, false);

        // Back press and outside touch do not close the dialog; only confirm does.
        setCancelable(false);

        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        confirmBtn = v.findViewById(R.id.confirmBtn);
        contentText = v.findViewById(R.id.contentText);

        // The content is shown exactly as set, without localization; null shows empty text.
        contentText.setText(content);

        confirmBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Big is 350 by 320 dp and small is 250 by 220 dp, each converted to pixels for the
        // current screen.
        if (sizMode == MODE_SIZE_BIG) {
            getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), 350F), DensityUtil.dip2px(getContext(), 320F));
        } else {
            getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), 250F), DensityUtil.dip2px(getContext(), 220F));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == confirmBtn) {
            // A set listener always receives "" because there is no input.
            if (onDialogClickListener != null) {
                onDialogClickListener.confirm("");
            }

            dismiss();
        }
    }


    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // Each dialog class uses its own name as the fragment tag.
        super.show(fragmentManager, this.getClass().getName());
    }

    @Override
    public IAlertDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public IAlertDialogFragment setSizeMode(int mode) {
        this.sizMode = mode;
        return this;
    }

    @Override
    public IAlertDialogFragment setConfirmText(String confirmText) {
        return this;
    }

    @Override
    public IAlertDialogFragment setCancelText(String cancelText) {
        return this;
    }

    @Override
    public IAlertDialogFragment hideCancelBtn(boolean hideCancel) {
        return this;
    }

    @Override
    public IAlertDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

}
