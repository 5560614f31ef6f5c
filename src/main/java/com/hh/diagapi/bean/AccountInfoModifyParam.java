/*
 * Request holder with one public field per form entry. The setters only store values; nothing here
 * trims or validates them.
 */
package com.hh.diagapi.bean;

/**
 * Body of SaleDiagApi.modifyAccountInfo. Fields left null are not sent, so the server keeps their
 * stored values.
 */
public class AccountInfoModifyParam {
    /**
     * Identifies the record to update. Take it from the sid of the AccountInfo that getAccountInfo
     * returned.
     */
    public String sid;
    public String user_name;
    /**
     * Holds a single country value, while the account reply splits the country into country_cn and
     * country_en.
     */
    public String country;
    public String city;
    public String importers;
    public String dealers;
    public String dealers_code;
    public String mobile;
    public String mail;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setImporters(String importers) {
        this.importers = importers;
    }

    public void setDealers(String dealers) {
        this.dealers = dealers;
    }

    public void setDealers_code(String dealers_code) {
        this.dealers_code = dealers_code;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
