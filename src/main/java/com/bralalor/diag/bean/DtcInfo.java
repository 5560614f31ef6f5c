/*
 * Carries one diagnostic trouble code for display: its hex code, display code, definition text,
 * status string, repair book text, an int string id for its type, and the Ecu it came from. Each
 * field is set and read on its own through accessors, and no field is derived from another here.
 */
package com.bralalor.diag.bean;

import com.bralalor.diag.bo.Ecu;

/**
 * dtcCode,displayCode,dtcDefine,dtcStatus,repairBook,ecu
 */
public class DtcInfo {
    /**
     * dtc code Hex
     */
    private String dtcCode;
    /**
     * display code
     */
    private String dtcDisplayCode;
    /**
     * dtc define
     */
    private String dtcDefine;
    /**
     * dtc status
     */
    private String dtcStatus;

    /**
     * Stored as given and 0 until set; unlike DTC.getDtcTypeStrId, nothing here derives it from
     * dtcStatus.
     */
    private int dtcTypeStrId;

    /**
     * repair book
     */
    private String repairBook;

    /**
     * The Ecu this code belongs to; null until set.
     */
    private Ecu ecu;

    public String getDtcCode() {
        return dtcCode;
    }

    public void setDtcCode(String dtcCode) {
        this.dtcCode = dtcCode;
    }

    public String getDtcDisplayCode() {
        return dtcDisplayCode;
    }

    public void setDtcDisplayCode(String dtcDisplayCode) {
        this.dtcDisplayCode = dtcDisplayCode;
    }

    public String getDtcDefine() {
        return dtcDefine;
    }

    public void setDtcDefine(String dtcDefine) {
        this.dtcDefine = dtcDefine;
    }

    public String getDtcStatus() {
        return dtcStatus;
    }

    public void setDtcStatus(String dtcStatus) {
        this.dtcStatus = dtcStatus;
    }

    public int getDtcTypeStrId() {
        return dtcTypeStrId;
    }

    public void setDtcTypeStrId(int dtcTypeStrId) {
        this.dtcTypeStrId = dtcTypeStrId;
    }

    public String getRepairBook() {
        return repairBook;
    }

    public void setRepairBook(String repairBook) {
        this.repairBook = repairBook;
    }

    public Ecu getEcu() {
        return ecu;
    }

    public void setEcu(Ecu ecu) {
        this.ecu = ecu;
    }

    /**
     * Prints every field except dtcTypeStrId. The Ecu is printed through its own toString, which
     * also prints that Ecu's whole DTC list.
     */
    @Override
    public String toString() {
        return "DtcInfo{" +
                "dtcCode='" + dtcCode + '\'' +
                ", dtcDisplayCode='" + dtcDisplayCode + '\'' +
                ", dtcDefine='" + dtcDefine + '\'' +
                ", dtcStatus='" + dtcStatus + '\'' +
                ", repairBook='" + repairBook + '\'' +
                ", ecu=" + ecu +
                '}';
    }
}
