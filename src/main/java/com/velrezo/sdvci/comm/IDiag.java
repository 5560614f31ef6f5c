package com.velrezo.sdvci.comm;

import android.app.Application;
import android.content.Context;

import com.velrezo.sdvci.bean.DiagHexaResult;

/**
 * Front end for one VCI adapter type, chosen through DiagFactory by diagType.
 */
public interface IDiag {
    void init(Application application);

    /**
     * 测试手机连接设备时使用
     *
     * @param diagType 1连接三代VCI，2连接ICAN，其他值用于测试
     */
    void setTestScript(Context context, int diagType);

    /**
     * 连接 VCI 设备
     */
    void connect();

    /**
     * 断开连接 VCI 设备
     */
    void disConnect();

    void addConnectListener(ConnectListener listener);

    void removeConnectListener(ConnectListener listener);

    /**
     * 发送诊断帧
     *
     * @param serviceID       请求服务ID
     * @param ecuPhyAddr      ECU的物理地址
     * @param ecuFuncAddr     ECU的功能地址
     * @param customData      自定义数据
     * @param isPhyAddrActive 是否是用物理地址请求
     * @param timeOut         当适配器未接收到回复帧时的超时时间（单位：ms）
     */
    DiagHexaResult diagHexa(String serviceID, String ecuPhyAddr, String ecuFuncAddr, String customData, boolean isPhyAddrActive, int timeOut);

    /**
     * Same as the overload above, without a caller-given timeOut.
     */
    DiagHexaResult diagHexa(String serviceID, String ecuPhyAddr, String ecuFuncAddr, String customData, boolean isPhyAddrActive);

    /**
     * Sends the frame and returns no result.
     */
    void diagHexaNoResp(String serviceID, String ecuPhyAddr, String ecuFuncAddr, String customData, boolean isPhyAddrActive);

    /**
     * Takes customData as raw bytes instead of a hex string.
     */
    DiagHexaResult diagBytes(String serviceID, String ecuPhyAddr, String ecuFuncAddr, byte[] customData, boolean isPhyAddrActive);

    void diagBytesNoResp(String serviceID, String ecuPhyAddr, String ecuFuncAddr, byte[] customData, boolean isPhyAddrActive);

    String getFirmwareVersion();

    int getDiagType();
}
