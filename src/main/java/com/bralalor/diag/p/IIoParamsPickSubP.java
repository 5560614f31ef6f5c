/*
 * Declares picking EcuIoParam entries: load them, add or remove one, clear the selection, and read
 * the selected list.
 */
package com.bralalor.diag.p;

import com.bralalor.diag.bo.EcuIoParam;

import java.util.List;

public interface IIoParamsPickSubP extends IP {

    void loadData();

    void addSelectedIoParam(EcuIoParam ecuIoParam);

    void removeSelectedIoParam(EcuIoParam ecuIoParam);

    void clearSelectedIoParam();

    List<EcuIoParam> getSelectedEcuIoParameters();

}
