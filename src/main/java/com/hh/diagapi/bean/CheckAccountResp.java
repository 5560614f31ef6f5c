/*
 * String reply holder. A reply without a result key leaves result null, which fails the "1" test.
 */
package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.checkAccount. result "1" means the account and mail match; otherwise msg
 * may hold the server's reason.
 */
public class CheckAccountResp {
    public String result;
    public String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
