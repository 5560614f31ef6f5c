/*
 * View contract that receives a list of Routine objects through refreshData, beside setP.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bo.Routine;

import java.util.List;

public interface IDataWriteInRoutineV extends IV {

    /**
     * refreshData
     *
     * @param routines
     */
    void refreshData(List<Routine> routines);

}
