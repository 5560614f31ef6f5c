/*
 * Pick and unpick callbacks for EcuIoParam values, mirroring OnDsParamsPickListener.
 */
package com.bralalor.diag.v.vlistener;

import com.bralalor.diag.bo.EcuIoParam;

public interface OnIoParamsPickListener {
    void onIoParamsPick(EcuIoParam ecuIoParam);
    void onIoParamsUnPick(EcuIoParam ecuIoParam);
}
