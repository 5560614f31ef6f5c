/*
 * Shows the step list of an ECU programming routine and lets the user start or stop it with one
 * button. The fragment binds to a shared presenter from PFactory, which loads the steps, runs the
 * routine, and calls back to refresh the list, report the result or ask for dialogs. The button's
 * own label serves as the running state: starting switches it to the stop label, and both a stop
 * and a finished routine switch it back. File download and programming progress run in
 * child-fragment dialogs whose cancel and finish events are forwarded to listeners the presenter
 * supplies.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.func.RecyclerViewTopDecoration;
import com.bralalor.diag.p.IEcuProgramP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.EcuProgramP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.task.BasicEcuProgramTask;
import com.bralalor.diag.utils.StringResource;
import com.bralalor.diag.v.IEcuProgramV;
import com.bralalor.diag.v.adapter.ProgramStepAdapter;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.OnDownloadDialogListener;
import com.bralalor.diag.v.dialog.OnProgramDialogListener;
import com.bralalor.diag.v.dialog.impl.AlertDialogFragment;
import com.bralalor.diag.v.dialog.impl.DownloadDialogFragment;
import com.bralalor.diag.v.dialog.impl.UpgradeDialogFragment;
import com.bralalor.diag.vo.EcuDownloadBean;
import com.bralalor.diag.vo.RoutineStep;
import com.bralalor.diag.vo.StepExecResult;

import java.util.List;

public class EcuProgramV extends Fragment implements IEcuProgramV, View.OnClickListener {
    private static Logger logger = LogManager.getLogger(EcuProgramV.class);
    private View contentView;
    private IEcuProgramP iEcuProgramP;
    private ProgramStepAdapter programStepAdapter;

    //ui
    private Button startProgramBtn;
    private TextView routineResultText;
    private RecyclerView programStepRecyclerview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is fetched and rebound on every view creation, so its callbacks reach this
        // fragment even when the view is reused.
        iEcuProgramP = (IEcuProgramP) PFactory.getInstance().getPresenter(EcuProgramP.class.getName(), true);
        iEcuProgramP.setV(this);
        // contentView outlives view destruction, so the layout, item spacing, click handler and
        // adapter are set up only once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_program, container, false);
            startProgramBtn = contentView.findViewById(R.id.startProgramBtn);
            routineResultText = contentView.findViewById(R.id.routineResultText);

            programStepRecyclerview = contentView.findViewById(R.id.programStepRecyclerview);
            programStepRecyclerview.addItemDecoration(new RecyclerViewTopDecoration(24));
            startProgramBtn.setOnClickListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            programStepRecyclerview.setLayoutManager(linearLayoutManager);
            programStepAdapter = new ProgramStepAdapter(getContext());
            programStepRecyclerview.setAdapter(programStepAdapter);
        }
        // A reused view may still belong to its previous container, and returning it while it has
        // a parent makes the fragment manager throw.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        iEcuProgramP.loadProgramStepTask();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startProgramBtn) {
            // The button text decides the action: the start label starts programming and any other
            // text stops it. Both branches reset the routine steps before calling the presenter.
            if (StringResource.get().getString(R.string.start_program).equals(startProgramBtn.getText())) {
                routineExecutingUI();
                iEcuProgramP.resetRoutineStep();
                iEcuProgramP.startEcuBrush();
            } else {
                routineNormalUI();
                iEcuProgramP.resetRoutineStep();
                iEcuProgramP.stopEcuBrush();
            }
        }
    }

    @Override
    public void setP(IP presenter) {

    }

    @Override
    public void refreshProgramSteps(final List<RoutineStep> routineSteps) {
        // Without an activity or with a null list the call is only logged and the screen keeps its
        // current state.
        if (getActivity() == null || routineSteps == null) {
            logger.trace("refreshProgramSteps is null");
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is created only when either adapter reference is null; otherwise
                // the held adapter is refilled in place.
                if (isNeedNewListAdapter()) {
                    programStepAdapter = new ProgramStepAdapter(getContext());
                    programStepAdapter.setRoutineStepList(routineSteps);
                    programStepRecyclerview.setAdapter(programStepAdapter);
                } else {
                    programStepAdapter.setRoutineStepList(routineSteps);
                    programStepAdapter.notifyDataSetChanged();
                }
                // The list is made visible once steps arrive.
                programStepRecyclerview.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isNeedNewListAdapter() {
        return null == programStepAdapter || programStepRecyclerview.getAdapter() == null;
    }

    @Override
    public void downloadProgramFile(EcuDownloadBean ecuDownloadBean, final OnDownloadDialogListener onDownloadDialogListener) {
        // The dialog gets a maximum of 100 and the download data. The wrapper listener forwards
        // cancel and finish, with the downloaded file path, only when the caller passed a
        // listener, so a null listener is allowed.
        new DownloadDialogFragment()
                .title(StringResource.get().getString(R.string.ecu_program_file_download))
                .max(100)
                .data(ecuDownloadBean)
                .setOnProgressDialogListener(new OnDownloadDialogListener() {
                    @Override
                    public void cancel() {
                        if (onDownloadDialogListener != null) onDownloadDialogListener.cancel();
                    }

                    @Override
                    public void finish(String binFilePath) {
                        if (onDownloadDialogListener != null)
                            onDownloadDialogListener.finish(binFilePath);
                    }
                })
                .showDialog(getChildFragmentManager());
    }

    @Override
    public void startProgramFile(BasicEcuProgramTask programTask, final OnProgramDialogListener onProgramDialogListener) {
        // Works like the download dialog, but carries the programming task and forwards the step
        // result on finish.
        new UpgradeDialogFragment()
                .title(StringResource.get().getString(R.string.ecu_program))
                .max(100)
                .data(programTask)
                .setOnProgramDialogListener(new OnProgramDialogListener() {
                    @Override
                    public void cancel() {
                        if (onProgramDialogListener != null) onProgramDialogListener.cancel();
                    }

                    @Override
                    public void finish(StepExecResult result) {
                        if (onProgramDialogListener != null)
                            onProgramDialogListener.finish(result);
                    }
                })
                .showDialog(getChildFragmentManager());
    }

    @Override
    public void updateProgress(int progress) {

    }

    @Override
    public void updateRoutineExecuteResult(final boolean isSuccess, final String errorMsg) {
        // Results can arrive after the fragment is detached, in which case nothing is shown.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    routineResultText.setTextColor(getResources().getColor(R.color.green_pur));
                    routineResultText.setText(StringResource.get().getString(R.string.routine_exec_success));
                } else {
                    // An error message of "cancel" marks a user stop: the result text stays as
                    // routineExecutingUI left it (empty), and only the button is reset. An empty
                    // message falls back to the generic failure string.
                    if (!"cancel".equals(errorMsg)) {
                        routineResultText.setTextColor(getResources().getColor(R.color.red_pur));
                        routineResultText.setText(TextUtils.isEmpty(errorMsg) ? StringResource.get().getString(R.string.routine_exec_fail) : errorMsg);
                    }
                }
                // The button returns to the start label whatever the outcome, so the next click
                // starts a new run.
                routineNormalUI();
            }
        });
    }

    private void routineExecutingUI() {
        // Any result text from a previous run is cleared when a new run starts.
        routineResultText.setText("");
        startProgramBtn.setText(StringResource.get().getString(R.string.stop_program));
    }

    private void routineNormalUI() {
        startProgramBtn.setText(StringResource.get().getString(R.string.start_program));
    }

    @Override
    public void setProgressBarMaxValue(int max) {

    }

    @Override
    public void showBrushTime(int seconds) {

    }

    @Override
    public void showDialog(String content, OnDialogClickListener onDialogClickListener) {
        // The shared alert is shown with its cancel button visible, and clicks are passed straight
        // to the caller's listener.
        AlertDialogFragment.get().setContent(content).hideCancelBtn(false).setSizeMode(1)
                .setOnDialogClickListener(onDialogClickListener).showDialog(getChildFragmentManager());
    }

}
