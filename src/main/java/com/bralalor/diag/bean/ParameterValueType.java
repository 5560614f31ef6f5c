package com.bralalor.diag.bean;

/**
 * The number in each constant's comment equals its ordinal(), so reordering the constants changes
 * those numbers.
 */
public enum ParameterValueType {
    /**
     * Numerical type(0)
     */
    NUMERICAL,
    /**
     * Discrete type(1)
     */
    DISCRETE,
    /**
     * Repetition and identification type(2)
     */
    IDENTICAL;
}
