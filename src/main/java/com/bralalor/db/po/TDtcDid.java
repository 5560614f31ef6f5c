/*
 * Plain data holder for a row that ISqliteP.queryDtcDidByByteType returns. It records a start
 * byte, byte length, status length and value mask, together with request and response text. Every
 * field except id is a String, so any numeric use of the offsets, lengths or mask needs the caller
 * to parse them. A blank or non-numeric value is not checked here.
 */
package com.bralalor.db.po;

public class TDtcDid {
    /**
     * id is the only non-String field, and it stays null until setId is called.
     */
    private Integer id;
    private String byteType;
    private String byteStart;
    private String byteLength;
    private String statusLength;
    private String valueMask;
    private String request;
    private String memo;
    private String response;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getByteType() {
        return byteType;
    }

    public void setByteType(String byteType) {
        this.byteType = byteType;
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

    public String getStatusLength() {
        return statusLength;
    }

    public void setStatusLength(String statusLength) {
        this.statusLength = statusLength;
    }

    public String getValueMask() {
        return valueMask;
    }

    public void setValueMask(String valueMask) {
        this.valueMask = valueMask;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Unlike TDtc, this toString prints every field. Each string is wrapped in single quotes, and
     * an unset field prints as null.
     */
    @Override
    public String toString() {
        return "TDtcDid{" +
                "id=" + id +
                ", byteType='" + byteType + '\'' +
                ", byteStart='" + byteStart + '\'' +
                ", byteLength='" + byteLength + '\'' +
                ", statusLength='" + statusLength + '\'' +
                ", valueMask='" + valueMask + '\'' +
                ", request='" + request + '\'' +
                ", memo='" + memo + '\'' +
                ", response='" + response + '\'' +
                '}';
    }
}
