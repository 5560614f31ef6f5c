/*
 * Asks the user for a password in a dialog that back and outside taps cannot close, with a title,
 * an optional prompt line, an input field, and cancel and confirm buttons. title() takes either a
 * plain title or a "title|prompt" pair, which it splits into the two texts. Both texts pass
 * through the presenter's getLocalValue when the view is built, so title() must be called before
 * showDialog. Confirm hands the typed text to the listener and dismisses only when the field is
 * non-empty; otherwise it shows a warning toast and stays open.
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
import com.bralalor.diag.v.dialog.IPwdInputDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;

/**
 * 密码输入框
 */
public class PwdInputDialogFragment extends DialogFragment implements IPwdInputDialogFragment, View.OnClickListener {
    /**
     * Both buttons route to onClick, which tells them apart by comparing object identity.
     */
    private Button cancelBtn;
    private Button confirmBtn;
    /**
     * 标题文本视图
     */
    private TextView titleText;
    /**
     * 提示信息视图
     */
    private TextView promptText;
    /**
     * 输入框
     */
    private EditText inputEditText;
    /**
     * 弹框标题
     */
    private String title;
    /**
     * 提示信息
     */
    private String promptMsg;
    /**
     * 弹框点击回调件实现
     */
    private OnDialogClickListener onDialogClickListener;
    /**
     * Fetched from PFactory each time the view is created, and used only to resolve the title and
     * prompt texts.
     */
    private IDiagTesterAppP iDiagTesterAppP;

    public static IPwdInputDialogFragment get() {
        return new PwdInputDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置对话框的样式
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pwd_input_dialog_fragment, container, false);

        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);

        cancelBtn = view.findViewById(R.id.cancelBtn);
        confirmBtn = view.findViewById(R.id.confirmBtn);
        titleText = view.findViewById(R.id.titleText);
        promptText = view.findViewById(R.id.promptText);
        inputEditText = view.findViewById(R.id.inputEditText);

        // An empty or null title is shown as empty text without asking the presenter.
        titleText.setText(TextUtils.isEmpty(title) ? "" : iDiagTesterAppP.getLocalValue(title));

        // The prompt stays empty unless title() received a value with exactly two parts.
        String prompt = "";
        // 设置提示信息视图
        if(!TextUtils.isEmpty(promptMsg)) {
            prompt = iDiagTesterAppP.getLocalValue(promptMsg);
        }
        promptText.setText(prompt);

        cancelBtn.setOnClickListener(PwdInputDialogFragment.this);
        confirmBtn.setOnClickListener(PwdInputDialogFragment.this);

        // 对话框不可取消
        setCancelable(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            // The listener, when set, is notified before the dismiss.
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            this.dismiss();
        } else if (v == confirmBtn) {
            // The text is checked as typed, so input made only of spaces counts as non-empty and
            // is passed to the listener.
            if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.confirm(inputEditText.getText().toString());
                }
                this.dismiss();
            } else {
                // The dialog is not dismissed here, so the user can type again.
                DiagToast.showWarning(getContext(), getString(R.string.plz_input_pwd));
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

        // Width and height come from integer resources in dp, so they can vary with resource
        // qualifiers.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(),
                        getResources().getInteger(R.integer.dialog_width)),
                DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // Uses the class name as the fragment tag.
        super.show(fragmentManager, getClass().getName());
    }

    @Override
    public IPwdInputDialogFragment title(String title) {
        // The raw value is stored first, so it remains the title whenever the split below is not
        // applied.
        this.title = title;

        // 标题 + | + 提示信息
        if(!TextUtils.isEmpty(title) && this.title.contains("|")) {
            // For "Login|Enter password" this yields the title "Login" and the prompt "Enter
            // password". "a|b|c" gives three parts and returns early, keeping the whole string as
            // the title. "a|" gives one part, because split drops trailing empty strings.
            String[] pairs = this.title.split("\\|");
            if(pairs == null || pairs.length != 2) {
                return this;
            }

            // 拆分获取到标题和提示内容
            this.title = pairs[0];
            // promptMsg is assigned only here, so a later title without a separator leaves any
            // earlier prompt in place.
            this.promptMsg = pairs[1];
        }

        return this;
    }

    @Override
    public IPwdInputDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        // The listener may stay null; the buttons then only dismiss or warn.
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }
}
