/*
 * Plain holder that the read tasks fill through setters. dispValue is the only field with a
 * getter; the rest travel with the object to whatever receives it.
 */
package com.bralalor.diag.bean;

import java.util.Map;

/**
 * One parsed value of an ECU-info or data-stream parameter, as the read tasks build it from a
 * response: the text shown (dispValue, already converted and localised), its unit, the read time,
 * how it was decoded (valueType) and, for discrete values, the code-to-text table used.
 */
public class ParameterValue {
    private String name;

    private String dispValue;

    private String unit;

    /**
     * Time of the read, "yyyy-MM-dd HH:mm:ss".
     */
    private String time;

    private String memo;

    /**
     * Tells a reader which optional fields were filled; the fields of the other kind stay null
     * because nothing sets them.
     */
    private ParameterValueType valueType;

    /**
     * Raw code to text key, set for DISCRETE values only.
     */
    private Map<Integer, String> discreteMapping;

    /**
     * Range of a NUMERICAL (linear) value, as text.
     */
    private String min;

    private String max;

    public void setName(String name) {
        this.name = name;
    }

    public String getDispValue() {
        return dispValue;
    }

    public void setDispValue(String dispValue) {
        this.dispValue = dispValue;
    }

    /**
     * Stored as given, so it may be null or empty when the parameter has no unit.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setValueType(ParameterValueType valueType) {
        this.valueType = valueType;
    }

    /**
     * Keeps the caller's map reference, not a copy, so later changes the caller makes to that map
     * show through here.
     */
    public void setDiscreteMapping(Map<Integer, String> discreteMapping) {
        this.discreteMapping = discreteMapping;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
