/*
 * Request holder for a new account, filled through setters. Only user_name, user_password, mobile
 * and mail have getters; country, importers and dealers can only be set or read through their
 * public fields.
 */
package com.hh.diagapi.bean;

/**
 * Body of SaleDiagApi.regist, the new account. mobile holds the VCI serial number entered on the
 * register screen.
 */
public class ResistInfo {
    /**
     * Sent as given; no length or format check happens in this class.
     */
    public String user_name;
    public String user_password;
    public String mobile;
    public String mail;
    public String country;
    public String importers;
    public String dealers;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setImporters(String importers) {
        this.importers = importers;
    }

    public void setDealers(String dealers) {
        this.dealers = dealers;
    }
}
