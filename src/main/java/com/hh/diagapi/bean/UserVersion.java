/*
 * Query holder of three strings. versionnumber and type are free text, with no format enforced by
 * this class.
 */
package com.hh.diagapi.bean;

/**
 * Sent as the json query of SaleDiagApi.uploadUserVersion: who runs which app version, and the
 * client type.
 */
public class UserVersion {
    public String username;
    public String versionnumber;
    public String type;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVersionnumber(String versionnumber) {
        this.versionnumber = versionnumber;
    }

    public void setType(String type) {
        this.type = type;
    }
}
