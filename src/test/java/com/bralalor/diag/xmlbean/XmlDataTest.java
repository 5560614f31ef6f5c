/*
 * Parses bundled XML files into their beans with XmlUtils, checks a few mapped values, and
 * converts a routine's procedure through BeanConvert. The last test stores an Account object in
 * the preferences, reads it back, and checks that storing null leaves nothing to read.
 */
package com.bralalor.diag.xmlbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bralalor.diag.bo.Account;
import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.func.BeanConvert;
import com.velrezo.baselib.utils.PreferenceUtils;
import com.velrezo.baselib.utils.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The XStream mapping of the XML data the jobs read, and the account kept in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class XmlDataTest {

    /**
     * One application context is used for every parse and preference call.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ecuAndVehicleIdentityMapToTheirBeans() throws Exception {
        // The first ECU entry of the identity file must carry the name VCU, the line CAN and its
        // long name as value.
        EcuAttr ecu = XmlUtils.parseFromXml(app, EcuIdentity.class, "Ecu-identity.xml").getEcus().get(0);
        assertEquals("VCU", ecu.getRealName());
        assertEquals("CAN", ecu.getLine());
        assertEquals("Vehicle Control Unit", ecu.getValue());
        VehicleIdentity.Series series = XmlUtils.parseFromXml(app, VehicleIdentity.class, "VehicleIdentity.xml").getSeriesList().get(0);
        // The path runs series, year, model: index 1 of the first year's models is FA80 Touring,
        // and its second ECU is TBOX.
        VehicleIdentity.Model touring = series.getYearList().get(0).getModelList().get(1);
        assertEquals("FA80 Touring", touring.getName());
        assertEquals("TBOX", touring.getEcus().getEcuAttrs().get(1).getRealName());
    }

    @Test
    public void dictionaryAndRoutineMapToTheirBeans() throws Exception {
        VelrezoDiagDic dic = XmlUtils.parseFromXml(app, VelrezoDiagDic.class, "VelrezoDiagDic.xml");
        // Only checks that the first dictionary entry has English text.
        assertFalse(dic.getSnsDictionInfoList().get(0).getEnText().isEmpty());
        RoutineXmlBean routine = XmlUtils.parseFromXml(app, RoutineXmlBean.class, "Routines/VCU_CAN/01-VCU-ResetEcu.xml");
        assertEquals("FA80", routine.getVehicle().getName());
        // The ECU name passed here matches the folder the routine file was read from.
        Procedure procedure = BeanConvert.convertProcedure("FA80", "VCU_CAN", routine.getVehicle().getEcu().getProcedure());
        assertFalse(procedure.getStepList().isEmpty());
    }

    @Test
    public void accountSurvivesThePreferencesAsLoginStoresIt() {
        Account account = new Account();
        account.setUserName("tester");
        account.setPassword("secret1");
        PreferenceUtils.setObject(app, "account", account);
        Account read = PreferenceUtils.getObject(app, "account", Account.class);
        assertEquals("tester", read.getUserName());
        assertEquals("secret1", read.getPassword());
        // Storing null clears the entry, so the following read returns null instead of the earlier
        // account.
        PreferenceUtils.setObject(app, "account", null);
        assertNull(PreferenceUtils.getObject(app, "account", Account.class));
    }
}
