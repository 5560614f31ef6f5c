/*
 * Query holder for the credentials. The password is stored exactly as passed to the setter, with
 * no check or encoding here.
 */
package com.hh.diagapi.bean;

/**
 * Sent as the json query of SaleDiagApi.login. The reply is read as LoginBean.ResultDTO.
 */
public class LoginInfo {
    public String user_name;
    public String user_password;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }
}
