/*
 * Text reply holder; result and msg stay null when the reply leaves them out.
 */
package com.hh.diagapi.bean;

/**
 * Reply of SaleDiagApi.modifyPwd. result "1" means reset; otherwise msg may hold the server's
 * reason.
 */
public class ModifyPwdResp {
    public String result;
    public String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
