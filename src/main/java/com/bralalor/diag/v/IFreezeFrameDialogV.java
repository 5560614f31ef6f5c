/*
 * View contract taking a list of SnapshotParam, a prompt message string and a parameterless
 * showFreezeFramePage call, beside IV's setP.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bo.SnapshotParam;

import java.util.List;

public interface IFreezeFrameDialogV extends IV {
    /**
     * refreshListView
     */
    void refreshListView(List<SnapshotParam> paramList);

    /**
     * showPromptMessage
     */
    void showPromptMessage(String msg);

    /**
     * showFreezeFramePage
     */
    void showFreezeFramePage();

}
