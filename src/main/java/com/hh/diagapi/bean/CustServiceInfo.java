/*
 * Both checks must hold, so a result of "1" with any msg other than "ok" is not taken as accepted.
 */
package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.feedBack. The feedback is taken when result is "1" and msg is "ok".
 */
public class CustServiceInfo {
    public String result;
    public String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
