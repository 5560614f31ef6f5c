/*
 * Declares running one Routine: set or get it, load its steps or cancel that load, execute or stop
 * it, reset its steps, and read ECU and routine names.
 */
package com.bralalor.diag.p;

import com.bralalor.diag.bo.Routine;

public interface IRoutineExecuteP extends IP {

    void loadRoutineStep();

    void cancelLoadRoutineStep();

    void executeRoutine();

    void stopExecuteRoutine();

    void resetRoutineStep();

    void setRoutine(Routine routine);

    Routine getRoutine();

    String getEcuFullName();

    String getRoutineName();

}
