/*
 * Declares logging in with account and password, and reading a VIN reported to an
 * OnDataReadListener.
 */
package com.bralalor.diag.p;

import com.bralalor.diag.v.vlistener.OnDataReadListener;

public interface ILoginActivityP extends IP {

    void login(String accountValue, String pwdValue);

    void readVin(OnDataReadListener onDataReadListener);

}
