/*
 * View contract for a sub-view taking an IoControlMultiplePageListener, a list of EcuIoParamGroup,
 * a loadData trigger and a visibility value; the listener type is shared with
 * IIoParamsControlSubV.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bo.EcuIoParamGroup;
import com.bralalor.diag.v.vlistener.IoControlMultiplePageListener;

import java.util.List;

public interface IIoParamsPickSubV extends IV {

    void setIoControlMultiplePageListener(IoControlMultiplePageListener ioControlMultiplePageListener);

    void refreshData(List<EcuIoParamGroup> ecuIoParamGroups);

    void loadData();

    void setVisibility(int visibility);

}
