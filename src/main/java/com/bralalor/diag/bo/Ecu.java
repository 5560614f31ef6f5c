/*
 * Describes one controller in a diagnosis session: its name, line, real name, two routine paths,
 * its DTC list, whether those DTCs were cleared, the error text from a failed read and whether it
 * is online. It implements Parcelable so it can be passed between Android components.
 * writeToParcel, the Parcel constructor and readFromParcel must handle the nine fields in exactly
 * the same order, or every later field would be read from the wrong position. getEcuTableName
 * joins realName and line into a single name.
 */
package com.bralalor.diag.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Ecu implements Parcelable {
    private String name;

    private String line;
    /**
     * realName and line constitute the table name
     */
    private String realName;

    private String dwRoutinePath;

    private String routinePath;
    /**
     * DTC list
     */
    private List<DTC> dtcList;
    /**
     * whether DTC has been cleared
     */
    private boolean isDtcCleared;
    /**
     * error information after reading DTC fails
     */
    private String respMsg;
    /**
     * whether it is online
     */
    private boolean isOnline;

    /**
     * Used by CREATOR; each boolean comes back true for any nonzero byte, which matches the 1 and
     * 0 written by writeToParcel.
     */
    protected Ecu(Parcel in) {
        name = in.readString();
        line = in.readString();
        realName = in.readString();
        dwRoutinePath = in.readString();
        routinePath = in.readString();
        // A fresh list is created and filled by readList, so after unparcelling dtcList is a new
        // ArrayList rather than null.
        dtcList = new ArrayList<>();
        in.readList(dtcList, DTC.class.getClassLoader());
        isDtcCleared = in.readByte() != 0;
        respMsg = in.readString();
        isOnline = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; the framework calls it to rebuild an Ecu, or an array
     * of Ecu, from a Parcel.
     */
    public static final Creator<Ecu> CREATOR = new Creator<Ecu>() {
        @Override
        public Ecu createFromParcel(Parcel in) {
            return new Ecu(in);
        }

        @Override
        public Ecu[] newArray(int size) {
            return new Ecu[size];
        }
    };

    /**
     * Leaves every field at its default, so dtcList is null and both flags are false until set.
     */
    public Ecu() {
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the parcel format; a new field must be added at the same position in
     * the Parcel constructor and in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(line);
        dest.writeString(realName);
        dest.writeString(dwRoutinePath);
        dest.writeString(routinePath);
        dest.writeList(dtcList);
        dest.writeByte((byte) (isDtcCleared ? 1 : 0));
        dest.writeString(respMsg);
        dest.writeByte((byte) (isOnline ? 1 : 0));
    }

    /**
     * Refills this existing instance from a Parcel in the same field order as the Parcel
     * constructor, and replaces dtcList with a new list.
     */
    public void readFromParcel(Parcel in) {
        name = in.readString();
        line = in.readString();
        realName = in.readString();
        dwRoutinePath = in.readString();
        routinePath = in.readString();
        dtcList = new ArrayList<>();
        in.readList(dtcList, DTC.class.getClassLoader());
        isDtcCleared = in.readByte() != 0;
        respMsg = in.readString();
        isOnline = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getDwRoutinePath() {
        return dwRoutinePath;
    }

    public void setDwRoutinePath(String dwRoutinePath) {
        this.dwRoutinePath = dwRoutinePath;
    }

    public String getRoutinePath() {
        return routinePath;
    }

    public void setRoutinePath(String routinePath) {
        this.routinePath = routinePath;
    }

    /**
     * Example: realName "BMS" and line "2" give "BMS_2". An unset part is joined as the text
     * "null", because Java string concatenation prints null that way.
     */
    public String getEcuTableName() {
        return realName + "_" + line;
    }

    public List<DTC> getDtcList() {
        return dtcList;
    }

    public void setDtcList(List<DTC> dtcList) {
        this.dtcList = dtcList;
    }

    public boolean isDtcCleared() {
        return isDtcCleared;
    }

    public void setDtcCleared(boolean dtcCleared) {
        isDtcCleared = dtcCleared;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    @Override
    public String toString() {
        return "Ecu{" +
                "name='" + name + '\'' +
                ", line='" + line + '\'' +
                ", realName='" + realName + '\'' +
                ", dwRoutinePath='" + dwRoutinePath + '\'' +
                ", routinePath='" + routinePath + '\'' +
                ", dtcList=" + dtcList +
                ", isDtcCleared=" + isDtcCleared +
                ", respMsg='" + respMsg + '\'' +
                ", isOnline=" + isOnline +
                '}';
    }
}
