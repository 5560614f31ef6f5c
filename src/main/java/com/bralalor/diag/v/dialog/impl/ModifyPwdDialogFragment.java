/*
 * Shows a dialog that can't be cancelled, where the user enters a new password twice; each field
 * has an eye icon that switches it between masked and plain text. Confirm checks that both fields
 * are filled and equal, showing an error toast otherwise. It then sends the user name set through
 * userName(), with the new password, to the modifyPwd API asynchronously. A result of exactly "1"
 * clears the stored "account" preference, shows a success toast and finishes the host activity.
 * Any other result, or an empty body, closes the dialog and shows an error alert; a network
 * failure does the same while the fragment is still attached. Cancel notifies the optional
 * listener and dismisses.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.baselib.utils.PreferenceUtils;
import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.common.DiagToast;
import com.bralalor.diag.v.dialog.IModifyPwdDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.ModifyPwdParam;
import com.hh.diagapi.bean.ModifyPwdResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPwdDialogFragment extends DialogFragment implements IModifyPwdDialogFragment, View.OnClickListener {
    private Button cancelBtn, confirmBtn;
    private TextView titleText, promptText;
    private EditText newPwdInputText, confirmPwdInputText;
    private ImageView newPwdVisibilityView, confirmPwdVisibilityView;
    /**
     * title and userName come from the builder methods; onCreateView reads title, and the confirm
     * request sends userName.
     */
    private String title, promptMsg, userName;

    /**
     * Track whether each field currently shows plain text; each tap on its eye icon flips the flag
     * and swaps the icon and transformation to match.
     */
    private boolean isNewPwdVisibility = false, isConfirmPwdVisibility = false;
    private OnDialogClickListener onDialogClickListener;

    /**
     * Presenter used to localise the title and prompt text, fetched from PFactory when the view is
     * created.
     */
    private IDiagTesterAppP iDiagTesterAppP;

    public static IModifyPwdDialogFragment get() {
        return new ModifyPwdDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_pwd_dialog_fragment, container, false);
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);

        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        titleText = (TextView) view.findViewById(R.id.titleText);
        promptText = (TextView) view.findViewById(R.id.promptText);
        newPwdInputText = (EditText) view.findViewById(R.id.newPwdInputText);
        newPwdVisibilityView = (ImageView) view.findViewById(R.id.newPwdVisibilityView);
        confirmPwdInputText = (EditText) view.findViewById(R.id.confirmPwdInputText);
        confirmPwdVisibilityView = (ImageView) view.findViewById(R.id.confirmPwdVisibilityView);

        // Empty values are shown as empty text instead of being passed to the localisation lookup.
        titleText.setText(TextUtils.isEmpty(title) ? "" : iDiagTesterAppP.getLocalValue(title));
        promptText.setText(!TextUtils.isEmpty(promptMsg) ? iDiagTesterAppP.getLocalValue(promptMsg) : "");

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        newPwdVisibilityView.setOnClickListener(this);
        confirmPwdVisibilityView.setOnClickListener(this);

        // Only the buttons close the dialog; back presses and outside touches are ignored.
        setCancelable(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            // onDialogClickListener is only called when set. The confirm path never calls it.
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            dismiss();
        } else if (v == confirmBtn) {
            String newPwd = newPwdInputText.getText().toString();
            String confirmPwd = confirmPwdInputText.getText().toString();
            // The checks run in order and report only the first problem found: an empty new
            // password, then an empty confirmation, then a mismatch.
            if (TextUtils.isEmpty(newPwd)) {
                DiagToast.showError(getContext(), getString(R.string.plz_input_new_pwd));
            } else if (TextUtils.isEmpty(confirmPwd)) {
                DiagToast.showError(getContext(), getString(R.string.plz_input_confirm_pwd));
            } else if (!newPwd.equals(confirmPwd)) {
                DiagToast.showError(getContext(), getString(R.string.newpwd_confirmpwd_inconsistent));
            } else {
                ModifyPwdParam modifyPwdParam = new ModifyPwdParam();
                modifyPwdParam.setUser_name(userName);
                modifyPwdParam.setUser_password(newPwd);
                Call<ModifyPwdResp> modifyPwdRespCall = ApiService.getSaleDiagApi().modifyPwd(modifyPwdParam);
                // The application context is taken before the request, so the success path can
                // still write preferences and show its toast if the fragment has detached by the
                // time the response arrives.
                final Context appContext = getContext().getApplicationContext();
                // The call is asynchronous; the dialog stays open until one of the callbacks runs,
                // and confirm takes no second tap meanwhile.
                confirmBtn.setEnabled(false);
                modifyPwdRespCall.enqueue(new Callback<ModifyPwdResp>() {
                    @Override
                    public void onResponse(Call<ModifyPwdResp> call, Response<ModifyPwdResp> response) {
                        // Dismisses only while the fragment still has a context, since the
                        // callback can arrive after it has detached.
                        if (getContext() != null) {
                            dismiss();
                        }
                        // Retrofit returns a null body for unsuccessful HTTP responses, which
                        // leads to the generic failure alert below.
                        ModifyPwdResp modifyPwdResp = response.body();
                        if (modifyPwdResp != null) {
                            // Only a result of exactly "1" counts as success. A null, empty or
                            // other result shows the server message, or the generic failure text
                            // when that message is empty.
                            if (TextUtils.isEmpty(modifyPwdResp.getResult()) || !"1".equals(modifyPwdResp.getResult())) {
                                if (getContext() == null) {
                                    return;
                                }
                                String msg = modifyPwdResp.getMsg();
                                if (!TextUtils.isEmpty(msg)) {
                                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getContext().getString(R.string.note))
                                            .setContentText(msg)
                                            .setConfirmText(getContext().getString(R.string.confirm))
                                            .show();
                                } else {
                                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText(getContext().getString(R.string.note))
                                            .setContentText(getContext().getString(R.string.modify_pwd_fail))
                                            .setConfirmText(getContext().getString(R.string.confirm))
                                            .show();
                                }
                            } else {
                                // Stores null under the "account" key, replacing any saved account
                                // object, then finishes the host activity if it is still attached.
                                PreferenceUtils.setObject(appContext, "account", null);
                                DiagToast.showSuccess(appContext, appContext.getString(R.string.modify_pwd_success));
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        } else {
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
                    public void onFailure(Call<ModifyPwdResp> call, Throwable t) {
                        // A detached fragment skips both the dismiss and the alert, since both
                        // need the fragment's context.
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
            }
        } else if (v == newPwdVisibilityView) {
            // HideReturnsTransformationMethod shows the text plainly, while
            // PasswordTransformationMethod masks it; the icon is swapped to match the new state.
            if (isNewPwdVisibility) {
                isNewPwdVisibility = false;
                newPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_off_24);
                newPwdInputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isNewPwdVisibility = true;
                newPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_24);
                newPwdInputText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        } else if (v == confirmPwdVisibilityView) {
            // The same toggle for the confirmation field, using its own flag.
            if (isConfirmPwdVisibility) {
                isConfirmPwdVisibility = false;
                confirmPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_off_24);
                confirmPwdInputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                isConfirmPwdVisibility = true;
                confirmPwdVisibilityView.setImageResource(R.drawable.ic_theme_color_baseline_visibility_24);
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
        // Sizes the window on each resume from the dialog_width and dialog_height integers,
        // converting them from dp to pixels.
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
    public IModifyPwdDialogFragment title(String title) {
        // The builder setters return this so calls can be chained; set them before showDialog,
        // since onCreateView reads title.
        this.title = title;
        return this;
    }

    @Override
    public IModifyPwdDialogFragment userName(String userName) {
        // The user name sent with the password request; it is read only when confirm passes
        // validation.
        this.userName = userName;
        return this;
    }

    @Override
    public IModifyPwdDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }
}
