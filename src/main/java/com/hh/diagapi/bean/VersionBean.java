/*
 * Pairs an account with a software version string, each held as a public field.
 */
package com.hh.diagapi.bean;

public class VersionBean {
    /**
     * vrsion : 软件版本
     */

    public String account;
    /**
     * This is serialized under the key vrsion, spelled exactly as the field is.
     */
    public String vrsion;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getVrsion() {
        return vrsion;
    }

    public void setVrsion(String vrsion) {
        this.vrsion = vrsion;
    }
}
