/*
 * Plain data holder for one information parameter definition, returned by ISqliteP.queryInfoDid or
 * queryInfoDidList. Besides the fixed position fields (byteStart, byteLength, bitPosition,
 * bitLength), it carries minLength, maxLength and termination, which TFreezeFrameDid lacks. Its
 * remaining fields match TParaDid, except that precision, min and max exist only there. As with
 * the other DID classes, all values but id are Strings, so the reader must parse them, and no
 * toString is declared.
 */
package com.bralalor.db.po;

public class TInfoDid {
    /**
     * id is the only non-String field, and it stays null until set.
     */
    private Integer id;
    private String paraName;
    private String byteStart;
    private String byteLength;
    /**
     * minLength, maxLength and termination appear here and in TParaDid but not in TFreezeFrameDid.
     * Their meaning relative to byteLength is left to the code that reads them.
     */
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
    private String paraType;
    private String factor;
    /**
     * This field has the same name as in TFreezeFrameDid, and its accessors getVoffset and
     * setVoffset match there too. Bean-based copying between those two classes therefore lines up
     * on this property.
     */
    private String voffset;
    /**
     * dataClass is shared with TDtc and TParaDid, while TFreezeFrameDid has no such field.
     */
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

    public String getVoffset() {
        return voffset;
    }

    public void setVoffset(String voffset) {
        this.voffset = voffset;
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
