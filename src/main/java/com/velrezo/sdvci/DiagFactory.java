/*
 * Selects the diagnostic backend. init records the chosen type in a static field and initializes
 * the matching singleton, and get maps that field to SdVciDiag, ICANVciDiag or TestDiag. Until
 * init runs, get returns the SD_VCI backend.
 */
package com.velrezo.sdvci;

import android.app.Application;

import com.velrezo.sdvci.comm.IDiag;
import com.velrezo.sdvci.comm.impl.ICANVciDiag;
import com.velrezo.sdvci.comm.impl.SdVciDiag;
import com.velrezo.sdvci.comm.impl.TestDiag;
import com.velrezo.sdvci.constant.DiagType;

public class DiagFactory {

    private static int diagType = DiagType.SD_VCI;

    public static IDiag get() {
        IDiag iDiag;
        switch (diagType) {
            case DiagType.SD_VCI: {
                iDiag = SdVciDiag.get();
                break;
            }
            case DiagType.ICAN_VCI: {
                iDiag = ICANVciDiag.get();
                break;
            }
            case DiagType.TEST: {
                iDiag = TestDiag.get();
                break;
            }
            // A type that matches none of the constants yields null.
            default: {
                iDiag = null;
            }
        }
        return iDiag;
    }

    public static void init(Application application, int diagType) {
        // This is assigned before the branches because the else path calls get(), which reads this
        // field.
        DiagFactory.diagType = diagType;
        if (diagType == DiagType.SD_VCI) {
            SdVciDiag.get().init(application);
        } else if (diagType == DiagType.ICAN_VCI) {
            ICANVciDiag.get().init(application);
        } else {
            IDiag iDiag = DiagFactory.get();
            iDiag.setTestScript(application, diagType);
        }
    }
}
