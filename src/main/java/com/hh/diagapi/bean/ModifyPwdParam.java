/*
 * Unlike ChangePwdParam, it carries no old password; the earlier mail check takes its place.
 */
package com.hh.diagapi.bean;

/**
 * Body of SaleDiagApi.modifyPwd: sets a new password for an account whose mail was checked.
 */
public class ModifyPwdParam {
    public String user_name;
    public String user_password;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }
}
