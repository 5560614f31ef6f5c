/*
 * Holds one named communication setting as text. Only paraValue has a getter, so callers read the
 * value and parse it themselves, for example a baud rate as a number.
 */
package com.bralalor.db.po;

/**
 * Row of the VCI table: one VCI setting of an ECU (baud rate, addressing mode, CAN ids), looked up
 * by paraName.
 */
public class TVci {
    private Integer id;
    private String paraName;
    private String paraValue;
    private String paraType;
    private String notDefault;
    private String memo;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    /**
     * Null until setParaValue has been called, so code that parses a missing setting must allow
     * for that.
     */
    public String getParaValue() {
        return paraValue;
    }

    public void setParaValue(String paraValue) {
        this.paraValue = paraValue;
    }

    public void setParaType(String paraType) {
        this.paraType = paraType;
    }

    public void setNotDefault(String notDefault) {
        this.notDefault = notDefault;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
