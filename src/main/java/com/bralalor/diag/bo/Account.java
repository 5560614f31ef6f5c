/*
 * Serializable record of the logged-in user: name, password, a region flag and an rdp flag, all
 * kept as text; rdp can only be set, the rest can also be read.
 */
package com.bralalor.diag.bo;

import java.io.Serializable;

/**
 * The logged-in account. LoginActivityP builds it from the login reply; it is kept in the
 * preferences under "account" through PreferenceUtils.setObject, hence Serializable.
 */
public class Account implements Serializable {
    private String userName;

    private String password;

    /**
     * USorNULL of the login reply: "true" for a US account, which gets the US manual.
     */
    private String isUSorNULL;

    /**
     * RDP of the login reply, "false" when the reply has none.
     */
    private String rdp;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Holds text, not a boolean, so a check must compare it against "true"; it is null until
     * setIsUSorNULL has been called.
     */
    public String getIsUSorNULL() {
        return isUSorNULL;
    }

    public void setIsUSorNULL(String isUSorNULL) {
        this.isUSorNULL = isUSorNULL;
    }

    public void setRdp(String rdp) {
        this.rdp = rdp;
    }
}
