/*
 * Request holder with one field: the name of the account whose details are requested.
 */
package com.hh.diagapi.bean;

/**
 * Body of SaleDiagApi.getAccountInfo.
 */
public class AccountInfoParam {
    public String user_name;

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
