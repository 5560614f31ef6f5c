/*
 * View contract for a sub-view taking an IoControlMultiplePageListener, a list of EcuIoParam,
 * visibility, update and back requests, and result strings for a dialog or a success toast.
 */
package com.bralalor.diag.v;

import com.bralalor.diag.bo.EcuIoParam;
import com.bralalor.diag.v.vlistener.IoControlMultiplePageListener;

import java.util.List;

public interface IIoParamsControlSubV extends IV {

    void setIoControlMultiplePageListener(IoControlMultiplePageListener ioControlMultiplePageListener);

    void refreshData(List<EcuIoParam> ecuIoParams);

    void setVisibility(int visibility);

    void updateView();

    void back();

    void showDialog(String result);

    void toastSuccess(String result);
}
