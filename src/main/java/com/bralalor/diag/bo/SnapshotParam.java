/*
 * Holds one decoded freeze-frame entry for display. valueRaw has no getter and shows up only
 * through toString, which prints all four fields for logging.
 */
package com.bralalor.diag.bo;

/**
 * One freeze-frame parameter of a DTC: label, parsed value with its unit, and the raw hex it was
 * parsed from.
 */
public class SnapshotParam {
    private String label;

    /**
     * Text that is already formatted; the unit is kept apart in valueUnit so it can be shown
     * separately.
     */
    private String value;

    private String valueUnit;

    private String valueRaw;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public void setValueRaw(String valueRaw) {
        this.valueRaw = valueRaw;
    }

    @Override
    public String toString() {
        // A null field prints as null inside the quotes, e.g. label='null'.
        return "SnapshotParam{" +
                "label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", valueUnit='" + valueUnit + '\'' +
                ", valueRaw='" + valueRaw + '\'' +
                '}';
    }
}
