/*
 * Builder-style dialog contract: both setters return the dialog itself so calls chain, ending with
 * show on a FragmentActivity.
 */
package com.bralalor.diag.v;

import androidx.fragment.app.FragmentActivity;

import com.bralalor.diag.bean.DtcInfo;
import com.bralalor.diag.v.impl.FreezeFrameDialogV;

public interface IFreezeFrameDialog {

    IFreezeFrameDialog setParam(DtcInfo dtcInfo);

    IFreezeFrameDialog setOnDialogClickListener(FreezeFrameDialogV.OnDialogClickListener onDialogClickListener);

    void show(FragmentActivity fragmentActivity);
}
