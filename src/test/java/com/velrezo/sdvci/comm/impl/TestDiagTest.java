/*
 * Checks that opening the login screen with DIAG_TYPE 100 loads the request table into TestDiag,
 * and how the simulated device answers from it: a table hit gives its response, a 36 block is
 * acknowledged with its counter, and a miss gives no bytes with result DEFAULT through diagHexa
 * but NOK through diagBytes. The table map is emptied first, so that the answers can only come
 * from the load this launch does.
 */
package com.velrezo.sdvci.comm.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralalor.diag.AppRun;
import com.velrezo.baselib.utils.HexString;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.sdvci.DiagFactory;
import com.velrezo.sdvci.bean.DiagHexaResult;
import com.velrezo.sdvci.bean.DiagResult;
import com.velrezo.sdvci.comm.IDiag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The simulated device (DIAG_TYPE 100) answers from res/xml/uds_test.xml. */
@RunWith(RobolectricTestRunner.class)
public class TestDiagTest {

    @Test
    public void loginScreenLoadsTheTableThatAnswersRequests() throws Exception {
        AppRun.hosts();
        ((Map<?, ?>) AppRun.simulatedDeviceTableField().get(TestDiag.get())).clear();
        // The stored type decides which IDiag DiagFactory hands out, as the check on getDiagType
        // shows.
        PreferenceUtils.setPrefInt(RuntimeEnvironment.getApplication(), "DIAG_TYPE", 100);
        AppRun.next(AppRun.launch());
        IDiag diag = DiagFactory.get();
        assertEquals(100, diag.getDiagType());
        // The table loads after the screen opens, so the first known request is repeated until it
        // has bytes.
        AppRun.waitFor(() -> ask(diag, "1902FF").getRawBytes() != null);
        assertEquals("5902FFC10000099A011308", ask(diag, "1902FF").getMessage());
        // a transfer-data block (36) is acknowledged with 76 and its block counter, whatever it holds
        assertEquals("7605", ask(diag, "3605A1B2C3").getMessage());
        // a request that the table lacks has no answer
        DiagHexaResult none = ask(diag, "22ABCD");
        assertNull(none.getRawBytes());
        assertEquals(DiagResult.DEFAULT, none.getResult());
        // requests as bytes take the same table, and a missing one is a failure
        assertEquals("5003003201F4", diag.diagBytes("F180", "VCU_CAN", "VCU_CAN", HexString.hexToByteArray("1003"), false).getMessage());
        assertEquals(DiagResult.NOK, diag.diagBytes("F180", "VCU_CAN", "VCU_CAN", HexString.hexToByteArray("22ABCD"), false).getResult());
    }

    /**
     * Every hex-text request here goes to TBOX_CAN with address F180; the byte requests above use
     * VCU_CAN and are still answered from the same table.
     */
    private static DiagHexaResult ask(IDiag diag, String request) {
        return diag.diagHexa("F180", "TBOX_CAN", "TBOX_CAN", request, false);
    }
}
