/*
 * Describes where one IO-control value sits in the control request and how it is turned into a
 * display value and back: position and size by byte and bit, a linear scaling or a value table,
 * and the allowed range. Every column is kept as text, so callers parse the numbers they need.
 */
package com.bralalor.db.po;

/**
 * Row of the IOC_DID table: one IO-control parameter of a group (GROUP_ID). Its position in the
 * control request counts bytes from the start of the whole request, service and DID included.
 */
public class TIocDid {
    private Integer id;
    /**
     * Text form of the owning IOC_GROUP id; TIocGroup keeps that id as an Integer, so matching the
     * two needs a conversion.
     */
    private String groupId;
    private String paraName;
    /**
     * Counted over the service and DID bytes too, so it is never an offset into the value data
     * alone.
     */
    private String byteStart;
    private String byteLength;
    private String bitPosition;
    private String bitLength;
    /**
     * This column, the control byte position, byte order, memo, step and data class have setters
     * but no getters, so nothing reads them back through this class.
     */
    private String controlByteValue;
    private String controlBytePosition;
    private String valueType;
    private String byteOrder;
    /**
     * TEXTTABLE (prase holds the value table) or LINEAR (minValue to maxValue).
     */
    private String type;
    /**
     * Scaling inputs of a LINEAR parameter, kept as text like every column here; a caller must
     * parse them and gets null until the setter has run.
     */
    private String factor;
    private String voffset;
    /**
     * JSON object from value to text, e.g. {"0":"Off","1":"On"}.
     */
    private String prase;
    private String memo;
    private String unit;
    private String maxValue;
    private String minValue;
    private String step;
    private String dataClass;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public String getByteStart() {
        return byteStart;
    }

    public void setByteStart(String byteStart) {
        this.byteStart = byteStart;
    }

    public String getByteLength() {
        return byteLength;
    }

    public void setByteLength(String byteLength) {
        this.byteLength = byteLength;
    }

    public String getBitPosition() {
        return bitPosition;
    }

    public void setBitPosition(String bitPosition) {
        this.bitPosition = bitPosition;
    }

    public String getBitLength() {
        return bitLength;
    }

    public void setBitLength(String bitLength) {
        this.bitLength = bitLength;
    }

    public void setControlByteValue(String controlByteValue) {
        this.controlByteValue = controlByteValue;
    }

    public void setControlBytePosition(String controlBytePosition) {
        this.controlBytePosition = controlBytePosition;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public void setByteOrder(String byteOrder) {
        this.byteOrder = byteOrder;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getVoffset() {
        return voffset;
    }

    public void setVoffset(String voffset) {
        this.voffset = voffset;
    }

    /**
     * Returns the JSON text unparsed; null until setPrase has been called.
     */
    public String getPrase() {
        return prase;
    }

    public void setPrase(String prase) {
        this.prase = prase;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Unit text for display; null until setUnit has been called.
     */
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setDataClass(String dataClass) {
        this.dataClass = dataClass;
    }
}
