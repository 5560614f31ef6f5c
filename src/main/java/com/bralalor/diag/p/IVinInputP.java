package com.bralalor.diag.p;

import com.bralalor.diag.xmlbean.AutoIdentVehicle;
import com.bralalor.diag.xmlbean.VehicleIdentity;

/**
 * Declares VIN entry: set the VIN, a VehicleIdentity and an AutoIdentVehicle, load the VIN's ECUs
 * with a boolean result, and register and unregister receivers.
 */
public interface IVinInputP extends IP {

    void setVehicleIdentity(VehicleIdentity vehicleIdentity);

    void registerReceiver();

    void unregisterReceiver();

    void setVin(String vin);

    boolean loadEcusOfVin();

    void setAutoIdentVehicle(AutoIdentVehicle autoIdentVehicle);

}
