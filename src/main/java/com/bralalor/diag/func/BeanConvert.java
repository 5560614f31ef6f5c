/*
 * Flattens a parsed routine XML procedure into a Procedure business object. The vehicle and ECU
 * names come from the caller, and the guid, ECU id, not-show flag and step list come from the XML
 * beans.
 */
package com.bralalor.diag.func;

import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.xmlbean.RoutineXmlBean;
import com.bralalor.diag.xmlbean.Step;

import java.util.List;

public class BeanConvert {
    public static Procedure convertProcedure(String vehicleName, String ecuName, RoutineXmlBean.Procedure procedure) {
        // A missing procedure, steps element or step list gives null rather than a partial object;
        // an empty step list still converts.
        if (procedure == null) {
            return null;
        }

        RoutineXmlBean.Steps steps = procedure.getSteps();

        if (steps == null) {
            return null;
        }

        List<Step> stepList = steps.getStepList();

        if (stepList == null) {
            return null;
        }

        Procedure procedureObj = new Procedure();
        procedureObj.setVehicleName(vehicleName);
        procedureObj.setEcuId(steps.getEcuId());
        procedureObj.setEcuName(ecuName);
        procedureObj.setGuid(procedure.getGuid());
        procedureObj.setNotShowInfo(steps.getNotShowInfo());
        procedureObj.setStepList(stepList);

        return procedureObj;
    }
}
