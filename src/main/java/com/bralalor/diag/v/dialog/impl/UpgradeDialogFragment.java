/*
 * Shows a non-cancelable progress dialog that starts an ECU programming task when its view is
 * created. The task's callbacks become progress bar and percentage updates on the UI thread. The
 * dialog dismisses itself when the task reports a result or the user presses cancel. data(),
 * max(), title() and the listener must be set before showing, since onCreateView and init read
 * them.
 */
package com.bralalor.diag.v.dialog.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.task.BasicEcuProgramTask;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.IUpgradeDialogFragment;
import com.bralalor.diag.v.dialog.OnProgramDialogListener;
import com.bralalor.diag.vo.StepExecResult;

/**
 * 升级对话框
 */
public class UpgradeDialogFragment extends DialogFragment implements View.OnClickListener, IUpgradeDialogFragment {
    private Button cancelBtn;
    private TextView titleText;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Supplied through data(). When it is null, init does nothing and no progress is shown.
     */
    private BasicEcuProgramTask basicEcuProgramTask;

    private OnProgramDialogListener onProgramDialogListener;

    private String title;
    /**
     * Set by max(). Progress values are measured against it, and onPublishProgress reads it on the
     * UI thread.
     */
    private int maxProgress;
    private static Logger logger = LogManager.getLogger(UpgradeDialogFragment.class);

    public static IUpgradeDialogFragment get() {
        return new UpgradeDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.upgrade_dialog_fragment, container, false);
        cancelBtn = v.findViewById(R.id.cancelBtn);
        titleText = v.findViewById(R.id.titleText);
        progressBar = v.findViewById(R.id.progressBar);
        progressText = v.findViewById(R.id.progressText);

        titleText.setText(TextUtils.isEmpty(title)? "" : title);

        cancelBtn.setOnClickListener(this);

        setCancelable(false);

        // Runs after the views are bound, so progress callbacks always find progressBar and
        // progressText set.
        init();

        return v;
    }

    private void init() {
        if (basicEcuProgramTask != null) {
            basicEcuProgramTask.setEcuProgramListener(new BasicEcuProgramTask.EcuProgramListener() {
                // Stays 0 until the task reports its total. Until then publishProgress forwards
                // raw counts without scaling.
                int totalDataSize = 0;

                @Override
                public void programResult(StepExecResult stepExecResult) {
                    // The result goes to the listener before the dialog closes.
                    if (onProgramDialogListener != null) {
                        onProgramDialogListener.finish(stepExecResult);
                    }

                    dismiss();
                }

                @Override
                public void programTotalDataSize(int totalDataSize) {
                    this.totalDataSize = totalDataSize;
                }

                // Example: total 2000, max 100 and current 500 give 500 * 100 / 2000 = 25. The
                // long cast keeps the product from overflowing int for large transfers.
                @Override
                public void publishProgress(int currentDataSize) {
                    // currentDataSize counts the bytes sent; it is scaled to max() by the total size.
                    onPublishProgress(totalDataSize > 0 && maxProgress > 0
                            ? (int) ((long) currentDataSize * maxProgress / totalDataSize) : currentDataSize);
                }

            });

            // Started only after the listener is attached, so no early callback is lost.
            basicEcuProgramTask.start();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == cancelBtn) {
            // Only the listener is told. The dialog then closes as it does for a finished result.
            if (onProgramDialogListener != null) {
                onProgramDialogListener.cancel();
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
        // A fixed 290 by 260 dp, converted to pixels, applied once the window exists.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(), 290F), DensityUtil.dip2px(getContext(), 260F));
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
    public void onPublishProgress(final int progress) {
        // Returns when the fragment is detached, so late callbacks after dismiss are dropped.
        if (getActivity() == null) {
            return;
        }

        // runOnUiThread posts the view updates to the UI thread, so this method can be called from
        // any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    // When maxProgress is not positive, the bar keeps its existing maximum.
                    if (maxProgress > 0) {
                        progressBar.setMax(maxProgress);
                    }
                    progressBar.setProgress(progress);
                }

                if (progressText != null) {
                    // Float division is truncated by the int cast; progress 33 of max 100 gives
                    // "33%", and 2 of 3 gives "66%".
                    String content = ( (int) ( ((float) progress / Float.valueOf(maxProgress)) * 100.0f) ) + "%";
                    progressText.setText(content);
                }
            }
        });
    }

    @Override
    public IUpgradeDialogFragment title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public IUpgradeDialogFragment max(int max) {
        // Used for the percentage text and, when positive, as the progress bar maximum.
        this.maxProgress = max;
        return this;
    }

    @Override
    public IUpgradeDialogFragment data(BasicEcuProgramTask data) {
        this.basicEcuProgramTask = data;
        return this;
    }

    @Override
    public IUpgradeDialogFragment setOnProgramDialogListener(OnProgramDialogListener onProgramDialogListener) {
        this.onProgramDialogListener = onProgramDialogListener;
        return this;
    }

}
