/*
 * Declares loading account details and submitting edits, with the old, new and confirmed passwords
 * passed as separate strings.
 */
package com.bralalor.diag.p;

public interface IAccountInfoActivityP extends IP{
    void loadAccountInfo();

    void modifyAccount(String company, String mobile, String email, String oldPwd, String newPwd, String newPwdConfirm, String remark);
}
