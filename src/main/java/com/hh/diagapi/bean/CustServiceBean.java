/*
 * Query holder with one field. Here username is spelled without the underscore that the account
 * beans use.
 */
package com.hh.diagapi.bean;

/**
 * Sent as the json query of SaleDiagApi.feedBack, naming the user who gives the feedback.
 */
public class CustServiceBean {
    public String username;

    public void setUsername(String username) {
        this.username = username;
    }
}
