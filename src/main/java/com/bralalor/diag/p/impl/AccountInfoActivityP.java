/*
 * Loads the signed-in user's account details from the server and sends edits back, both through
 * asynchronous Retrofit calls. The user name comes from an Account object stored in preferences
 * under "account". loadAccountInfo hands the returned record to the attached view and remembers
 * its sid, and modifyAccount later sends that sid with the changes, so an edit made before a
 * successful load carries a null sid. setContext must be called before either request, because
 * every outcome is shown as a toast built from that context.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.text.TextUtils;

import com.velrezo.baselib.utils.PreferenceUtils;
import com.bralalor.diag.R;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.p.IAccountInfoActivityP;
import com.bralalor.diag.v.IAccountInfoV;
import com.bralalor.diag.v.IV;
import com.bralalor.diag.v.common.DiagToast;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.AccountInfoModifyParam;
import com.hh.diagapi.bean.AccountInfoModifyParamResp;
import com.hh.diagapi.bean.AccountInfoParam;
import com.hh.diagapi.bean.AccountInfoResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountInfoActivityP implements IAccountInfoActivityP {
    private IAccountInfoV iAccountInfoV;
    private Context context;
    /**
     * Set only when a load succeeds while a view is attached; modifyAccount sends whatever value
     * it holds at the time.
     */
    private String sid;

    @Override
    public void loadAccountInfo() {
        // Without a stored account there is no user name to query, so the load ends silently here,
        // unlike the modify path, which shows a failure toast.
        Account account = PreferenceUtils.getObject(context, "account", Account.class);

        if (account == null) {
            return;
        }
        AccountInfoParam accountInfoParam = new AccountInfoParam();
        accountInfoParam.setUser_name(account.getUserName());
        Call<AccountInfoResp> call = ApiService.getSaleDiagApi().getAccountInfo(accountInfoParam);

        // enqueue runs the request off the calling thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the toasts and view calls below run there.
        call.enqueue(new Callback<AccountInfoResp>() {
            @Override
            public void onResponse(Call<AccountInfoResp> call, Response<AccountInfoResp> response) {
                // body() is null for a non-2xx HTTP response, so server-side errors end here with
                // the generic failure toast.
                AccountInfoResp resp = response.body();
                if (resp == null) {
                    DiagToast.showError(context, context.getString(R.string.get_account_info_fail));
                    return;
                }

                AccountInfoResp.AccountInfo accountInfo = resp.getData();
                if (accountInfo == null) {
                    DiagToast.showError(context, context.getString(R.string.get_account_info_fail));
                    return;
                }

                // With no view attached the returned data is dropped and sid keeps its previous
                // value.
                if (iAccountInfoV != null) {
                    sid = accountInfo.getSid();
                    iAccountInfoV.showAccountInfo(accountInfo);
                }
            }

            @Override
            public void onFailure(Call<AccountInfoResp> call, Throwable t) {
                // Covers network errors and responses that could not be converted into
                // AccountInfoResp.
                DiagToast.showError(context, context.getString(R.string.get_account_info_fail));
            }
        });
    }

    @Override
    public void modifyAccount(String country, String city, String importers, String dealers, String dealersCode, String mobile, String mail) {
        Account account = PreferenceUtils.getObject(context, "account", Account.class);

        if (account == null) {
            DiagToast.showError(context, context.getString(R.string.modify_account_info_fail));
            return;
        }

        // Each field is set only when its argument is non-empty, so a blank input leaves that
        // field at the param's default; e.g. country "X" and city "" set country but not city.
        AccountInfoModifyParam param = new AccountInfoModifyParam();
        param.setSid(sid);
        param.setUser_name(account.getUserName());
        if (!TextUtils.isEmpty(country)) {
            param.setCountry(country);
        }
        if (!TextUtils.isEmpty(city)) {
            param.setCity(city);
        }
        if (!TextUtils.isEmpty(importers)) {
            param.setImporters(importers);
        }
        if (!TextUtils.isEmpty(dealers)) {
            param.setDealers(dealers);
        }
        if (!TextUtils.isEmpty(dealersCode)) {
            param.setDealers_code(dealersCode);
        }
        if (!TextUtils.isEmpty(mobile)) {
            param.setMobile(mobile);
        }
        if (!TextUtils.isEmpty(mail)) {
            param.setMail(mail);
        }

        Call<AccountInfoModifyParamResp> call = ApiService.getSaleDiagApi().modifyAccountInfo(param);

        call.enqueue(new Callback<AccountInfoModifyParamResp>() {
            @Override
            public void onResponse(Call<AccountInfoModifyParamResp> call, Response<AccountInfoModifyParamResp> response) {
                AccountInfoModifyParamResp resp = response.body();
                if (resp == null) {
                    DiagToast.showError(context, context.getString(R.string.modify_account_info_fail));
                    return;
                }
                String ret = resp.getResult();
                // Only the exact string "1" counts as success; values such as "0", "01" or null
                // fall to the error branch.
                if (!TextUtils.isEmpty(ret) && "1".equals(ret)) {
                    DiagToast.showSuccess(context, context.getString(R.string.modify_account_info_success));
                } else {
                    // The server's own message is preferred, with the generic resource string as
                    // the fallback when it is null or empty.
                    String msg = resp.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        DiagToast.showError(context, msg);
                    } else {
                        DiagToast.showError(context, context.getString(R.string.modify_account_info_fail));
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountInfoModifyParamResp> call, Throwable t) {
                DiagToast.showError(context, context.getString(R.string.modify_account_info_fail));
            }
        });
    }

    @Override
    public void setV(IV v) {
        // Throws ClassCastException if the view passed in is not an IAccountInfoV.
        iAccountInfoV = (IAccountInfoV) v;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void init() {

    }
}
