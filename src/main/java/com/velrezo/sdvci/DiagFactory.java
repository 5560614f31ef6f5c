package com.velrezo.sdvci;

import android.app.Application;

import com.velrezo.sdvci.comm.IDiag;
import com.velrezo.sdvci.comm.impl.ICANVciDiag;
import com.velrezo.sdvci.comm.impl.SdVciDiag;
import com.velrezo.sdvci.comm.impl.TestDiag;

/**
 * Chooses the IDiag implementation from diagType: 1 SdVciDiag, 2 ICANVciDiag, 100 TestDiag,
 * anything else null.
 */
public class DiagFactory {

    private static int diagType = 1;

    public static IDiag get() {
        IDiag iDiag;
        switch (diagType) {
            case 1: {
                iDiag = SdVciDiag.get();
                break;
            }
            case 2: {
                iDiag = ICANVciDiag.get();
                break;
            }
            case 100: {
                iDiag = TestDiag.get();
                break;
            }
            default: {
                iDiag = null;
            }
        }
        return iDiag;
    }

    public static void init(Application application, int diagType) {
        DiagFactory.diagType = diagType;
        if (diagType == 1) {
            SdVciDiag.get().init(application);
        } else if (diagType == 2) {
            ICANVciDiag.get().init(application);
        } else {
            IDiag iDiag = DiagFactory.get();
            iDiag.setTestScript(application, diagType);
        }
    }
}
