/*
 * Serializable holder of one local registration. The credentials and registTime can be read back;
 * mobile and mail can only be set.
 */
package com.bralalor.diag.bean;

import java.io.Serializable;

/**
 * A user registered on this device, kept in the list stored under "REGISTERS" through
 * PreferenceUtils.setObject, hence Serializable. registTime ("yyyy-MM-dd HH:mm:ss") starts the
 * five days in which LoginActivity lets this user in with these credentials.
 */
public class RegistUser implements Serializable {
    /**
     * No serialVersionUID is declared, so Java computes one from the shape of the class; adding,
     * removing or retyping a field changes it, and lists already stored can then no longer be read
     * back.
     */
    private String user_name;

    private String user_password;

    private String mobile;

    private String mail;

    private String registTime;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_password() {
        return user_password;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }
}
