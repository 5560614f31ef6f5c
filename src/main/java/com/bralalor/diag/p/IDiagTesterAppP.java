package com.bralalor.diag.p;

import com.bralalor.diag.bean.CheckLatestVersionListener;
import com.bralalor.diag.bo.Account;
import com.bralalor.diag.bo.Vehicle;

/**
 * The vehicle, protocol and reset methods share their names with those of the model
 * DiagTesterAppM.
 */
public interface IDiagTesterAppP extends IP {

    Vehicle getCurrentVehicle();

    void setCurrentVehicle(Vehicle vehicle);

    /**
     * 设置当前协议
     *
     * @param currentProtocol
     */
    void setCurrentProtocol(int currentProtocol);

    /**
     * 获取当前协议
     */
    int getCurrentProtocol();

    void reset();

    /**
     * 获取当前的控制器名
     */
    String getCurrentEcuName();

    /**
     * checkLatestVersion returns nothing; its result arrives only through the listener passed in.
     */
    String getOperateFamilyName();

    /**
     * 获取控制器的显示名称
     * @param ecuAbbr 控制器缩写
     * @return
     */
    String getEcuFullName(String ecuAbbr);

    /**
     * 获取本地化文本
     * @param enText
     * @return
     */
    String getLocalValue(String enText);

    /**
     * 保持连接
     */
    void startTesterPresent();

    /**
     * 取消保持连接
     */
    void stopTesterPresent();

    /**
     * 检查最新版本
     * @param listener
     */
    void checkLatestVersion(CheckLatestVersionListener listener);

    /**
     * 获取当前登录的用户信息
     */
    Account getAccount();

    /**
     * 更新登录账户信息
     *
     * @param account
     */
    void setAccount(Account account);
}
