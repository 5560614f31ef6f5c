/*
 * XStream binding for a CONFIGDID element. Five attributes identify the vehicle, ECU, protocol,
 * table and sidDid, and repeated PARA children describe the parameters. Each Para gives its byte
 * and bit placement as strings, which leaves numeric parsing to callers. A Para may also hold a
 * CASELIST whose CASE items become instances of the nested CaseEntity.
 */
package com.bralalor.diag.xmlbean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("CONFIGDID")
public class ConfigedDid {
    @XStreamAsAttribute
    @XStreamAlias("vehicleName")
    public String vehicleName;
    @XStreamAsAttribute
    @XStreamAlias("ecuName")
    public String ecuName;
    @XStreamAsAttribute
    @XStreamAlias("protocol")
    public String protocol;
    @XStreamAsAttribute
    @XStreamAlias("tableName")
    public String tableName;
    @XStreamAsAttribute
    @XStreamAlias("sidDid")
    public String sidDid;
    /**
     * PARA elements sit directly under the root with no wrapper element and are kept in document
     * order.
     */
    @XStreamImplicit(itemFieldName = "PARA")
    public List<Para> paraList;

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

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSidDid() {
        return sidDid;
    }

    public void setSidDid(String sidDid) {
        this.sidDid = sidDid;
    }

    public List<Para> getParaList() {
        return paraList;
    }

    public void setParaList(List<Para> paraList) {
        this.paraList = paraList;
    }

    @XStreamAlias("PARA")
    public static class Para {
        /**
         * These are child elements, not attributes, so each value is the text inside; for example,
         * <BYTE-START>2</BYTE-START> sets byteStart to the string "2".
         */
        @XStreamAlias("NAME")

        public String name;
        @XStreamAlias("BYTE-START")

        public String byteStart;
        @XStreamAlias("BYTE-LENGTH")

        public String byteLength;
        @XStreamAlias("BIT-POSITION")

        public String bitPosition;
        @XStreamAlias("BIT-LENGTH")

        public String bitLength;
        /**
         * Optional nested list; an absent CASELIST element leaves this field null.
         */
        @XStreamAlias("CASELIST")
        public CaseListBean caseListBean;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getByteStart() {
            return byteStart;
        }

        public void setByteStart(String byteStart) {
            this.byteStart = byteStart;
        }

        public String getByteLength() {
            return byteLength;
        }

        public void setByteLength(String byteLength) {
            this.byteLength = byteLength;
        }

        public String getBitPosition() {
            return bitPosition;
        }

        public void setBitPosition(String bitPosition) {
            this.bitPosition = bitPosition;
        }

        public String getBitLength() {
            return bitLength;
        }

        public void setBitLength(String bitLength) {
            this.bitLength = bitLength;
        }

        public CaseListBean getCaseListBean() {
            return caseListBean;
        }

        public void setCaseListBean(CaseListBean caseListBean) {
            this.caseListBean = caseListBean;
        }
    }

    @XStreamAlias("CASELIST")
    public static class CaseListBean {
        /**
         * CASE elements repeat directly under CASELIST, and each one becomes one nested
         * CaseEntity.
         */
        @XStreamImplicit(itemFieldName = "CASE")
        public List<CaseEntity> caseList;

        public List<CaseEntity> getCaseList() {
            return caseList;
        }

        public void setCaseList(List<CaseEntity> caseList) {
            this.caseList = caseList;
        }
    }

    @XStreamAlias("CASELIST")
    public static class CaseEntity extends ProcEntity{
        @XStreamAlias("CASE")
        public String jcase;
        @XStreamAlias("TEXT")
        public String text;

        public String getJcase() {
            return jcase;
        }

        public void setJcase(String jcase) {
            this.jcase = jcase;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
