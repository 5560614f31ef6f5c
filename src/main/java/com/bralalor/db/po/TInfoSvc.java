/*
 * Maps a parameter name to the complete request that reads it. mode is stored but has no getter,
 * so only the name and the request can be read back.
 */
package com.bralalor.db.po;

/**
 * Row of the INFO_SVC table (queryInfoSvc/queryInfoSvcList): which request reads an ECU info
 * parameter. The parameter name joins it to the INFO_DID and INFO_SPEC rows of the same name.
 */
public class TInfoSvc {
    private Integer id;
    private String paraName;
    /**
     * The whole request as hex text, service included, e.g. "22F190".
     */
    private String did;
    private String mode;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    /**
     * Sent as is, because it already starts with the service byte; prefixing a service again would
     * corrupt the request.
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
