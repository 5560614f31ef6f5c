/*
 * Sub-page controller for the input/output parameter list of an ECU control screen. It is backed
 * by the IoParamsControlP presenter from PFactory. It is not a fragment: it finds its widgets
 * inside the parent view it is given, and it starts hidden until setVisibility shows its group.
 * updateView asks the presenter to load data, and refreshData fills or hides the list. The execute
 * button and back() report to an IoControlMultiplePageListener, which decides any page switch.
 * Dialogs and toasts are posted to the activity's UI thread so callers on any thread can use them.
 */
package com.bralalor.diag.v.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bralalor.diag.R;
import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.p.IIoParamsControlP;
import com.bralalor.diag.p.IP;
import com.bralalor.diag.p.impl.IoParamsControlP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.v.IIoParamsControlSubV;
import com.bralalor.diag.v.adapter.IoParamsControlAdapter;
import com.bralalor.diag.v.common.DiagToast;
import com.bralalor.diag.v.vlistener.IoControlMultiplePageListener;

import java.util.List;

public class IoParamsControlSubV implements IIoParamsControlSubV, View.OnClickListener {

    private IIoParamsControlP iIoParamsControlP;
    private IoControlMultiplePageListener ioControlMultiplePageListener;

    private Activity activity;
    private Context context;

    private RecyclerView ioParamsControlRecyclerview;
    private IoParamsControlAdapter ioParamsControlAdapter;
    private Group ioParamsControlPageGroup;
    private Button executeBtn;

    public IoParamsControlSubV(Activity activity, Context context, View parent) {
        this.activity = activity;
        this.context = context;
        iIoParamsControlP = (IIoParamsControlP) PFactory.getInstance().getPresenter(IoParamsControlP.class.getName(), true);
        // The presenter is bound to this view in the constructor, so the object must exist before
        // updateView asks for data.
        iIoParamsControlP.setV(this);

        executeBtn = parent.findViewById(R.id.executeBtn);
        executeBtn.setOnClickListener(this);
        ioParamsControlPageGroup = parent.findViewById(R.id.ioParamsControlPageGroup);//输入/输出 参数控制的子页面
        // The whole sub-page starts hidden; only setVisibility brings it back.
        ioParamsControlPageGroup.setVisibility(View.GONE);

        ioParamsControlRecyclerview = parent.findViewById(R.id.ioParamsControlRecyclerview);
        LinearLayoutManager dataTroubleLinearLayoutManager = new LinearLayoutManager(context);
        dataTroubleLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ioParamsControlRecyclerview.setLayoutManager(dataTroubleLinearLayoutManager);
        ioParamsControlAdapter = new IoParamsControlAdapter(context);
        ioParamsControlRecyclerview.setAdapter(ioParamsControlAdapter);
    }

    @Override
    public void setVisibility(int visibility) {
        ioParamsControlPageGroup.setVisibility(visibility);
    }

    @Override
    public void updateView() {
        iIoParamsControlP.loadData();
    }

    @Override
    public void refreshData(List<EcuIoParam> ecuIoParams) {
        // A null or empty list hides the RecyclerView instead of showing an empty list; the next
        // non-empty list makes it visible again.
        if (ecuIoParams == null || ecuIoParams.size() == 0) {
            ioParamsControlRecyclerview.setVisibility(View.GONE);
            return;
        }
        ioParamsControlRecyclerview.setVisibility(View.VISIBLE);
        // Reuses the adapter when the RecyclerView still shows it; otherwise builds and attaches a
        // new one holding the list.
        if (isNeedNewAdapter()) {
            ioParamsControlAdapter = new IoParamsControlAdapter(context);
            ioParamsControlAdapter.setIoParamList(ecuIoParams);
            ioParamsControlRecyclerview.setAdapter(ioParamsControlAdapter);
        } else {
            ioParamsControlAdapter.setIoParamList(ecuIoParams);
            ioParamsControlAdapter.notifyDataSetChanged();
        }
    }

    private boolean isNeedNewAdapter() {
        if (ioParamsControlAdapter == null || ioParamsControlRecyclerview.getAdapter() == null ||
                ioParamsControlRecyclerview.getAdapter() != ioParamsControlAdapter) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.executeBtn:
                if (ioControlMultiplePageListener != null) {
                    // The click is reported with the value 1; what that means is left to the
                    // listener, and without a listener the click is ignored.
                    ioControlMultiplePageListener.onBtnClick(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setP(IP iPresenter) {

    }

    @Override
    public void setIoControlMultiplePageListener(IoControlMultiplePageListener ioControlMultiplePageListener) {
        this.ioControlMultiplePageListener = ioControlMultiplePageListener;
    }

    @Override
    public void showDialog(final String note) {
        // Without an activity the message is dropped; the dialog uses the stored context, which
        // must be able to host a dialog window.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.note))
                        .setContentText(note)
                        .setConfirmText(context.getString(R.string.confirm)).show();
            }
        });
    }

    @Override
    public void toastSuccess(final String note) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast uses the presenter's context, not the context passed to the
                // constructor.
                DiagToast.showSuccess(iIoParamsControlP.getContext(), note);
            }
        });
    }

    @Override
    public void back() {
        // Going back is left entirely to the listener through switchPage(1); nothing happens if
        // none has been set.
        if (ioControlMultiplePageListener != null) {
            ioControlMultiplePageListener.switchPage(1);
        }
    }
}
