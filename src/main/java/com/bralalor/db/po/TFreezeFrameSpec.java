/*
 * Plain data holder that the database reader fills column by column. Only the name, unit and value
 * table have getters, so the other columns are written but never read back through this class.
 */
package com.bralalor.db.po;

/**
 * Row of the FREEZEFRAME_SPEC table (queryTFreezeFrameSpec/queryTFreezeFrameSpecList): unit and
 * value table of a freeze-frame parameter.
 */
public class TFreezeFrameSpec {
    private Integer id;
    private String paraName;
    private String dicName;
    private String paraType;
    private String paraUnit;
    private String trueParse;
    private String falseParse;
    /**
     * JSON object from raw value to text, e.g. {"0":"Off","1":"On"}; the column name keeps the
     * spelling of the accessors.
     */
    private String discretePaese;
    private String memo;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public void setDicName(String dicName) {
        this.dicName = dicName;
    }

    public void setParaType(String paraType) {
        this.paraType = paraType;
    }

    /**
     * Unit text shown next to the decoded value; null until setParaUnit has been called.
     */
    public String getParaUnit() {
        return paraUnit;
    }

    public void setParaUnit(String paraUnit) {
        this.paraUnit = paraUnit;
    }

    public void setTrueParse(String trueParse) {
        this.trueParse = trueParse;
    }

    public void setFalseParse(String falseParse) {
        this.falseParse = falseParse;
    }

    /**
     * Returns the JSON text as stored, not a parsed map; it is null until setDiscretePaese has
     * been called, so a caller that parses it must check for that first.
     */
    public String getDiscretePaese() {
        return discretePaese;
    }

    public void setDiscretePaese(String discretePaese) {
        this.discretePaese = discretePaese;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
