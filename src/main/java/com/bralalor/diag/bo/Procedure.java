/*
 * Holds what one routine run needs: the vehicle and ECU names plus the step list. ecuId, guid and
 * notShowInfo are set but have no getters, so nothing reads them back through this class.
 */
package com.bralalor.diag.bo;

import com.bralalor.diag.xmlbean.Step;

import java.util.List;

/**
 * A routine procedure as RoutineFlowAnalyzer runs it, built by BeanConvert from a routine XML.
 * Requests are sent with vehicleName as internal model to the ECU table ecuName.
 */
public class Procedure {
    private String vehicleName;

    private String ecuName;

    private String ecuId;

    private String guid;

    private String notShowInfo;

    private List<Step> stepList;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getEcuName() {
        return ecuName;
    }

    public void setEcuName(String ecuName) {
        this.ecuName = ecuName;
    }

    public void setEcuId(String ecuId) {
        this.ecuId = ecuId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNotShowInfo(String notShowInfo) {
        this.notShowInfo = notShowInfo;
    }

    /**
     * Returns the stored list itself, so a change made by one caller is seen by every other holder
     * of this Procedure.
     */
    public List<Step> getStepList() {
        return stepList;
    }

    public void setStepList(List<Step> stepList) {
        this.stepList = stepList;
    }
}
