/*
 * Turns a ViewPageConst page code into a new page fragment, creating a fresh instance on every
 * call. Each handled code maps to exactly one fragment class.
 */
package com.bralalor.diag.v.impl;

import androidx.fragment.app.Fragment;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.constant.ViewPageConst;
import com.bralalor.diag.v.IFragmentCreator;

public class FragmentCreator implements IFragmentCreator {

    private static Logger logger = LogManager.getLogger(FragmentCreator.class);

    @Override
    public Fragment create(int code) {
        Fragment fragment = null;

        switch (code){
            case ViewPageConst.VEHICLE_SELECT:
                fragment = new VehicleSelectV();
                break;
            case ViewPageConst.CONTROLLER_SELECT:
                fragment = new ControllerSelectV();
                break;
            case ViewPageConst.ECU_LIST:
                fragment = new EcuListV();
                break;
            case ViewPageConst.ECU_INFO:
                fragment = new EcuInfoV();
                break;
            case ViewPageConst.DTC_READ:
                fragment = new DtcReadV();
                break;
            case ViewPageConst.DATA_STREAM:
                fragment = new DataStreamV();
                break;
            case ViewPageConst.IO_TEST:
                fragment = new EcuIoControlV();
                break;
            case ViewPageConst.ROUTINE:
                fragment = new RoutineV();
                break;
            // Any code without a case leaves fragment null, so callers must be ready for a null
            // result.
            default:
                break;
        }

        return fragment;
    }
}
