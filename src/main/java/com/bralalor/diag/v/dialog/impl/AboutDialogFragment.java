/*
 * Shows a non-cancelable dialog with one confirm button, a version line and a text area that fills
 * with a version notice fetched through ApiService. Callers get an instance from get(), chain
 * setContent and setOnDialogClickListener, then call showDialog. content is read only in
 * onCreateView, so it must be set before the dialog is shown. onCreateView binds the views and
 * then starts loadVersionNotice, whose callback writes to contentText only when the server's
 * version number equals the installed app's version name. onResume sizes the window afterwards.
 */
package com.bralalor.diag.v.dialog.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bralalor.diag.R;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.AndroidTools;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.IAlertDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.VersionNotice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutDialogFragment extends DialogFragment implements IAlertDialogFragment, View.OnClickListener {

    public static  final  int MODE_SIZE_BIG = 1;

    public static  final  int MODE_SIZE_SMALL = 2;

    /**
     * Set by setContent and passed through getLocalValue to fill versionText, not contentText.
     */
    private String content;

    private int sizMode;

    private Button confirmBtn;

    private OnDialogClickListener onDialogClickListener;

    private IDiagTesterAppP iDiagTesterAppP;

    private TextView versionText;
    /**
     * Keeps the layout's text unless a matching version notice arrives.
     */
    private TextView contentText;

    /**
     * Returns a new instance typed as the interface, so setup reads as one chain ending in
     * showDialog.
     */
    public static IAlertDialogFragment get(){
        IAlertDialogFragment alertDialogFragment = new AboutDialogFragment();
        return alertDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, and onCreate precedes onCreateDialog, so
        // the no-title MyDialog style takes effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.about_dialog_fragment, container, false);
        // Back presses and outside touches do not close the dialog, so it closes through the
        // confirm path in onClick.
        setCancelable(false);
        // Looked up from PFactory by DiagTesterAppP's class name and cast to IDiagTesterAppP; here
        // it serves only getLocalValue.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        confirmBtn = (Button) root.findViewById(R.id.confirmBtn);
        versionText = (TextView) root.findViewById(R.id.versionText);
        contentText = (TextView) root.findViewById(R.id.contentText);
        // If setContent was never called, content is null when it reaches getLocalValue.
        versionText.setText(iDiagTesterAppP.getLocalValue(content));

        confirmBtn.setOnClickListener(this);
        // Started only after contentText is bound, because the response callback writes into it.
        loadVersionNotice();
        return root;
    }

    /**
     * Sends no request when the fragment has no activity or the app's version name is empty, since
     * the request is keyed on that name.
     */
    private void loadVersionNotice() {
        if (getActivity() == null) {
            return;
        }
        String versionName = AndroidTools.getAppVersionName(getActivity());
        if (TextUtils.isEmpty(versionName)) {
            return;
        }

        // enqueue runs the call asynchronously, and on Android Retrofit delivers the callback on
        // the main thread, which lets onResponse set view text directly.
        ApiService.getSaleDiagApi().getVersionNotice(versionName).enqueue(new Callback<VersionNotice>() {
            @Override
            public void onResponse(Call<VersionNotice> call, Response<VersionNotice> response) {
                if (response == null) {
                    return;
                }
                VersionNotice body = response.body();
                if (body == null) {
                    return;
                }
                String versionNum = body.getVersion_num();
                if (TextUtils.isEmpty(versionNum)) {
                    return;
                }
                // Each guard returns silently and leaves contentText unchanged; for example, an
                // installed version 2.1 with a server version_num of 2.0 shows no notice.
                if (!versionName.equals(versionNum)) {
                    return;
                }
                String versionNotice = body.getVersion_notice();
                if (TextUtils.isEmpty(versionNotice)) {
                    return;
                }
                contentText.setText(formatVersionNotice(versionNotice));
            }

            // A failed request is ignored, and the dialog keeps its layout text.
            @Override
            public void onFailure(Call<VersionNotice> call, Throwable t) {
            }
        });
    }

    /**
     * Turns both full-width and ASCII semicolons into line breaks, so "Fix A;Fix B；Fix C" becomes
     * three lines.
     */
    private String formatVersionNotice(String notice) {
        return notice.replace("；", "\n").replace(";", "\n");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window.setLayout takes pixels, so the dialog_width and dialog_height integer resources
        // go through DensityUtil.dip2px first; by onResume the dialog window exists.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)),
                DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
    }



    @Override
    public void onClick(View view) {
        if (view == confirmBtn){
            // A set listener is called first; the dialog closes afterwards.
            if (onDialogClickListener != null) {
                onDialogClickListener.confirm("");
            }
            dismiss();
        }
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // Uses the class name as the fragment tag; setters have to be called before this, because
        // onCreateView reads their fields.
        super.show(fragmentManager, getClass().getName());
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
    public IAlertDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

    @Override
    public IAlertDialogFragment hideCancelBtn(boolean isHideCancelBtn) {
        return this;
    }

    @Override
    public IAlertDialogFragment setCancelText(String cancelText) {
        return this;
    }

    @Override
    public IAlertDialogFragment setConfirmText(String confirmText) {
        return this;
    }
}
