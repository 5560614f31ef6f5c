/*
 * Mutable holder of the vehicle under diagnosis: identity fields filled from the selection or the
 * VIN, the ECU list, and the ECU in use. internalModel is the only field without a setter, so it
 * stays fixed for the life of the object.
 */
package com.bralalor.diag.bo;

import java.util.List;

/**
 * The vehicle being diagnosed, held by DiagTesterAppM as the current vehicle. Vehicle selection
 * and VIN input fill series, year, model, VIN and the ECU list; the ECU pages set the current ECU.
 */
public class Vehicle {
    /**
     * Internal model every diag request and database table is made for. The app serves one
     * vehicle family: SqliteP reads only "FA80_" tables and the routine and flash assets are
     * written for VEHICLE NAME "FA80", so every vehicle carries it whatever model was selected.
     */
    private String internalModel = "FA80";

    private String vin;

    private String series;

    private String year;

    private String model;

    /**
     * Null until setEcuList has been called; the list is kept by reference.
     */
    private List<Ecu> ecuList;

    /**
     * The ECU whose function pages are open.
     */
    private Ecu currentEcu;

    public String getInternalModel() {
        return internalModel;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<Ecu> getEcuList() {
        return ecuList;
    }

    public void setEcuList(List<Ecu> ecuList) {
        this.ecuList = ecuList;
    }

    public Ecu getCurrentEcu() {
        return currentEcu;
    }

    /**
     * Not checked against ecuList, so any Ecu, or null, can be set; SecurityAccessTask stops with
     * an error when it finds null here.
     */
    public void setCurrentEcu(Ecu currentEcu) {
        this.currentEcu = currentEcu;
    }
}
