/*
 * Shows a modal dialog for changing the signed-in user's password, with three password fields
 * (each with an eye icon that toggles plain-text display) and cancel and confirm buttons. Confirm
 * checks the fields in order and reads the saved "account" object from preferences to get the user
 * name. It then sends the old and new passwords asynchronously through
 * ApiService.getSaleDiagApi().changePwd. The callback closes the dialog; on a result of "1" it
 * clears the saved account and shows a success toast, and any other outcome shows an error alert.
 * Callers build it with get(), chain the setters, then call showDialog.
 */
package com.bralalor.diag.v.dialog.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.baselib.utils.PreferenceUtils;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.common.DiagToast;
import com.bralalor.diag.v.dialog.IChangePwdDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.ChangePwdParam;
import com.hh.diagapi.bean.ChangePwdResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：修改密码弹窗
 */

public class ChangePwdDialogFragment extends DialogFragment implements IChangePwdDialogFragment, View.OnClickListener {

    private Button cancelBtn;
    private Button confirmBtn;

    private ImageView oldPwdVisibilityView;
    private ImageView newPwdVisibilityView;
    private ImageView confirmPwdVisibilityView;

    private TextView titleText;
    private TextView promptText;

    /**
     * These are text keys, not display text: onCreateView resolves them through the presenter's
     * getLocalValue, so they must be set before the view is created.
     */
    private String title;
    private String promptMsg;

    /**
     * Only the cancel path calls this listener; the confirm path reports its outcome with its own
     * toast or alert.
     */
    private OnDialogClickListener onDialogClickListener;

    private EditText oldPwdInputText;
    private EditText newPwdInputText;
    private EditText confirmPwdInputText;

    /**
     * Each flag tracks whether its field currently shows plain text; all start false, so the first
     * tap on an eye icon switches that field to plain text.
     */
    private boolean isOldPwdVisibility = false;
    private boolean isNewPwdVisibility = false;
    private boolean isConfirmPwdVisibility = false;

    /**
     * Overwritten with the stored account's user name on every confirm, so that name is the one
     * sent to the server whatever userName(...) was given.
     */
    private String userName;

    private IDiagTesterAppP iDiagTesterAppP;

    /**
     * Returns a bare instance through the interface; chain title, userName and the listener before
     * showDialog, since onCreateView reads title when the view is built.
     */
    public static IChangePwdDialogFragment get() {
        return new ChangePwdDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the platform title bar, so the layout's own titleText acts as the
        // heading under the MyDialog theme.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.change_pwd_dialog_fragment, container, false);
        // The shared presenter from PFactory is needed right below to translate the title and
        // prompt keys.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        cancelBtn = rootView.findViewById(R.id.cancelBtn);
        confirmBtn = rootView.findViewById(R.id.confirmBtn);
        titleText = rootView.findViewById(R.id.titleText);
        promptText = rootView.findViewById(R.id.promptText);
        oldPwdInputText = rootView.findViewById(R.id.oldPwdInputText);
        oldPwdVisibilityView = rootView.findViewById(R.id.oldPwdVisibilityView);
        newPwdInputText = rootView.findViewById(R.id.newPwdInputText);
        newPwdVisibilityView = rootView.findViewById(R.id.newPwdVisibilityView);
        confirmPwdInputText = rootView.findViewById(R.id.confirmPwdInputText);
        confirmPwdVisibilityView = rootView.findViewById(R.id.confirmPwdVisibilityView);
        // An empty or null key shows blank text instead of being passed to getLocalValue.
        titleText.setText(TextUtils.isEmpty(title)?"":iDiagTesterAppP.getLocalValue(title));
        promptText.setText(TextUtils.isEmpty(promptMsg)?"":iDiagTesterAppP.getLocalValue(promptMsg));
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        newPwdVisibilityView.setOnClickListener(this);
        confirmPwdVisibilityView.setOnClickListener(this);
        oldPwdVisibilityView.setOnClickListener(this);
        //点击屏幕不可消失弹窗
        setCancelable(false);
        return rootView;
    }


    @Override
    public void onClick(View view) {
        // A set listener is notified of cancel before the dialog closes.
        if (view == cancelBtn) {
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            // The dialog closes even when no listener is set.
            dismiss();
        } else if (view == confirmBtn) {
            // Text is read raw with no trimming, so a password made only of spaces passes the
            // empty checks and is sent as is.
            String oldPwd = oldPwdInputText.getText().toString();
            String newPwd = newPwdInputText.getText().toString();
            String confirmPwd = confirmPwdInputText.getText().toString();
            //用户输入密码不能为空
            if(TextUtils.isEmpty(oldPwd)){
                // Checks run in field order and stop at the first failure, so one error shows at a
                // time; e.g. old "a1", new empty, confirm "b2" reports the missing new password,
                // not the mismatch.
                DiagToast.showError(getContext(), getString(R.string.plz_input_pwd));
                return;
            }
            //用户输入新密码不能为空
            if(TextUtils.isEmpty(newPwd)){
                DiagToast.showError(getContext(), getString(R.string.plz_input_new_pwd));
                return;
            }
            //用户输入确认密码不能为空
            if(TextUtils.isEmpty(confirmPwd)){
                DiagToast.showError(getContext(), getString(R.string.plz_input_confirm_pwd));
                return;
            }
            //新密码与确认密码必须一致
            if(!confirmPwd.equals(newPwd)){
                // equals compares exactly, so "Abc1" and "abc1" count as inconsistent and nothing
                // is sent.
                DiagToast.showError(getContext(), getString(R.string.newpwd_confirmpwd_inconsistent));
                return;
            }
            //修改密码
            Account account = PreferenceUtils.getObject(getContext(),"account", Account.class);
            // Without a saved account there is no user name to send, so confirm returns silently
            // and the dialog stays open with no message.
            if(account == null){
                return;
            }
            userName = account.getUserName();
            // The request carries only the stored user name and the old and new passwords; the
            // confirm copy is used only for the local match check.
            ChangePwdParam changePwdParam = new ChangePwdParam();
            changePwdParam.setUser_name(userName);
            changePwdParam.setOld_user_password(oldPwd);
            changePwdParam.setNew_user_password(newPwd);
            // The application context is captured now because the callback may run after this
            // fragment is dismissed or detached, when getContext() returns null; the success path
            // needs it for the preference write and the toast.
            final Context appContext = getContext().getApplicationContext();
            // enqueue returns at once and the result arrives later in one of the two callbacks, so
            // the dialog stays up until then.
            ApiService.getSaleDiagApi().changePwd(changePwdParam).enqueue(new Callback<ChangePwdResp>() {
                @Override
                public void onResponse(Call<ChangePwdResp> call, Response<ChangePwdResp> response) {
                    // dismiss is skipped once the fragment has no context, that is, once it is no
                    // longer attached to a host.
                    if (getContext() != null) {
                        dismiss();
                    }
                    ChangePwdResp changePwdResp = response.body();
                    if(changePwdResp != null){
                        String result = changePwdResp.getResult();
                        // Only the exact string "1" counts as success; a null, empty or any other
                        // result falls through to the error alert.
                        if(!TextUtils.isEmpty(result) && "1".equals(result)) {
                            // Clearing the saved account means a later confirm in any instance
                            // returns early at the account check until an account is saved again.
                            PreferenceUtils.setObject(appContext,"account", null);
                            DiagToast.showSuccess(appContext, appContext.getString(R.string.modify_pwd_success));
                        }else{
                            // Alerts need the attached fragment's context, unlike the success
                            // toast, so failure feedback is dropped when the fragment is gone.
                            if (getContext() == null) {
                                return;
                            }
                            String msg = changePwdResp.getMsg();
                            // The server's msg is shown when present; otherwise the generic
                            // modify_pwd_fail text is used.
                            if(!TextUtils.isEmpty(msg)){
                                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getContext().getString(R.string.note))
                                        .setContentText(msg)
                                        .setConfirmText(getContext().getString(R.string.confirm))
                                        .show();
                            }else{
                                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getContext().getString(R.string.note))
                                        .setContentText(getContext().getString(R.string.modify_pwd_fail))
                                        .setConfirmText(getContext().getString(R.string.confirm))
                                        .show();
                            }

                        }
                    }else{
                        // A null body, which Retrofit gives for non-2xx responses whose payload
                        // sits in errorBody, is treated as a failure.
                        if (getContext() == null) {
                            return;
                        }
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getContext().getString(R.string.note))
                                .setContentText(getContext().getString(R.string.modify_pwd_fail))
                                .setConfirmText(getContext().getString(R.string.confirm))
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<ChangePwdResp> call, Throwable t) {
                    // Retrofit calls this when no response was obtained or processing it threw;
                    // when detached, both the dismiss and the alert are skipped.
                    if (getContext() == null) {
                        return;
                    }
                    dismiss();
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getContext().getString(R.string.note))
                            .setContentText(getContext().getString(R.string.modify_pwd_fail))
                            .setConfirmText(getContext().getString(R.string.confirm))
                            .show();
                }
            });
        } else if (view == oldPwdVisibilityView) {
            //是否显示密码
            if (isOldPwdVisibility) {
                // Each eye icon flips only its own flag, icon and transformation method;
                // HideReturnsTransformationMethod shows the characters,
                // PasswordTransformationMethod masks them again.
                isOldPwdVisibility = false;
                oldPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_off_24);
                //hide password
                oldPwdInputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isOldPwdVisibility = true;
                oldPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_24);
                //show password
                oldPwdInputText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

        } else if (view == newPwdVisibilityView) {
            //是否显示密码
            if (isNewPwdVisibility) {
                // Same toggle for the new-password field, independent of the other two.
                isNewPwdVisibility = false;
                newPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_off_24);
                //hide password
                newPwdInputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isNewPwdVisibility = true;
                newPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_24);
                //show password
                newPwdInputText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

        } else if (view == confirmPwdVisibilityView) {
            //是否显示密码
            if (isConfirmPwdVisibility) {
                isConfirmPwdVisibility = false;
                confirmPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_off_24);
                //hide password
                confirmPwdInputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isConfirmPwdVisibility = true;
                confirmPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_24);
                //show password
                confirmPwdInputText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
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
        // Runs on every resume, so the window size from the dialog_width and dialog_height integer
        // resources, passed through DensityUtil.dip2px, is reapplied each time the dialog returns.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)),
                DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // The class name is the FragmentManager tag, so findFragmentByTag with that name finds
        // this dialog.
        super.show(fragmentManager, this.getClass().getName());
    }

    @Override
    public IChangePwdDialogFragment title(String textValue) {
        this.title = textValue;
        return this;
    }

    @Override
    public IChangePwdDialogFragment userName(String textValue) {
        // Stored, but replaced by the saved account's name when confirm is pressed.
        this.userName = textValue;
        return this;
    }

    @Override
    public IChangePwdDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        // null is allowed; the cancel path checks for it before calling.
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

}
