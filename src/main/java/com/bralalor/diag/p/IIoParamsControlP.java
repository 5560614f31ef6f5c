/*
 * Declares IO control of EcuIoParam entries: load them, open security access, output one parameter
 * or a group, exit control for a list, and register and unregister receivers.
 */
package com.bralalor.diag.p;

import com.bralalor.diag.bo.EcuIoParam;

import java.util.List;

public interface IIoParamsControlP extends IP {

    void loadData();

     void openSecurityAccess();

    void outPutParam(EcuIoParam ecuIoParam);

    void outPutParamGroup(List<EcuIoParam> ioParams);

    void exitIoControl(List<EcuIoParam> ioParams);

    void registerReceiver();

    void unregisterReceiver();

}
