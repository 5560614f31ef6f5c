/*
 * Holds one input/output control parameter, mostly as text fields: name, unit, prase, min and max,
 * type, value, factor and voffset, a did, the ioHex and its default, byte and bit positions and
 * lengths, an exit ioHex, a value type, an ioDid, a selection flag and an int byte count. The
 * class only stores and returns these values, and no field is parsed, checked or derived from
 * another here. Numeric-looking strings such as min, max, factor, byteStart or bitLength must be
 * parsed by the caller. Any field that was never set must be handled as null.
 */
package com.bralalor.diag.bo;

public class EcuIoParam {
    private String paraName;
    private String paraUnit;
    private String prase;
    /**
     * The limits are stored as text and are not checked against ioParamValue or against each
     * other, so a min greater than max is accepted.
     */
    private String min;
    private String max;
    private String type;
    private String ioParamValue;

    /**
     * factor and voffset are held as strings, and this class applies neither of them to
     * ioParamValue.
     */
    private String factor;
    private String voffset;

    /**
     * did and ioDid are two separate fields with their own accessors; setting one does not change
     * the other.
     */
    private String did;
    private String ioHex;
    /**
     * ioHexDefault and exitIoHex are independent of ioHex, and nothing here copies one into
     * another.
     */
    private String ioHexDefault;
    /**
     * Positions and lengths are strings, so a value such as "2" must be parsed before use, and no
     * check against any data length happens here.
     */
    private String byteStart;
    private String byteLength;
    private String bitPosition;
    private String bitLength;
    private String exitIoHex;
    /**
     * Starts false for each new object.
     */
    private boolean isCheck;
    private String valueType;

    private String ioDid;
    /**
     * The only int field; it reads as 0 until setIoParamsBytes is called.
     */
    private int ioParamsBytes;


    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public String getParaUnit() {
        return paraUnit;
    }

    public void setParaUnit(String paraUnit) {
        this.paraUnit = paraUnit;
    }

    public String getPrase() {
        return prase;
    }

    public void setPrase(String prase) {
        this.prase = prase;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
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

    public String getIoParamValue() {
        return ioParamValue;
    }

    public void setIoParamValue(String ioParamValue) {
        this.ioParamValue = ioParamValue;
    }

    public String getIoDid() {
        return ioDid;
    }

    public void setIoDid(String ioDid) {
        this.ioDid = ioDid;
    }

    public int getIoParamsBytes() {
        return ioParamsBytes;
    }

    public void setIoParamsBytes(int ioParamsBytes) {
        this.ioParamsBytes = ioParamsBytes;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getIoHex() {
        return ioHex;
    }

    public void setIoHex(String ioHex) {
        this.ioHex = ioHex;
    }

    public String getIoHexDefault() {
        return ioHexDefault;
    }

    public void setIoHexDefault(String ioHexDefault) {
        this.ioHexDefault = ioHexDefault;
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

    public String getExitIoHex() {
        return exitIoHex;
    }

    public void setExitIoHex(String exitIoHex) {
        this.exitIoHex = exitIoHex;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * Leaves out factor, voffset, ioHexDefault, exitIoHex, valueType, ioDid and ioParamsBytes, so
     * a logged object does not show them.
     */
    @Override
    public String toString() {
        return "EcuIoParam{" +
                "paraName='" + paraName + '\'' +
                ", paraUnit='" + paraUnit + '\'' +
                ", prase='" + prase + '\'' +
                ", min='" + min + '\'' +
                ", max='" + max + '\'' +
                ", type='" + type + '\'' +
                ", ioParamValue='" + ioParamValue + '\'' +
                ", did='" + did + '\'' +
                ", ioHex='" + ioHex + '\'' +
                ", byteStart='" + byteStart + '\'' +
                ", byteLength='" + byteLength + '\'' +
                ", bitPosition='" + bitPosition + '\'' +
                ", bitLength='" + bitLength + '\'' +
                ", isCheck=" + isCheck +
                '}';
    }
}
