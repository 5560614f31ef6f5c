/*
 * Request holder filled through setters. Nothing here compares the old and new passwords or
 * rejects empty values.
 */
package com.hh.diagapi.bean;

/**
 * Body of SaleDiagApi.changePwd: the server changes the password only if the old one matches.
 */
public class ChangePwdParam {
    public String user_name;
    /**
     * Stored exactly as it is passed in; this class does no hashing or encoding.
     */
    public String old_user_password;
    public String new_user_password;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setOld_user_password(String old_user_password) {
        this.old_user_password = old_user_password;
    }

    public void setNew_user_password(String new_user_password) {
        this.new_user_password = new_user_password;
    }
}
