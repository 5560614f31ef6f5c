/*
 * Presenter for the login screen and for one fixed diagnostic read. login serializes the
 * credentials to JSON, sends them through the sale diag API asynchronously, and turns the reply
 * into either loginSuccess with an Account or loginFail on the view given to setV. readVin runs a
 * single diagnostic request on an AsyncTask worker and reports the returned message, or a failure,
 * to the supplied listener. setV must come before login, because some failure branches call the
 * view without a null check.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velrezo.baselib.utils.GsonTools;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.p.ILoginActivityP;
import com.bralalor.diag.v.ILoginActivity;
import com.bralalor.diag.v.IV;
import com.bralalor.diag.v.vlistener.OnDataReadListener;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.LoginBean;
import com.hh.diagapi.bean.LoginInfo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivityP implements ILoginActivityP {
    private ILoginActivity iLoginActivity;
    private Context mContext;

    @Override
    public void init() {

    }

    @Override
    public void login(String username, String pwd) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUser_name(username);
        loginInfo.setUser_password(pwd);
        // The request body is the LoginInfo bean serialized to a JSON string; enqueue returns at
        // once, and the result arrives in one of the two callbacks below.
        Call<Object> login = ApiService.getSaleDiagApi().login(GsonTools.beanToJson(loginInfo));
        login.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    if (response==null) {
                        iLoginActivity.loginFail("");
                        return;
                    }
                    if (response.body()==null) {
                        iLoginActivity.loginFail("");
                        return;
                    }
                    // The body is typed only as Object, so it is written back to JSON text and
                    // then read with org.json.
                    String body = GsonTools.beanToJson(response.body());
                    JSONObject jsonObject = new JSONObject(body);
                    // Any msg key counts as a rejection, and its text is passed to the view as the
                    // failure reason even if a result is also present.
                    if (jsonObject.has("msg")) {
                        iLoginActivity.loginFail(jsonObject.getString("msg"));
                    } else {
                        // A reply without a result object makes getJSONObject throw, and the catch
                        // below turns that into loginFail with an empty message.
                        String result = jsonObject.getJSONObject("result").toString();
                        LoginBean.ResultDTO loginBean = GsonTools.getBean(result, LoginBean.ResultDTO.class);
                        if (loginBean == null) {
                            iLoginActivity.loginFail("");
                        } else {
                            // Success requires a non-empty get非验证周期 value; a bean that parsed but
                            // lacks it is still treated as a failed login.
                            if (TextUtils.isEmpty(loginBean.get非验证周期())) {
                                if (iLoginActivity != null) {
                                    iLoginActivity.loginFail("");
                                }
                            } else {
                                if (iLoginActivity != null) {
                                    Account account = new Account();
                                    account.setUserName(username);
                                    account.setPassword(pwd);
                                    account.setIsUSorNULL(loginBean.USorNULL);

                                    // An empty or null RDP is stored as the string false, so the
                                    // account always carries an RDP value.
                                    if(!TextUtils.isEmpty(loginBean.RDP)){ account.setRdp(loginBean.RDP);}
                                    else{account.setRdp("false");}

                                    iLoginActivity.loginSuccess(account);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the handler ends in loginFail with an empty message,
                    // including one thrown from inside loginSuccess.
                    if (iLoginActivity != null) {
                        iLoginActivity.loginFail("");
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network and conversion failures report an empty message, the same as the other
                // failure paths.
                if (iLoginActivity != null) {
                    iLoginActivity.loginFail("");
                }
            }
        });
    }

    @Override
    public void readVin(OnDataReadListener onDataReadListener) {
        new AsyncTask<Void, Void, DiagHexaResult>() {
            @Override
            protected DiagHexaResult doInBackground(Void... voids) {
                // Runs on the AsyncTask worker thread; the arguments are fixed, and the call
                // blocks until the diagnostic layer answers.
                return DiagFactory.get().diagHexa("FA80", "VCU_CAN", "VCU_CAN", "22F190", false);
            }

            @Override
            protected void onPostExecute(DiagHexaResult diagHexaResult) {
                super.onPostExecute(diagHexaResult);
                // A reply counts as read only when it has at least one raw byte; the listener then
                // gets the message text, not the raw bytes.
                if (diagHexaResult != null && diagHexaResult.getRawBytes() != null && diagHexaResult.getRawBytes().length > 0) {
                    if (onDataReadListener != null) {
                        onDataReadListener.readSuccess(diagHexaResult.getMessage());
                    }
                } else {
                    if (onDataReadListener != null) {
                        onDataReadListener.readFail("");
                    }
                }
            }
        }.execute();
    }

    @Override
    public void setV(IV v) {
        // The cast throws ClassCastException if the view does not implement ILoginActivity.
        iLoginActivity = (ILoginActivity) v;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
