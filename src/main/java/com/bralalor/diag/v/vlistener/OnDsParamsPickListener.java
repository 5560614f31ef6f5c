/*
 * Callbacks fired when an EcuDsParameter is picked or unpicked, each passing that parameter.
 */
package com.bralalor.diag.v.vlistener;

import com.bralalor.diag.bo.EcuDsParameter;

public interface OnDsParamsPickListener {
    void onDsParamsPick(EcuDsParameter ecuDsParameter);
    void onDsParamsUnPick(EcuDsParameter ecuDsParameter);
}
