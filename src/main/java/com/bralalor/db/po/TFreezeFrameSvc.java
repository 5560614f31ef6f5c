/*
 * Holds one request template and where the DTC bytes go inside it, all as text, so a caller must
 * parse the start and the length before splicing a DTC into did.
 */
package com.bralalor.db.po;

/**
 * Row of the FREEZEFRAME_SVC table: the request template that reads the freeze frame of one DTC.
 * The DTC code is written into did at dtcFieldStartByte, over dtcFieldByteLength bytes.
 */
public class TFreezeFrameSvc {
    private Integer id;
    private String paraName;
    /**
     * Request template as hex text, e.g. "190400000001": service 19, sub-function 04, a 3-byte DTC
     * placeholder and the record number.
     */
    private String did;
    /**
     * Kept as text; in the example template the DTC fills the three bytes after the service and
     * sub-function, which are hex characters 4 to 9 of did.
     */
    private String dtcFieldStartByte;
    /**
     * Counts bytes, not hex characters: a length of 3 covers 6 characters of did.
     */
    private String dtcFieldByteLength;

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

    public String getDtcFieldStartByte() {
        return dtcFieldStartByte;
    }

    public void setDtcFieldStartByte(String dtcFieldStartByte) {
        this.dtcFieldStartByte = dtcFieldStartByte;
    }

    public String getDtcFieldByteLength() {
        return dtcFieldByteLength;
    }

    public void setDtcFieldByteLength(String dtcFieldByteLength) {
        this.dtcFieldByteLength = dtcFieldByteLength;
    }
}
