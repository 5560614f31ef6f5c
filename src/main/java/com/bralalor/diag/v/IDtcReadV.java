/*
 * View contract that receives a list of DtcInfo via refreshData, beside setP.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bean.DtcInfo;

import java.util.List;

public interface IDtcReadV extends IV {

    /**
     * refreshData
     * @param dtcInfos
     */
    void refreshData(List<DtcInfo> dtcInfos);

}
