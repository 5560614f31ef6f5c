/*
 * Links one data-stream parameter to its read request. Only did has a getter, so the request text
 * is the one thing callers can read back.
 */
package com.bralalor.db.po;

/**
 * Row of the PARA_SVC table (queryParaSvc/queryParaSvcList): which request reads a data-stream
 * parameter. Parameters with the same did are read with one request.
 */
public class TParaSvc {
    private Integer id;
    private String paraName;
    /**
     * The whole request as hex text, service included, e.g. "22D001".
     */
    private String did;
    private String mode;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    /**
     * Complete request text, service byte included, sent without any prefix.
     */
    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
