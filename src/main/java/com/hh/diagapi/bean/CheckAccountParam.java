/*
 * Only user_name has a getter; mail is set through its setter and otherwise reached through the
 * public field.
 */
package com.hh.diagapi.bean;

/**
 * Body of SaleDiagApi.checkAccount: the account and its mail, checked before a password reset.
 */
public class CheckAccountParam {
    public String user_name;
    public String mail;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
