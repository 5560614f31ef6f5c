/*
 * Integer connection states: the negative values mean not connected or disconnected.
 */
package com.velrezo.sdvci.constant;

public class ConnectState {
    public static final int UN_CONNECTED = -1;  //未连接
    public static final int DIS_CONNECTED = -2;  //断开连接
    public static final int CONNECTTING  = 1;  //连接中
    public static final int CONNECTED = 2; //已连接
}
