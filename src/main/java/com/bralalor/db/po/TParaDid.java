/*
 * Plain data holder for one parameter definition, returned by ISqliteP.queryParaDid or
 * queryParaDidList. It has the widest field set of the DID classes: all the position and encoding
 * fields of TInfoDid, plus precision (also found in TFreezeFrameDid) and min and max, which no
 * other shown class has. All fields but id are Strings, so parsing and range checks fall to the
 * reader, and no toString is declared.
 */
package com.bralalor.db.po;

public class TParaDid {
    /**
     * id is a boxed Integer, so it is null until set, while every other field is text.
     */
    private Integer id;
    private String paraName;
    private String byteStart;
    private String byteLength;
    private String minLength;
    private String maxLength;
    private String termination;
    private String bitPosition;
    private String bitLength;
    private String valueType;
    private String encodingType;
    private String displayType;
    private String byteOrder;
    private String byteMask;
    private String precision;
    /**
     * min and max are kept as text. Any code that compares a decoded value against them must parse
     * both first, and either may be null if it was never set.
     */
    private String min;
    private String max;
    private String paraType;    // v_max v_min e_offset e_factor
    private String factor;      // 公式1
    /**
     * The field is named vOffset, and its accessors are getvOffset and setvOffset, with a
     * lowercase v after get and set. JavaBeans introspection therefore reports the property as
     * vOffset, whereas TInfoDid and TFreezeFrameDid expose voffset. Code that copies between these
     * classes by exact property name will not pair the two.
     */
    private String vOffset;     // 公式2
    private String dataClass;
    private String memo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getMinLength() {
        return minLength;
    }

    public void setMinLength(String minLength) {
        this.minLength = minLength;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public String getTermination() {
        return termination;
    }

    public void setTermination(String termination) {
        this.termination = termination;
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

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getEncodingType() {
        return encodingType;
    }

    public void setEncodingType(String encodingType) {
        this.encodingType = encodingType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getByteOrder() {
        return byteOrder;
    }

    public void setByteOrder(String byteOrder) {
        this.byteOrder = byteOrder;
    }

    public String getByteMask() {
        return byteMask;
    }

    public void setByteMask(String byteMask) {
        this.byteMask = byteMask;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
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

    public String getParaType() {
        return paraType;
    }

    public void setParaType(String paraType) {
        this.paraType = paraType;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    /**
     * Renaming this pair to getVOffset and setVOffset would change the introspected property name
     * to VOffset, so any mapping keyed on vOffset would stop finding it.
     */
    public String getvOffset() {
        return vOffset;
    }

    public void setvOffset(String vOffset) {
        this.vOffset = vOffset;
    }

    public String getDataClass() {
        return dataClass;
    }

    public void setDataClass(String dataClass) {
        this.dataClass = dataClass;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
