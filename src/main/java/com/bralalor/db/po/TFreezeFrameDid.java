/*
 * Plain data holder for one freeze-frame parameter definition. It records which DID the parameter
 * belongs to, where its bytes and bits sit, how it is encoded and displayed, and the factor and
 * offset text kept with it. Instances come back from ISqliteP.queryTFreezeFrameDid by parameter
 * name, or from queryTFreezeFrameDidList as the full list for a ty. All fields except id are kept
 * as Strings, so conversion to numbers and any range checks belong to the code that reads them.
 * The class declares no toString, so printing an instance shows only the default class name and
 * hash.
 */
package com.bralalor.db.po;

public class TFreezeFrameDid {
    private Integer id;
    /**
     * did is present here but not in TInfoDid or TParaDid, which otherwise share most of the
     * position and encoding fields.
     */
    private String did;            // DID
    private String paraName;     // Parameter Name
    private String byteStart;   // Byte Start
    private String byteLength;  // Byte Length
    private String bitPosition; // Bit Position
    private String bitLength;   // Bit Length
    private String valueType;   // Value Type
    private String encodingType;// Encoding Type
    private String displayType; // Display Type
    private String byteOrder;   // Byte Order
    private String byteMask;    // Byte Mask
    /**
     * precision also appears in TParaDid but not in TInfoDid.
     */
    private String precision;   // Precision
    private String paraType;    // v_max v_min e_offset e_factor
    private String factor;      // Factor
    /**
     * The accessor pair here is getVoffset and setVoffset, so JavaBeans introspection reports the
     * property as voffset. TParaDid exposes its similar field as vOffset, and exact-name property
     * mapping between the two classes will not pair them.
     */
    private String voffset;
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

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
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

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
