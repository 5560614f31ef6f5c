/*
 * Shows a modal dialog with a message, one confirm button and a 30-second countdown label that
 * ticks down once per second. Pressing confirm and letting the timer run out both call the
 * listener's confirm with an empty string and then close the dialog. The timer is created and
 * started in onCreateView and cancelled in onDestroyView, so it lives only as long as the dialog's
 * view. Callers configure it through chained setters before showDialog.
 */
package com.bralalor.diag.v.dialog.impl;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.ICountDownDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;

/**
 * 描述：倒计时弹窗
 */
public class CountDownDialogFragment extends DialogFragment implements ICountDownDialogFragment, View.OnClickListener {

    //adaptive mode
    public static final int MODE_SIZE_BIG = 1;
    public static final int MODE_SIZE_SMALL = 2;
    /**
     * Stays 0 unless setSizeMode is called; read only in onResume.
     */
    private int sizMode;

    //UI
    private IDiagTesterAppP iDiagTesterAppP;

    //Button
    private Button confirmBtn;

    //TextView
    private TextView contentText;
    private TextView countDownTimeText;

    //Text
    private String content;
    /**
     * Applied to the button only when non-empty; otherwise the layout's label stays.
     */
    private String confirmText;
    private String cancelText;
    private OnDialogClickListener onDialogClickListener;

    /**
     * Tied to the current view: a new one is created in each onCreateView and cancelled when that
     * view is destroyed.
     */
    private CountDownTimer countDownTimer;

    /**
     * get new instance of CountDownDialogFragment
     */
    public static ICountDownDialogFragment get() {
        // Set the content and the listener before showDialog. Both are read when the view is
        // created.
        return new CountDownDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.countdown_dialog_fragment, container, false);
        //cannot cancel when user touch on the screen outside
        setCancelable(false);
        //UI
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        confirmBtn = rootView.findViewById(R.id.confirmBtn);
        contentText = rootView.findViewById(R.id.contentText);
        countDownTimeText = rootView.findViewById(R.id.countDownTimeText);

        // content is passed as a key to getLocalValue rather than shown directly.
        contentText.setText(iDiagTesterAppP.getLocalValue(content));

        confirmBtn.setOnClickListener(this);
        if(!TextUtils.isEmpty(confirmText)){
            confirmBtn.setText(confirmText);
        }

        //count down 30s
        countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining time is truncated to whole seconds, e.g. 12 400 ms left shows the
                // count_down_time prefix followed by "12s".
                countDownTimeText.setText(getString(R.string.count_down_time) + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The label is forced to 0s, then the timeout takes the same path as a confirm
                // tap: listener first, then dismiss.
                countDownTimeText.setText(getString(R.string.count_down_time) + "0s");
                if (onDialogClickListener != null) {
                    onDialogClickListener.confirm("");
                }
                dismiss();
            }
        };
        countDownTimer.start();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks so onTick and onFinish no longer touch a destroyed view or call the
        // listener after the dialog is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        //adjust dialog size
        if (sizMode == MODE_SIZE_BIG) {
            getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)),
                    DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
        }else{
            getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_width)),
                    DensityUtil.dip2px(getContext(), getResources().getInteger(R.integer.dialog_height)));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == confirmBtn) {
            if (onDialogClickListener != null) {
                onDialogClickListener.confirm("");
            }
            dismiss();
            // Cancelling here keeps the timer's onFinish from calling confirm a second time after
            // the tap already did.
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // The class name is the FragmentManager tag, so findFragmentByTag with that name finds
        // this dialog.
        super.show(fragmentManager, this.getClass().getName());
    }

    @Override
    public ICountDownDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public ICountDownDialogFragment setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    @Override
    public ICountDownDialogFragment setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    @Override
    public ICountDownDialogFragment setSizeMode(int sizeMode) {
        this.sizMode = sizeMode;
        return this;
    }

    @Override
    public ICountDownDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }
}
