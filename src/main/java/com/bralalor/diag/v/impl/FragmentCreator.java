package com.bralalor.diag.v.impl;

import androidx.fragment.app.Fragment;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.v.IFragmentCreator;

public class FragmentCreator implements IFragmentCreator {

    private static Logger logger = LogManager.getLogger(FragmentCreator.class);

    /**
     * Maps page codes 1 to 8 to a new fragment on every call. Any other code returns null, so
     * callers must handle null.
     */
    @Override
    public Fragment create(int code) {
        Fragment fragment = null;

        switch (code){
            case 1:
                fragment = new VehicleSelectV();
                break;
            case 2:
                fragment = new ControllerSelectV();
                break;
            case 3:
                fragment = new EcuListV();
                break;
            case 4:
                fragment = new EcuInfoV();
                break;
            case 5:
                fragment = new DtcReadV();
                break;
            case 6:
                fragment = new DataStreamV();
                break;
            case 7:
                fragment = new EcuIoControlV();
                break;
            case 8:
                fragment = new RoutineV();
                break;
            default:
                break;
        }

        return fragment;
    }
}
