/*
 * Shows a fixed-size progress dialog that the user cannot dismiss with back or outside taps, with
 * a bar and percentage text driven by publishProgress. Callers create it with get(), chain the
 * title, maximum and cancel-listener setters, then call showDialog. The title is read only when
 * the view is built, and every progress update divides by the maximum, so both should be set
 * before showing. Updates are posted to the UI thread, so they may come from any thread; updates
 * that arrive before the views exist, or after the fragment detaches, are dropped. The close icon
 * notifies the listener and then dismisses.
 */
package com.bralalor.diag.v.dialog.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bralalor.diag.R;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.dialog.IProgressDialog;
import com.bralalor.diag.v.dialog.OnProgressDialogListener;

public class ProgressDialog extends DialogFragment implements IProgressDialog, View.OnClickListener {
    /**
     * 标题文本视图
     */
    private TextView titleText;
    /**
     * 关闭按钮
     */
    private ImageView closeView;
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
    private long maxProgress;
    /**
     * 弹框点击回调件实现
     */
    private OnProgressDialogListener onProgressDialogListener;

    /**
     * Returns a fresh instance typed as the interface, so the configuration calls can be chained
     * before showDialog.
     */
    @SuppressWarnings("all")
    public static IProgressDialog get() {
        return new ProgressDialog();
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
        View view = inflater.inflate(R.layout.progress_dialog, container, false);

        titleText = view.findViewById(R.id.titleText);
        closeView = view.findViewById(R.id.closeView);
        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);

        // The title is copied into the view only here, so calling title() later does not change a
        // dialog already on screen; a null or empty title shows as empty text.
        titleText.setText(TextUtils.isEmpty(title) ? "" : title);

        // 关闭按钮
        closeView.setOnClickListener(ProgressDialog.this);

        // 对话框不可取消
        setCancelable(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this handler, so any other view passed in does
        // nothing.
        if (v == closeView) {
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

        // Runs on every resume and fixes the window at 320 by 132 dp, converted to pixels for the
        // current screen density.
        getDialog().getWindow().setLayout(DensityUtil.dip2px(getContext(),
                320), DensityUtil.dip2px(getContext(), 132));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // The class name serves as the fragment tag, so every dialog of this type is added under
        // the same tag.
        super.show(fragmentManager, getClass().getName());
    }

    @Override
    public void publishProgress(final long progress) {
        // With no attached activity there is no UI thread to post to, so this update is discarded.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Float division keeps the fraction before scaling, and the cast truncates:
                // progress 250 of max 1000 gives 25, while 999 of 1000 gives 99.9, which shows as
                // 99.
                int progressInt = (int) (progress / Float.valueOf(maxProgress) * 100);
                // The views stay null until onCreateView runs, so progress published before then
                // is not shown.
                if (progressBar != null) {
                    progressBar.setProgress(progressInt);
                }

                // 进度文本展示
                if (progressText != null) {
                    String progressStr = progressInt + "%";
                    progressText.setText(progressStr);
                }
            }
        });
    }

    @Override
    public IProgressDialog title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public IProgressDialog max(long maxProgress) {
        // Read at each publishProgress call, so a new maximum applies from the next update.
        this.maxProgress = maxProgress;
        return this;
    }

    @Override
    public IProgressDialog setOnProgressDialogListener(OnProgressDialogListener onProgressDialogListener) {
        this.onProgressDialogListener = onProgressDialogListener;
        return this;
    }
}
