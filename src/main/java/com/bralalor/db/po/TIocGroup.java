/*
 * Names an IO-control group and the DID its request targets; callers build the group from the
 * IOC_DID rows whose GROUP_ID text equals this id.
 */
package com.bralalor.db.po;

/**
 * Row of the IOC_GROUP table: one IO-control group, the DID its control request addresses. The
 * group's parameters are the IOC_DID rows whose GROUP_ID is this id.
 */
public class TIocGroup {
    private Integer id;
    private String name;
    private String did;

    /**
     * Boxed, so null until setId has been called.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
