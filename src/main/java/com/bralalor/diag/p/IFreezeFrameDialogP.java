/*
 * Declares getter and setter pairs for a DtcInfo and its SnapshotParam list, plus readFreezeFrame
 * to read the freeze frame.
 */
package com.bralalor.diag.p;

import com.bralalor.diag.bean.DtcInfo;
import com.bralalor.diag.bo.SnapshotParam;

import java.util.List;

public interface IFreezeFrameDialogP extends IP {

    void setDtc(DtcInfo dtcInfo);

    DtcInfo getDtc();

    void setSnapshotParam(List<SnapshotParam> snapshotParams);

    List<SnapshotParam> getSnapshotParam();

    void readFreezeFrame();
}
