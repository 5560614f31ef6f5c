package com.bralalor.diag.p;

import com.bralalor.diag.xmlbean.VehicleIdentity;

/**
 * Declares vehicle selection: load choices, set a VehicleIdentity, and load that vehicle's ECUs
 * with a boolean result, plus receiver hooks.
 */
public interface IVehicleSelectP extends IP {

    void registerReceiver();

    void unregisterReceiver();

    void loadData();

    void setVehicleIdentity(VehicleIdentity vehicleIdentity);

    boolean loadEcusOfSelectedVehicle();

}
