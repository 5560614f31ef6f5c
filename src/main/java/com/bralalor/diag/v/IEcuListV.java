/*
 * View contract receiving three kinds of data: a list of EcuInfoParameter through refreshVin, a
 * list of Ecu through refreshData, and a Vehicle through updateTitleDesc.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.EcuInfoParameter;
import com.bralalor.diag.bo.Vehicle;

import java.util.List;

public interface IEcuListV extends IV {

    /**
     * refreshVin
     * @param ecuInfoParameters
     */
    void refreshVin(List<EcuInfoParameter> ecuInfoParameters);

    /**
     * refreshData
     * @param ecus
     */
    void refreshData(List<Ecu> ecus);

    /**
     * updateTitleDesc
     * @param vehicle
     */
    void updateTitleDesc(Vehicle vehicle);

}
