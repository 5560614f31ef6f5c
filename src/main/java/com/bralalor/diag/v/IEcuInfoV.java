/*
 * View contract that receives a list of EcuInfoParameter through refreshData, alongside IV's setP.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bo.EcuInfoParameter;

import java.util.List;

public interface IEcuInfoV extends IV {

    /**
     * refreshData
     *
     * @param ecuInfoParameters
     */
    void refreshData(List<EcuInfoParameter> ecuInfoParameters);
}
