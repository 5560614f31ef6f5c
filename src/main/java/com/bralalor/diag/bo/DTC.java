/*
 * Holds one trouble code read from a controller: its raw bytes, code string, display name and
 * label, a status string and any snapshot parameters. getDtcTypeStrId turns the status into a
 * string resource id for a current or history code by masking the parsed status against two mask
 * and value pairs. It writes the result back into dtcTypeStrId, so toString reports the id from
 * the last call. getRawHex renders the raw bytes as hex text.
 */
package com.bralalor.diag.bo;

import com.velrezo.baselib.utils.HexString;
import com.bralalor.diag.R;

import java.util.Arrays;
import java.util.List;

public class DTC {
    private byte[] raw;
    /**
     * DTC code
     */
    private String dtcCode;

    private String dspName;

    private String dspLabel;

    private String dtcStatus;

    private int dtcTypeStrId;
    /**
     * Active DTC  当前的DTC
     */
    private int currentMask = 0x09;

    private int currentValue = 0x09;

    /**
     * history DTC  历史的DTC
     */
    private int historyMask = 0x09;

    /**
     * History means bit 3 set and bit 0 clear under the same 0x09 mask, so no status can match
     * both tests.
     */
    private int historyValue = 0x08;

    private List<SnapshotParam> snapshotParamList;

    public byte[] getRaw() {
        return raw;
    }

    /**
     * Returns an empty string instead of failing when no raw bytes were set.
     */
    public String getRawHex() {
        if (raw != null) {
            return HexString.bytesToHex(raw);
        }
        return "";
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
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

    public String getDspLabel() {
        return dspLabel;
    }

    public void setDspLabel(String dspLabel) {
        this.dspLabel = dspLabel;
    }

    public String getDtcStatus() {
        return dtcStatus;
    }

    public void setDtcStatus(String dtcStatus) {
        this.dtcStatus = dtcStatus;
    }

    /**
     * Parses dtcStatus as a decimal integer, so a status such as "0x09" throws
     * NumberFormatException. For example, "9" gives 9&9=9, which is current; "8" gives 8&9=8,
     * which is history; "11" gives 11&9=9, which is current. "1" gives 1&9=1 and matches neither,
     * so the stored id is returned, 0 by default. A null status skips both tests and returns the
     * stored id.
     */
    public int getDtcTypeStrId() {
        if (dtcStatus == null) {
            return dtcTypeStrId;
        }
        int status = Integer.parseInt(dtcStatus);

        if ((status & currentMask) == currentValue) {
            dtcTypeStrId = R.string.current_dtc;
        } else if ((status & historyMask) == historyValue) {
            dtcTypeStrId = R.string.history_dtc;
        }
        return dtcTypeStrId;
    }

    public void setDtcTypeStrId(int dtcTypeStrId) {
        this.dtcTypeStrId = dtcTypeStrId;
    }

    public List<SnapshotParam> getSnapshotParamList() {
        return snapshotParamList;
    }

    public void setSnapshotParamList(List<SnapshotParam> snapshotParamList) {
        this.snapshotParamList = snapshotParamList;
    }

    @Override
    public String toString() {
        return "DTC{" +
                "raw=" + Arrays.toString(raw) +
                ", dtcCode='" + dtcCode + '\'' +
                ", dspName='" + dspName + '\'' +
                ", dspLabel='" + dspLabel + '\'' +
                ", dtcStatus='" + dtcStatus + '\'' +
                ", dtcTypeStrId=" + dtcTypeStrId +
                ", currentMask=" + currentMask +
                ", currentValue=" + currentValue +
                ", historyMask=" + historyMask +
                ", historyValue=" + historyValue +
                ", snapshotParamList=" + snapshotParamList +
                '}';
    }
}
