/*
 * Collects a feedback message in a dialog the user cannot dismiss by tapping outside it, and posts
 * it with the logged-in user's name through the sale diagnostics API. Callers set a title key and
 * an OnDialogClickListener before showDialog; onCreateView translates the title through the
 * presenter. Confirm with non-empty text sends the request and dismisses the dialog straight away.
 * The listener's confirm therefore arrives later from the network callback, with "OK" or "NOK".
 * Cancel only notifies the listener and dismisses.
 */
package com.bralalor.diag.v.dialog.impl;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velrezo.baselib.utils.GsonTools;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.impl.DiagTesterAppP;
import com.bralalor.diag.p.impl.PFactory;
import com.bralalor.diag.utils.DensityUtil;
import com.bralalor.diag.v.common.DiagToast;
import com.bralalor.diag.v.dialog.ITextInputDialogFragment;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.CustServiceBean;
import com.hh.diagapi.bean.CustServiceInfo;
import com.hh.diagapi.bean.FeedbackInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Des:反馈输入内容弹窗
 */
public class FeedbackDialogFragment extends DialogFragment implements ITextInputDialogFragment, View.OnClickListener{
    private String title;
    private OnDialogClickListener onDialogClickListener;

    //接口实现
    private IDiagTesterAppP iDiagTesterAppP;

    private Button cancelBtn;
    private Button confirmBtn;
    private TextView titleText;
    private EditText inputEditText;

    static public ITextInputDialogFragment get(){
        return new FeedbackDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //去除dialogFragment默认自带的标题
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_dialog_fragment,container,false);

        // The presenter is fetched here to translate the title; the confirm path fetches it again
        // through getDiagTesterAppP.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(),true);

        //初始化控件
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        titleText = (TextView) view.findViewById(R.id.titleText);
        inputEditText = (EditText) view.findViewById(R.id.inputEditText);

        //设置标题
        titleText.setText(TextUtils.isEmpty(title)?"":iDiagTesterAppP.getLocalValue(title));
        //设置点击事件
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        //设置外部否取消
        setCancelable(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v==cancelBtn){
            if (onDialogClickListener != null) {
                onDialogClickListener.cancel();
            }
            dismiss();
        }else if(v==confirmBtn){
            // Empty input shows an error toast and keeps the dialog open; nothing is sent.
            if(TextUtils.isEmpty(inputEditText.getText().toString())){
                DiagToast.showError(getContext(),getString(R.string.plz_input_feedback));
                return;
            }
            //feedback
            String userName = "";
            // Without an account the user name stays empty in both the JSON bean and the
            // FeedbackInfo body.
            Account account = getDiagTesterAppP().getAccount();
            if(account!=null){
                userName = account.getUserName();
            }
            CustServiceBean bean = new CustServiceBean();
            bean.setUsername(userName);
            FeedbackInfo feedbackInfo = new FeedbackInfo();
            feedbackInfo.setUserName(userName);
            feedbackInfo.setMsg(inputEditText.getText().toString());
            // The bean is serialized to JSON for the first argument and the FeedbackInfo goes as
            // the second; enqueue returns at once and the result comes back on the callback.
            ApiService.getSaleDiagApi().feedBack(GsonTools.beanToJson(bean),feedbackInfo).
                    enqueue(new Callback<CustServiceInfo>() {
                        @Override
                        public void onResponse(Call<CustServiceInfo> call, Response<CustServiceInfo> response) {
                            // "OK" is reported only when the body's result is "1" and its msg is
                            // exactly "ok"; a missing body or any other value gives "NOK".
                            if(response!=null&&response.body()!=null&&"1".equals(response.body().getResult())&&"ok".equals(response.body().getMsg())) {
                                if (onDialogClickListener != null) {
                                    onDialogClickListener.confirm("OK");
                                }
                            }else{
                                if (onDialogClickListener != null) {
                                    onDialogClickListener.confirm("NOK");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CustServiceInfo> call, Throwable t) {
                            if (onDialogClickListener != null) {
                                // A transport failure is reported the same way as a rejected
                                // request, as "NOK".
                                onDialogClickListener.confirm("NOK");
                            }
                        }
                    });
            // Dismissed before the response arrives; the callbacks still read the listener field
            // afterwards.
            dismiss();
        }
    }

    private IDiagTesterAppP getDiagTesterAppP(){
        return (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(),true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        //设置弹窗宽高
        Dialog dialog = getDialog();
        // Width and height come from integer resources in dp and are converted to pixels.
        int dialogWidth = DensityUtil.dip2px(getContext(),getResources().getInteger(R.integer.dialog_width));
        int dialogHeight = DensityUtil.dip2px(getContext(),getResources().getInteger(R.integer.dialog_height));
        dialog.getWindow().setLayout(dialogWidth,dialogHeight);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showDialog(FragmentManager fragmentmanager) {
        super.show(fragmentmanager, this.getClass().getName());
    }

    @Override
    public ITextInputDialogFragment title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public ITextInputDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
        return this;
    }
}
