/*
 * Shows a larger progress dialog that cannot be cancelled by back or outside taps, with a bar,
 * percentage text and a cancel button. It is created by get() and configured through chained
 * title, max and listener calls before showDialog. publishProgress gives the raw progress value to
 * the bar and uses max() only to compute the percentage text, so the bar's scale comes from the
 * bar itself. Updates are posted to the UI thread and are dropped while the fragment is detached
 * or its views are not yet created.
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

import com.bralalor.diag.R;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.IProgressDialogFragment;
import com.bralalor.diag.v.dialog.OnProgressDialogListener;

public class ProgressDialogFragment extends DialogFragment implements IProgressDialogFragment, View.OnClickListener {
    /**
     * 取消按钮
     */
    private Button cancelBtn;
    /**
     * 标题文本视图
     */
    private TextView titleText;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 进度文本
     */
    private TextView progressText;
    /**
     * 弹框标题
     */
    private String title;
    /**
     * 最大进度
     */
    private int maxProgress;
    /**
     * 弹框点击回调件实现
     */
    private OnProgressDialogListener onProgressDialogListener;

    /**
     * Returns a new instance as the interface type, so the chained setters can run before
     * showDialog.
     */
    @SuppressWarnings("all")
    public static IProgressDialogFragment get() {
        return new ProgressDialogFragment();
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
        View view = inflater.inflate(R.layout.progress_dialog_fragment, container, false);

        cancelBtn = view.findViewById(R.id.cancelBtn);
        titleText = view.findViewById(R.id.titleText);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);

        // The title is read only while the view is built, so it must be set before showDialog to
        // appear.
        titleText.setText(TextUtils.isEmpty(title) ? "" : title);

        // 取消按钮
        cancelBtn.setOnClickListener(ProgressDialogFragment.this);

        // 对话框不可取消
        setCancelable(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is wired to this handler.
        if (v == cancelBtn) {
            // A set listener is told before the dialog goes away.
            if (onProgressDialogListener != null) {
                onProgressDialogListener.cancel();
            }
            this.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied on every resume: the window is sized to 390 by 360 dp, converted to pixels for
        // the device density.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(),
                390), DensityUtil.dip2px(getContext(), 360));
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
    public void publishProgress(final int progress) {
        // A detached fragment has no activity to run on, so the update is skipped.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    // The bar receives the unscaled value; max() does not change the bar's own
                    // range.
                    progressBar.setProgress(progress);
                }

                // 进度文本展示
                if (progressText != null) {
                    // 换算成百分比
                    String progressStr = (int) (progress / Float.valueOf(maxProgress) * 100) + "%";
                    // For max 200 and progress 50, 50 / 200f is 0.25, scaled to 25.0 and
                    // truncated, so the text reads 25%; progress 199 gives 99.5 and reads 99%.
                    progressText.setText(progressStr);
                }
            }
        });
    }

    @Override
    public IProgressDialogFragment title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public IProgressDialogFragment max(int maxProgress) {
        // Stored as an int and read at each update to compute the percentage.
        this.maxProgress = maxProgress;
        return this;
    }

    @Override
    public IProgressDialogFragment setOnProgressDialogListener(OnProgressDialogListener onProgressDialogListener) {
        this.onProgressDialogListener = onProgressDialogListener;
        return this;
    }
}
