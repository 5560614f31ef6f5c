/*
 * Pairs an IO-control group's name and DID with its parameter list and a pick flag, as one entry
 * of a selectable list.
 */
package com.bralalor.diag.bo;

import java.util.List;

/**
 * One IO-control group of the pick list (a row of the IOC_GROUP table) with its parameters.
 * Picking the group selects all of its parameters.
 */
public class EcuIoParamGroup {
    private String paraName;

    /**
     * Set-only: there is no getter, so the DID cannot be read back from this object.
     */
    private String did;

    /**
     * Selection flag, false by default.
     */
    private boolean isCheck;

    private List<EcuIoParam> ecuIoParamList;

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Returns the list reference itself; null until setEcuIoParamList has been called.
     */
    public List<EcuIoParam> getEcuIoParamList() {
        return ecuIoParamList;
    }

    public void setEcuIoParamList(List<EcuIoParam> ecuIoParamList) {
        this.ecuIoParamList = ecuIoParamList;
    }
}
