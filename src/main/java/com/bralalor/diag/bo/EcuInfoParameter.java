/*
 * Holds one controller information row: the controller's real name and line, the parameter name,
 * value and unit, a ParameterValue object, and references to TInfoSvc, TInfoDid and TInfoSpec
 * objects. getEcuTableName joins the real name and line the same way Ecu.getEcuTableName does. An
 * Ecu and an info row with equal parts therefore give the same name. Values are only stored and
 * returned, and no field is parsed or checked here.
 */
package com.bralalor.diag.bo;

import com.bralalor.db.po.TInfoDid;
import com.bralalor.db.po.TInfoSpec;
import com.bralalor.db.po.TInfoSvc;
import com.bralalor.diag.bean.ParameterValue;

public class EcuInfoParameter {

    private String ecuRealName;

    private String line;

    private String paraName;

    private String paraValue;

    private String paraUnit;

    private ParameterValue parameterValue;

    private TInfoSvc tInfoSvc;

    private TInfoDid tInfoDid;

    private TInfoSpec tInfoSpec;

    public String getEcuRealName() {
        return ecuRealName;
    }

    public void setEcuRealName(String ecuRealName) {
        this.ecuRealName = ecuRealName;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    /**
     * Example: ecuRealName "VCU" and line "1" give "VCU_1"; if either part is unset, the text
     * "null" appears in its place.
     */
    public String getEcuTableName() {
        return ecuRealName + "_" + line;
    }

    public String getParaName() {
        return paraName;
    }

    public void setParaName(String paraName) {
        this.paraName = paraName;
    }

    public String getParaValue() {
        return paraValue;
    }

    public void setParaValue(String paraValue) {
        this.paraValue = paraValue;
    }

    public String getParaUnit() {
        return paraUnit;
    }

    public void setParaUnit(String paraUnit) {
        this.paraUnit = paraUnit;
    }

    public ParameterValue getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(ParameterValue parameterValue) {
        this.parameterValue = parameterValue;
    }

    /**
     * The accessor names keep the field's t prefix, so the getter is gettInfoSvc and the setter is
     * settInfoSvc.
     */
    public TInfoSvc gettInfoSvc() {
        return tInfoSvc;
    }

    public void settInfoSvc(TInfoSvc tInfoSvc) {
        this.tInfoSvc = tInfoSvc;
    }

    public TInfoDid gettInfoDid() {
        return tInfoDid;
    }

    public void settInfoDid(TInfoDid tInfoDid) {
        this.tInfoDid = tInfoDid;
    }

    public TInfoSpec gettInfoSpec() {
        return tInfoSpec;
    }

    public void settInfoSpec(TInfoSpec tInfoSpec) {
        this.tInfoSpec = tInfoSpec;
    }
}
