/*
 * View contract that receives a list of Routine objects via refreshData.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bo.Routine;

import java.util.List;

public interface IRoutineV extends IV {

    /**
     * refreshData
     * @param routines
     */
    void refreshData(List<Routine> routines);

}
