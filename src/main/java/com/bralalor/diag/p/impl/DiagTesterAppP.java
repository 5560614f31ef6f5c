/*
 * Acts as the application-wide presenter that keeps the Context and the logged-in Account and
 * hands vehicle state and dictionary lookups to a model it gets from MFactory in init(). init()
 * must run after setContext, because it passes getContext() to the factory, and reset, the vehicle
 * calls and getLocalValue all dereference that model. getLocalValue cleans a key and swaps it for
 * its Chinese or English text from the model's dictionary, chosen by the stored language
 * preference. checkLatestVersion sends the account name and app version to a remote API and later
 * reports an APK path and notice to a listener on its own callback.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;
import android.text.TextUtils;

import com.velrezo.baselib.utils.GsonTools;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.bean.CheckLatestVersionListener;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.m.IDiagTesterAppM;
import com.bralalor.diag.m.impl.DiagTesterAppM;
import com.bralalor.diag.m.impl.MFactory;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.utils.AndroidTools;
import com.bralalor.diag.v.IV;
import com.bralalor.diag.xmlbean.VelrezoDiagDic;
import com.hh.diagapi.ApiService;
import com.hh.diagapi.bean.VersionBean;
import com.hh.diagapi.bean.VersionInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * DiagTesterApp 应用程序的主存储
 *
 */
public class DiagTesterAppP implements IDiagTesterAppP {

    //日志管理
    private static Logger logger = LogManager.getLogger(DiagTesterAppP.class);

    //应用
    private Context mContext;

    //DiagTesterAppM 主模型
    private IDiagTesterAppM iDiagTesterAppM;

    /**
     * Set through setAccount and read by checkLatestVersion for the user name; while it is null an
     * empty account name is sent.
     */
    private Account account;

    /**
     * 设置关联的Model
     */
    @Override
    public void init() {
        // Uses getContext(), so setContext must already have been called; the cast assumes the
        // factory returns an IDiagTesterAppM.
        iDiagTesterAppM = (IDiagTesterAppM) MFactory.getInstance().getModel(getContext(), DiagTesterAppM.class.getName(), true);
    }

    /**
     * 设置关联的Vi对象
     */
    @Override
    public void setV(IV iv) {

    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 获取当前Context对象
     *
     * @return
     */
    @Override
    public Context getContext() {
        return this.mContext;
    }

    @Override
    public int getCurrentProtocol() {
        return 0;
    }

    @Override
    public void setCurrentProtocol(int protocolNo) {

    }

    @Override
    public String getOperateFamilyName() {
        return "";
    }

    @Override
    public void reset() {
        iDiagTesterAppM.reset();
    }

    @Override
    public void startTesterPresent() {

    }

    @Override
    public void stopTesterPresent() {

    }

    @Override
    public void setCurrentVehicle(Vehicle vehicle) {
        iDiagTesterAppM.setCurrentVehicle(vehicle);
    }

    @Override
    public Vehicle getCurrentVehicle() {
        return iDiagTesterAppM.getCurrentVehicle();
    }

    @Override
    public String getCurrentEcuName() {
        // Returns "" when there is no vehicle or the vehicle has no current ECU, so both of those
        // cases give an empty name rather than an exception.
        Vehicle currentVehicle = getCurrentVehicle();
        if (currentVehicle == null) {
            return "";
        }

        Ecu currentEcu = currentVehicle.getCurrentEcu();
        if (currentEcu == null) {
            return "";
        }
        return currentEcu.getName();
    }

    @Override
    public String getEcuFullName(String ecuNum) {
        return ecuNum;
    }

    @Override
    public String getLocalValue(String keyVal) {

        // Fetched from the model on every call, so dictionary changes in the model show up at
        // once.
        Map<String, VelrezoDiagDic.SnsDictionInfo> snsDictionInfoMap = iDiagTesterAppM.getSnsDictionInfoMap();

        // A null or empty key, or a null or empty dictionary, returns keyVal untouched, which may
        // be null.
        if (!TextUtils.isEmpty(keyVal) && snsDictionInfoMap != null && snsDictionInfoMap.size() != 0) {
            // Trimming and stripping CR and LF run before the lookup, so " abc\r\n" is looked up
            // as "ABC". A key that is not found comes back in this cleaned form, in its original
            // case.
            keyVal = keyVal.trim();
            //替换回车换行
            keyVal = keyVal.replaceAll("(\\\r\\\n|\\\r|\\\n|\\\n\\\r)", "");
            // Dictionary keys are matched in upper case, so "rpm" finds the entry stored under
            // "RPM".
            if (snsDictionInfoMap.containsKey(keyVal.toUpperCase())) {
                // The language comes from the "LANGUAGE" preference, defaulting to "zh"; any value
                // other than "zh" or "en" leaves the cleaned key as the result.
                String currLanguage = PreferenceUtils.getPrefString(mContext, "LANGUAGE", "zh");

                if ("zh".equals(currLanguage)) {
                    //获取对应的中文解释
                    keyVal = snsDictionInfoMap.get(keyVal.toUpperCase()).chText;
                } else if ("en".equals(currLanguage)) {
                    //获取对应的英文解释
                    keyVal = snsDictionInfoMap.get(keyVal.toUpperCase()).enText;
                }
            }
        }
        return keyVal;
    }

    @Override
    public void checkLatestVersion(final CheckLatestVersionListener checkLatestVersionListener) {

        // This local shadows the field; with no account the request carries an empty name.
        Account account = getAccount();
        String accountName = "";
        if (account != null) {
            accountName = account.getUserName();
        }

        String appVersionName = AndroidTools.getAppVersionName(mContext);

        VersionBean versionBean = new VersionBean();
        versionBean.setAccount(accountName);
        versionBean.setVrsion(appVersionName);

        // The bean is sent as a JSON string; enqueue runs the call asynchronously, so the result
        // reaches the caller only through the listener.
        Call<VersionInfo> call = ApiService.getSaleDiagApi().getVersionList(GsonTools.beanToJson(versionBean));

        call.enqueue(new Callback<VersionInfo>() {
            @Override
            public void onResponse(Call<VersionInfo> call, Response<VersionInfo> response) {
                String latestVersionPath = "";
                String latestVersionNotice = "";
                // An exception thrown while reading the body is caught, and the listener still
                // gets whatever path and notice were set before it.
                try {
                    if (response != null) {
                        VersionInfo versionInfo = response.body();

                        if (versionInfo != null && versionInfo.getVersionList() != null) {
                            //获取最新的APK版本包名称
                            String[] versionArray = versionInfo.getVersionList().split(";");
                            if (versionArray != null && versionArray.length > 0) {
                                String targetVersion = versionArray[versionArray.length - 1].replace("Patch", "PhonePatch");
                                //组织 APK 版本路径
                                latestVersionPath = versionInfo.getPath() + "phone/" + targetVersion + ".apk";
                            }
                        }
                        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getVersionNotice())) {
                            latestVersionNotice = versionInfo.getVersionNotice();
                        }
                    }
                } catch (Exception e) {

                }

                // Called once per response, with "" for any part the body did not supply.
                if (checkLatestVersionListener != null) {
                    checkLatestVersionListener.getLatestVersion(latestVersionPath, latestVersionNotice);
                }
            }

            @Override
            public void onFailure(Call<VersionInfo> call, Throwable t) {
                // A network failure is reported as two empty strings, the same as a response that
                // carries neither a path nor a notice.
                if (checkLatestVersionListener != null) {
                    checkLatestVersionListener.getLatestVersion("", "");
                }
            }
        });
    }

    /**
     * 发送TP
     */
    private void sendTP() {

    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public void setAccount(Account account) {
        this.account = account;
    }
}
