/*
 * Turns a VIN into a Vehicle that carries its ECU list, using two XML-bound configurations, and
 * stores that Vehicle in the shared app presenter. The AutoIdentVehicle gives the VIN position and
 * codes that map to a model name and an end-of-line year. The VehicleIdentity maps that model name
 * to ECU attributes. The caller must set both configurations and the VIN, and call init and
 * setContext, before loadEcusOfVin or the receiver methods. The class also registers itself as a
 * local broadcast receiver for three vehicle actions.
 */
package com.bralalor.diag.p.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.bo.Ecu;
import com.bralalor.diag.bo.Vehicle;
import com.bralalor.diag.p.IDiagTesterAppP;
import com.bralalor.diag.p.IVinInputP;
import com.bralalor.diag.v.IV;
import com.bralalor.diag.v.IVinInputV;
import com.bralalor.diag.xmlbean.AutoIdentVehicle;
import com.bralalor.diag.xmlbean.EcuAttr;
import com.bralalor.diag.xmlbean.VehicleIdentity;

import java.util.ArrayList;
import java.util.List;

public class VinInputP extends BroadcastReceiver implements IVinInputP {
    private Context mContext;
    private IVinInputV iVinInputV;
    private String vin;

    private AutoIdentVehicle autoIdentVehicle;
    private VehicleIdentity vehicleIdentity;

    private IDiagTesterAppP iDiagTesterAppP;

    /**
     * Shared by all instances, since it is static.
     */
    private static Logger logger = LogManager.getLogger(VinInputP.class);

    @Override
    public void setAutoIdentVehicle(AutoIdentVehicle autoIdentVehicle) {
        this.autoIdentVehicle = autoIdentVehicle;
    }

    @Override
    public void setVehicleIdentity(VehicleIdentity vehicleIdentity) {
        this.vehicleIdentity = vehicleIdentity;
    }

    @Override
    public void setV(IV v) {
        this.iVinInputV = (IVinInputV) v;
    }

    @Override
    public void setContext(Context ctx) {
        this.mContext = ctx;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void init() {
        // Fetches the app presenter from PFactory. If init has not run, loadEcusOfVin throws a
        // NullPointerException when it reaches setCurrentVehicle after a successful lookup.
        iDiagTesterAppP = (IDiagTesterAppP) PFactory.getInstance().getPresenter(DiagTesterAppP.class.getName(), true);
    }

    @Override
    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Returns false at the first missing piece: config, model position, VIN, code list, matching
     * model name, identity data or any ECU. In each of those cases no vehicle is published. It
     * returns true only after setCurrentVehicle has been called.
     */
    @Override
    public boolean loadEcusOfVin() {
        if (autoIdentVehicle == null) {
            return false;
        }

        AutoIdentVehicle.Model model = autoIdentVehicle.getModel();
        if (model == null) {
            return false;
        }
        AutoIdentVehicle.Position position = model.getPosition();
        if (position == null) {
            return false;
        }

        int start = position.getStart();
        int length = position.getLength();
        if (TextUtils.isEmpty(vin)) {
            return false;
        }
        List<AutoIdentVehicle.Code> codeList = position.getCodeList();
        if (codeList == null) {
            return false;
        }

        // Cuts the model code out of the VIN. For example, start 9 and length 1 take the tenth
        // character. A window that runs past the VIN's end throws StringIndexOutOfBoundsException.
        String vinParam = vin.substring(start, start + length);

        String modelName = "";
        // No break here, so if several codes share the same rangecode, the last match in list
        // order sets the model name.
        for (AutoIdentVehicle.Code code : codeList) {
            if (!TextUtils.isEmpty(code.getRangecode()) && vinParam.equals(code.getRangecode())) {
                modelName = code.getName();
            }
        }

        if (TextUtils.isEmpty(modelName)) {
            return false;
        }

        if (vehicleIdentity == null) {
            return false;
        }

        List<VehicleIdentity.Series> seriesList = vehicleIdentity.getSeriesList();
        List<EcuAttr> ecuAttrs = null;
        // Searches only the series named "RDP", its year entries named "/", and a model whose name
        // equals modelName. The break leaves only the model loop, so a later matching year or
        // series entry can replace ecuAttrs.
        for (VehicleIdentity.Series series : seriesList) {
            if ("RDP".equals(series.getName())) {
                List<VehicleIdentity.Year> years = series.getYearList();
                for (VehicleIdentity.Year year : years) {
                    if ("/".equals(year.getName())) { //do not care about year.
                        List<VehicleIdentity.Model> models = year.getModelList();
                        for (VehicleIdentity.Model _model : models) {
                            if (modelName.equals(_model.getName())) {
                                ecuAttrs = _model.getEcus().getEcuAttrs();
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Copies each EcuAttr into a new Ecu. The attribute's value becomes the ECU name.
        List<Ecu> ecuList = new ArrayList<>();
        if (ecuAttrs != null) {
            for (EcuAttr ecuAttr : ecuAttrs) {
                Ecu ecu = new Ecu();
                ecu.setName(ecuAttr.getValue());
                ecu.setLine(ecuAttr.getLine());
                ecu.setRealName(ecuAttr.getRealName());
                ecu.setDwRoutinePath(ecuAttr.getDwRoutinePath());
                ecu.setRoutinePath(ecuAttr.getRoutinePath());
                ecuList.add(ecu);
            }
        }

        // An empty ECU list counts as a failed identification, even when the model name was found.
        if (ecuList.size() == 0) {
            return false;
        }

        //获取下线日期
        String year = "";
        // The end-of-line year is optional. If the date section, its position or any matching code
        // is missing, year stays empty and the method can still return true. As with the model,
        // the last matching code wins.
        AutoIdentVehicle.EolDate eolDate = autoIdentVehicle.getEolDate();
        if (eolDate != null) {
            AutoIdentVehicle.Position position1 = eolDate.getPosition();
            if (position1 != null) {
                int start1 = position1.getStart();
                int length1 = position1.getLength();
                String vinParam1 = vin.substring(start1, start1 + length1);
                List<AutoIdentVehicle.Code> codeList1 = position1.getCodeList();
                if (codeList1 != null && codeList1.size() > 0) {
                    for (AutoIdentVehicle.Code code : codeList1) {
                        if (!TextUtils.isEmpty(code.getRangecode()) && vinParam1.equals(code.getRangecode())) {
                            year = code.getName();
                        }
                    }
                }
            }
        }

        // This is the only place where the result leaves this presenter.
        iDiagTesterAppP.setCurrentVehicle(generateVehicle(vin,modelName,year,ecuList));

        return true;
    }

    public Vehicle generateVehicle(String vin,String model,String year,List<Ecu> ecuList){
        Vehicle vehicle = new Vehicle();
        vehicle.setVin(vin);
        vehicle.setModel(model);
        vehicle.setYear(year);
        vehicle.setEcuList(ecuList);
        return vehicle;
    }

    @Override
    public void registerReceiver() {
        // Listens on the app-local broadcast bus for three action strings. Call unregisterReceiver
        // with the same context to detach.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refresh.vehicle.data");
        intentFilter.addAction("action.expand.vehicle.group");
        intentFilter.addAction("action.refresh.vehicle.select.ret");
        localBroadcastManager.registerReceiver(this, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {

        }
    }
}
