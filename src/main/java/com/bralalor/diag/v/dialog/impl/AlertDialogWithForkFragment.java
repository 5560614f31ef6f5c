/*
 * Shows a non-cancelable two-button confirmation dialog like AlertDialogFragment, adding a close
 * icon and a switch for whether content goes through iDiagTesterAppP.getLocalValue. Setters store
 * fields that onCreateView and onResume read later, so they must be called before showDialog.
 * Cancel and confirm report to the optional OnDialogClickListener and then dismiss. The close icon
 * dismisses only, so a listener hears nothing in that case.
 */
package com.bralalor.diag.v.dialog.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.IAlertDialogWithForkFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;

public class AlertDialogWithForkFragment extends DialogFragment implements IAlertDialogWithForkFragment, View.OnClickListener {

    public static  final  int MODE_SIZE_BIG = 1;

    public static  final  int MODE_SIZE_SMALL = 2;

    private String content;

    /**
     * Optional captions; when null or empty, the captions from default_dialog_with_fork_fragment
     * stay.
     */
    private String cancelText;

    private String confirmText;

    /**
     * Compared with MODE_SIZE_BIG in onResume; it is 0 unless setSizeMode was called.
     */
    private int sizMode;

    private Button confirmBtn;

    private Button cancelBtn;

    /**
     * Registered with the same onClick handler as both buttons.
     */
    private ImageView closeView;

    /**
     * False by default, so the cancel button shows unless hideCancelBtn(true) is called first.
     */
    private boolean isHideCancelBtn;

    private OnDialogClickListener onDialogClickListener;

    private IDiagTesterAppP iDiagTesterAppP;

    private TextView contentText;

    /**
     * Defaults to true, so content goes through getLocalValue unless translate(false) is called
     * before showDialog.
     */
    private boolean isTranslate = true;

    /**
     * Returns a new instance typed as the interface, so setup chains and ends with showDialog.
     */
    public static IAlertDialogWithForkFragment get(){
        IAlertDialogWithForkFragment alertDialogFragment = new AlertDialogWithForkFragment();
        return alertDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, so the no-title MyDialog style applies to the dialog built
        // later.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.default_dialog_with_fork_fragment, container, false);
        // Back presses and outside touches do not close the dialog; only the two buttons and the
        // close icon in onClick do.
        setCancelable(false);
        // Looked up from PFactory by DiagTesterAppP's class name and cast to IDiagTesterAppP; it
        // is used only for getLocalValue.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        cancelBtn = (Button) root.findViewById(R.id.cancelBtn);
        confirmBtn = (Button) root.findViewById(R.id.confirmBtn);
        contentText = (TextView) root.findViewById(R.id.contentText);
        closeView = (ImageView) root.findViewById(R.id.closeView);
        // For example, translate(false).setContent("Error 12") shows Error 12 as is, while with
        // the default true the text is whatever getLocalValue returns for it.
        if (isTranslate) {
            contentText.setText(iDiagTesterAppP.getLocalValue(content));
        } else {
            contentText.setText(content);
        }
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        closeView.setOnClickListener(this);
        if(isHideCancelBtn){
            // INVISIBLE keeps the button's layout space instead of collapsing it as GONE would.
            cancelBtn.setVisibility(View.INVISIBLE);
        }else{
            cancelBtn.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty covers both null and "", so only a non-empty caption replaces the
        // layout text.
        if(!TextUtils.isEmpty(confirmText)){
            confirmBtn.setText(confirmText);
        }
        if(!TextUtils.isEmpty(cancelText)){
            cancelBtn.setText(cancelText);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // sizMode is 0 unless setSizeMode was called, which selects the else branch; setLayout
        // takes pixels, so the dp integer resources go through dip2px.
        if(sizMode == MODE_SIZE_BIG){
            getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)),
                    DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
        }else{
            getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)),
                    DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
        }
    }



    @Override
    public void onClick(View view) {
        // Cancel and confirm call the listener only when it is set. The close icon never calls it.
        if (view == cancelBtn){
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            dismiss();
        }else if (view == confirmBtn){
            if (onDialogClickListener != null) {
                // confirm always receives an empty string from this dialog.
                onDialogClickListener.confirm("");
            }
            dismiss();
        } else if (view == closeView) {
            dismiss();
        }
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // The class name serves as the fragment tag; all setters should be called before this.
        super.show(fragmentManager, getClass().getName());
    }

    @Override
    public IAlertDialogWithForkFragment setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public IAlertDialogWithForkFragment setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    @Override
    public IAlertDialogWithForkFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * Read in onResume, so the value applies at each resume.
     */
    @Override
    public IAlertDialogWithForkFragment setSizeMode(int mode) {
        this.sizMode = mode;
        return this;
    }

    @Override
    public IAlertDialogWithForkFragment hideCancelBtn(boolean isHideCancelBtn) {
        this.isHideCancelBtn = isHideCancelBtn;
        return this;
    }

    /**
     * Read only in onCreateView; a call after the dialog is shown does not re-render content.
     */
    @Override
    public IAlertDialogWithForkFragment translate(boolean isTranslate) {
        this.isTranslate = isTranslate;
        return this;
    }

    @Override
    public IAlertDialogWithForkFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }
}
