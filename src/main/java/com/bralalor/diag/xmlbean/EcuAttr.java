/*
 * Stores the five strings the converter fills in for one ecu element. The class only keeps and
 * returns them, with no parsing or checks of its own.
 */
package com.bralalor.diag.xmlbean;

import com.bralalor.diag.converter.EcuAttrConverter;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

/**
 * One ecu element: EcuAttrConverter reads the attributes Line, RealName, DwRoutinePath and
 * RoutinePath, and the element text becomes value (the ECU's display name), e.g.
 * {@code <ecu Line="CAN" RealName="VCU">Vehicle Control Unit</ecu>}. An absent attribute stays
 * null.
 */
@XStreamAlias("ecu")
@XStreamConverter(EcuAttrConverter.class)
public class EcuAttr {
    /**
     * Taken from the Line attribute, e.g. "CAN".
     */
    private String line;
    /**
     * Taken from RealName, e.g. "VCU". This is a different string from value, which holds the
     * display text.
     */
    private String realName;
    /**
     * dwRoutinePath and routinePath are separate attributes, so an element may carry either, both
     * or neither; each one that is absent stays null.
     */
    private String dwRoutinePath;
    private String routinePath;
    /**
     * The element text, e.g. "Vehicle Control Unit".
     */
    private String value;

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDwRoutinePath() {
        return dwRoutinePath;
    }

    public void setDwRoutinePath(String dwRoutinePath) {
        this.dwRoutinePath = dwRoutinePath;
    }

    public String getRoutinePath() {
        return routinePath;
    }

    public void setRoutinePath(String routinePath) {
        this.routinePath = routinePath;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
