/*
 * Holds one live data parameter row for a controller: the controller name, parameter name, current
 * value and unit, min and max limits, a ParameterValue object, a selection flag, and references to
 * TParaSvc, TParaDid and TParaSpec objects. All text values, including the limits, are kept as
 * strings, so any numeric comparison is left to the code that reads them. The class only stores
 * and returns values, and nothing here keeps the value, the limits and the three objects
 * consistent with each other.
 */
package com.bralalor.diag.bo;

import com.bralalor.db.po.TParaDid;
import com.bralalor.db.po.TParaSpec;
import com.bralalor.db.po.TParaSvc;
import com.bralalor.diag.bean.ParameterValue;

public class EcuDsParameter {
    private String ecuName;

    private String paraName;

    private String paraValue;

    private String paraUnit;

    /**
     * Kept as text and never compared with paraValue here; a caller that checks the range must
     * parse both the limit and the value.
     */
    private String min;

    private String max;

    private ParameterValue parameterValue;

    /**
     * Selection flag that starts false for each new object.
     */
    private boolean isCheck;

    private TParaSvc tParaSvc;

    private TParaDid tParaDid;

    private TParaSpec tParaSpec;

    public String getEcuName() {
        return ecuName;
    }

    public void setEcuName(String ecuName) {
        this.ecuName = ecuName;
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

    public ParameterValue getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(ParameterValue parameterValue) {
        this.parameterValue = parameterValue;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * The accessor names keep the field's t prefix, which gives gettParaSvc and settParaSvc.
     */
    public TParaSvc gettParaSvc() {
        return tParaSvc;
    }

    public void settParaSvc(TParaSvc tParaSvc) {
        this.tParaSvc = tParaSvc;
    }

    public TParaDid gettParaDid() {
        return tParaDid;
    }

    public void settParaDid(TParaDid tParaDid) {
        this.tParaDid = tParaDid;
    }

    public TParaSpec gettParaSpec() {
        return tParaSpec;
    }

    public void settParaSpec(TParaSpec tParaSpec) {
        this.tParaSpec = tParaSpec;
    }

    /**
     * Prints every field except min and max.
     */
    @Override
    public String toString() {
        return "EcuDsParameter{" +
                "ecuName='" + ecuName + '\'' +
                ", paraName='" + paraName + '\'' +
                ", paraValue='" + paraValue + '\'' +
                ", paraUnit='" + paraUnit + '\'' +
                ", parameterValue=" + parameterValue +
                ", isCheck=" + isCheck +
                ", tParaSvc=" + tParaSvc +
                ", tParaDid=" + tParaDid +
                ", tParaSpec=" + tParaSpec +
                '}';
    }
}
