/*
 * Text reply holder. result is a String, so test it with "1".equals rather than by parsing a
 * number.
 */
package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.changePwd. result "1" means changed; otherwise msg may hold the server's
 * reason.
 */
public class ChangePwdResp {
    public String result;
    public String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
