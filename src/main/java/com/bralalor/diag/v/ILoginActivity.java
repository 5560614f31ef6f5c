package com.bralalor.diag.v;

import com.bralalor.diag.bo.Account;

/**
 * Success delivers an Account, while failure delivers only a string.
 */
public interface ILoginActivity extends IV {

    /**
     * loginSuccess
     *
     * @param acc
     */
    void loginSuccess(Account acc);

    /**
     * loginFail
     *
     * @param string
     */
    void loginFail(String string);
}
