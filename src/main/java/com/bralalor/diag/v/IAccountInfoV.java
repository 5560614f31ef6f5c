/*
 * View contract adding one callback that receives an AccountInfoResp.AccountInfo, beside IV's
 * setP.
 */
package com.bralalor.diag.v;

import com.hh.diagapi.bean.AccountInfoResp;

public interface IAccountInfoV extends IV {

    /**
     * showAccountInfo
     *
     * @param accountInfo
     */
    void showAccountInfo(AccountInfoResp.AccountInfo accountInfo);

}
