/*
 * Adds no methods; only loadData and the origin page accessors inherited from IEcuP.
 */
package com.bralalor.diag.p;

public interface IDataWriteInRoutineP extends IEcuP {
}
