/*
 * Holds one diagnostic trouble code record as plain fields with getters and setters. It carries
 * the code, its display name, a vehicle class, and repair and help texts, each in an English and a
 * Chinese variant. Objects of this type are what ISqliteP.queryDtcByDtcCode returns, and callers
 * choose between the EN and ZH getters for the text they show.
 */
package com.bralalor.db.po;

public class TDtc {
    /**
     * This is a boxed Integer, so id stays null until setId is called, unlike an int field, which
     * would default to 0.
     */
    private Integer id;
    private String dtcName;     // 报错DTC
    private String dtcCode;     // 代码
    private String dspName;     // 显示名称


    private String dataClass;   // 车型
    private String serviceTips; // 维修提示(EN)
    private String serviceTipsCh;   // 维修提示(ZH)
    private String helpInfo;    // 帮助信息(EN)
    private String helpInfoCh;  // 帮助信息(ZH)
    private String memo;        // 备注

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDtcName() {
        return dtcName;
    }

    public void setDtcName(String dtcName) {
        this.dtcName = dtcName;
    }

    public String getDtcCode() {
        return dtcCode;
    }

    public void setDtcCode(String dtcCode) {
        this.dtcCode = dtcCode;
    }

    public String getDspName() {
        return dspName;
    }

    public void setDspName(String dspName) {
        this.dspName = dspName;
    }

    public String getDataClass() {
        return dataClass;
    }

    public void setDataClass(String dataClass) {
        this.dataClass = dataClass;
    }

    public String getServiceTips() {
        return serviceTips;
    }

    public void setServiceTips(String serviceTips) {
        this.serviceTips = serviceTips;
    }

    public String getServiceTipsCh() {
        return serviceTipsCh;
    }

    public void setServiceTipsCh(String serviceTipsCh) {
        this.serviceTipsCh = serviceTipsCh;
    }

    public String getHelpInfo() {
        return helpInfo;
    }

    public void setHelpInfo(String helpInfo) {
        this.helpInfo = helpInfo;
    }

    public String getHelpInfoCh() {
        return helpInfoCh;
    }

    public void setHelpInfoCh(String helpInfoCh) {
        this.helpInfoCh = helpInfoCh;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Prints only id, dtcName, dtcCode, dspName and memo. dataClass and the four tip and help
     * texts are left out, so log output built from this method will not show them.
     */
    @Override
    public String toString() {
        return "TDtc{" +
                "id=" + id +
                ", dtcName='" + dtcName + '\'' +
                ", dtcCode='" + dtcCode + '\'' +
                ", dspName='" + dspName + '\'' +
                ", memo='" + memo + '\'' +
                '}';
    }
}
