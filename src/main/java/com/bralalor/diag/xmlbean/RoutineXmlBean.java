/*
 * Maps a routine XML file onto nested public-field classes through XStream aliases, going from
 * ROUTINE to Vehicle, Ecu, Procedure and Steps, with the ordered Step list at the bottom. Fields
 * marked XStreamAsAttribute take attributes, and the other aliased fields take child elements.
 * Readers walk the getters from the top down. Any level whose element is absent stays null, so
 * check each getter's result before the next call.
 */
package com.bralalor.diag.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Root of a routine XML asset (special functions, data-write routines, ECU flash). One VEHICLE
 * holds one ECU, which holds one PROCEDURE whose STEPS element lists the STEP elements in order:
 * {@code <ROUTINE><VEHICLE NAME=".."><ECU NAME=".."><PROCEDURE GUID=".."><STEPS ECU-ID=".."
 * NOT-SHOW-INFO=".."><STEP>..</STEP></STEPS></PROCEDURE></ECU></VEHICLE></ROUTINE>}. BeanConvert
 * turns the procedure into a bo.Procedure.
 */
@XStreamAlias("ROUTINE")
public class RoutineXmlBean {
    /**
     * Filled from the single VEHICLE child of ROUTINE, and null when there is none.
     */
    @XStreamAlias("VEHICLE")
    public Vehicle vehicle;

    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * name is the vehicle name the routine's requests are sent with.
     */
    @XStreamAlias("VEHICLE")
    public static class Vehicle {
        /**
         * NAME is read as an attribute of VEHICLE, not as a child element.
         */
        @XStreamAsAttribute
        @XStreamAlias("NAME")
        public String name;
        /**
         * Holds one ECU object, not a list, so one ECU per vehicle maps here.
         */
        @XStreamAlias("ECU")
        public Ecu ecu;

        public String getName() {
            return name;
        }

        public Ecu getEcu() {
            return ecu;
        }
    }

    /**
     * ecuName is the ECU table name the requests go to, e.g. "VCU_CAN".
     */
    @XStreamAlias("ECU")
    public static class Ecu {
        @XStreamAsAttribute
        @XStreamAlias("NAME")
        public String ecuName;
        @XStreamAlias("PROCEDURE")
        public Procedure procedure;

        public String getEcuName() {
            return ecuName;
        }

        public Procedure getProcedure() {
            return procedure;
        }
    }

    @XStreamAlias("PROCEDURE")
    public static class Procedure {
        /**
         * GUID is an attribute of PROCEDURE, read as raw text.
         */
        @XStreamAsAttribute
        @XStreamAlias("GUID")
        public String guid;
        @XStreamAlias("STEPS")
        public Steps steps;

        public String getGuid() {
            return guid;
        }

        public Steps getSteps() {
            return steps;
        }
    }

    /**
     * STEP elements sit directly under STEPS; if there are none, stepList is null rather than
     * empty.
     */
    @XStreamAlias("STEPS")
    public static class Steps {
        /**
         * The attribute names ECU-ID and NOT-SHOW-INFO contain hyphens, which Java field names
         * cannot hold, so aliases map them onto these fields.
         */
        @XStreamAsAttribute
        @XStreamAlias("ECU-ID")
        public String ecuId;
        /**
         * Kept as raw text; whoever reads it decides what it means.
         */
        @XStreamAsAttribute
        @XStreamAlias("NOT-SHOW-INFO")
        public String notShowInfo;
        /**
         * Implicit collection: the STEP elements sit directly under STEPS with no wrapper element,
         * and they keep their document order, which the step indices rely on.
         */
        @XStreamImplicit(itemFieldName = "STEP")
        public List<Step> stepList;

        public String getEcuId() {
            return ecuId;
        }

        public String getNotShowInfo() {
            return notShowInfo;
        }

        public List<Step> getStepList() {
            return stepList;
        }
    }

    /**
     * A step's CASELIST: each CASE child becomes one CaseEntity, with its own NAME, CASE, TEXT
     * and other children. With no CASE children, caseList is null.
     */
    @XStreamAlias("CASELIST")
    public static class CaseListBean {
        /**
         * Uses the same implicit mapping as stepList: the CASE elements sit directly under
         * CASELIST and keep their document order.
         */
        @XStreamImplicit(itemFieldName = "CASE")
        public List<CaseEntity> caseList;

        public List<CaseEntity> getCaseList() {
            return caseList;
        }
    }
}
