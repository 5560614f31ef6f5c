/*
 * Reply holder with two strings. result is compared as text, and "1" means success.
 */
package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.modifyAccountInfo. result "1" means saved; otherwise msg may hold the
 * server's reason.
 */
public class AccountInfoModifyParamResp {
    public String result;
    public String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
