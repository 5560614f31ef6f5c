/*
 * Fragment that reads and lists freeze-frame snapshot data for one trouble code, acting as the
 * view for the FreezeFrameDialogP presenter obtained from PFactory. Callers build it with
 * create(), pass the trouble code through setParam, then call show(); show() opens a progress
 * dialog and asks the presenter to read. showFreezeFramePage and showPromptMessage are the entry
 * points for results, and each switches to the UI thread. Once attached, onCreateView loads the
 * presenter's snapshot list into the RecyclerView. The OK button notifies the listener and then
 * removes the fragment.
 */
package com.bralalor.diag.v.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.bean.DtcInfo;
import com.bralalor.diag.bo.SnapshotParam;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IFreezeFrameDialogP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.FreezeFrameDialogP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IFreezeFrameDialog;
import com.bralalor.diag.v.IFreezeFrameDialogV;
import com.bralalor.diag.v.adapter.FreezeFrameAdapter;
import com.bralalor.diag.v.common.DialogV;

import java.util.List;

/**
 * 冻结帧对话框
 */
public class FreezeFrameDialogV extends Fragment implements IFreezeFrameDialog, IFreezeFrameDialogV, View.OnClickListener {

    /**
     * Fired when OK is pressed, just before the fragment removes itself.
     */
    public interface OnDialogClickListener {
        void confirm();
    }

    private Logger logger = LogManager.getLogger(FreezeFrameDialogV.class);

    private IDiagTesterAppP iDiagTesterAppP;
    private IFreezeFrameDialogP iFreezeFrameDialogP;

    private View contentView;
    private Button okBtn;
    private RecyclerView freezeFrameRecyclerview;
    private FreezeFrameAdapter freezeFrameAdapter;
    private OnDialogClickListener onDialogClickListener;

    private FragmentActivity fragmentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both presenters are fetched again each time the view is created, and this instance
        // registers itself again so presenter results reach it.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
        iFreezeFrameDialogP = (IFreezeFrameDialogP) PFactory.getInstance().getPresenter(FreezeFrameDialogP.class.getName(), true);
        iFreezeFrameDialogP.setV(this);
        // The inflated layout and adapter are kept on the fragment object, so they are built once
        // even when the view is created again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.freeze_frame_fragment, container, false);
            okBtn = contentView.findViewById(R.id.okBtn);
            freezeFrameRecyclerview = contentView.findViewById(R.id.freezeFrameRecyclerview);
            okBtn.setOnClickListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            freezeFrameRecyclerview.setLayoutManager(linearLayoutManager);
            freezeFrameAdapter = new FreezeFrameAdapter(getContext());
            freezeFrameRecyclerview.setAdapter(freezeFrameAdapter);
        }
        // Shows whatever snapshot list the presenter already holds; a null list leaves the current
        // rows unchanged.
        refreshListView(iFreezeFrameDialogP.getSnapshotParam());
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (logger.isInfoEnabled()) {
            logger.info(getString(R.string.label_page) + getString(R.string.label_ff_read));
        }
    }

    /**
     * A new adapter is needed when none exists yet or when the RecyclerView is showing no adapter
     * or a different one.
     */
    private boolean isNeedNewListAdapter() {
        if (freezeFrameAdapter == null || freezeFrameRecyclerview.getAdapter() == null ||
                freezeFrameRecyclerview.getAdapter() != freezeFrameAdapter) {
            return true;
        }
        return false;
    }

    /**
     * 冻结帧页面
     */
    @Override
    public void showFreezeFramePage() {
        // getActivity() is null before the fragment is attached, so the activity cached by show()
        // is tried first; if both are null the call is dropped.
        if (fragmentActivity == null) {
            fragmentActivity = getActivity();
        }
        if (fragmentActivity == null) {
            return;
        }
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the progress dialog opened in show() before the fragment is placed into
                // dialogContainer.
                DialogV.get().cancelProgressDialog();
                replaceFragment(fragmentActivity);
            }
        });
    }

    /**
     * 提示消息
     */
    @Override
    public void showPromptMessage(final String msg) {

        if (logger.isTraceEnabled()) {
            logger.trace("showPromptMsg: " + msg);
        }

        if (fragmentActivity == null) {
            fragmentActivity = getActivity();
        }

        if (fragmentActivity == null) {
            return;
        }
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogV.get().cancelProgressDialog();
                DialogV.get().showDialog(msg);
            }
        });
    }

    @Override
    public void setP(IP iPresenter) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okBtn:
                if (onDialogClickListener != null) {
                    onDialogClickListener.confirm();
                }
                // The listener runs before removal, while the fragment is still attached.
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * 冻结帧数据
     *
     * @param freezeFrameList
     */
    @Override
    public void refreshListView(final List<SnapshotParam> freezeFrameList) {
        if (freezeFrameList == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Changing adapter data while the RecyclerView is computing layout raises an
                // exception, so in that case the refresh is posted to run after the layout pass.
                if (freezeFrameRecyclerview.isComputingLayout()) {
                    freezeFrameRecyclerview.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshFreezeFrame(freezeFrameList);
                        }
                    });
                } else {
                    refreshFreezeFrame(freezeFrameList);
                }
            }
        });
    }

    private void refreshFreezeFrame(List<SnapshotParam> freezeFrameList) {
        if (isNeedNewListAdapter()) {
            freezeFrameAdapter = new FreezeFrameAdapter(iFreezeFrameDialogP.getContext());
            freezeFrameAdapter.setFreezeFrameList(freezeFrameList);
            freezeFrameRecyclerview.setAdapter(freezeFrameAdapter);
        } else {
            freezeFrameAdapter.setFreezeFrameList(freezeFrameList);
            freezeFrameAdapter.notifyDataSetChanged();
        }
    }

    private void replaceFragment(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return;
        }
        FragmentTransaction trans = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // Tagged with the class's simple name, and the fragment is placed into the activity's
        // dialogContainer view.
        trans.replace(R.id.dialogContainer, this, this.getClass().getSimpleName());
        trans.commit();
    }

    public static IFreezeFrameDialog create() {
        return new FreezeFrameDialogV();
    }

    @Override
    public void show(FragmentActivity fragmentActivity) {
        // setParam must run before show(); it sets the trouble code, and iFreezeFrameDialogP stays
        // null until setParam or onCreateView assigns it. With a null activity, the error text
        // comes from the presenter's context.
        if (fragmentActivity == null || iFreezeFrameDialogP.getDtc() == null) {
            DialogV.get().showDialog((fragmentActivity != null ? fragmentActivity : iFreezeFrameDialogP.getContext())
                    .getString(R.string.dtc_forfreezeframe_isnull));
            return;
        }
        this.fragmentActivity = fragmentActivity;

        DialogV.get().showProgressDialog(fragmentActivity.getString(R.string.readding_freezeframe));

        // Registers this instance as the view before the read starts, so the result comes back
        // here.
        iFreezeFrameDialogP.setV(this);
        iFreezeFrameDialogP.readFreezeFrame();
    }

    @Override
    public IFreezeFrameDialog setParam(DtcInfo dtcInfo) {
        // A new instance has not run onCreateView yet, so the presenter is fetched here as well;
        // returning this allows chained calls before show().
        iFreezeFrameDialogP = (IFreezeFrameDialogP) PFactory.getInstance().getPresenter(FreezeFrameDialogP.class.getName(), true);
        iFreezeFrameDialogP.setDtc(dtcInfo);
        return this;
    }

    @Override
    public IFreezeFrameDialog setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }

    /**
     * Does nothing while detached, because there is no fragment manager to remove the fragment
     * through.
     */
    public void cancel() {
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.remove(this);
        trans.commit();
    }
}
