/*
 * Declares loading the program step task, starting and stopping the ECU brush, and resetting
 * routine steps.
 */
package com.bralalor.diag.p;

public interface IEcuProgramP extends IP {

    void loadProgramStepTask();

    void startEcuBrush();

    void stopEcuBrush();

    void resetRoutineStep();
}
