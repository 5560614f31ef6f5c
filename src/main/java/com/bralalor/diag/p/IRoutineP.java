/*
 * Adds no methods; only IEcuP's loadData and origin page accessors.
 */
package com.bralalor.diag.p;

public interface IRoutineP extends IEcuP {
}
