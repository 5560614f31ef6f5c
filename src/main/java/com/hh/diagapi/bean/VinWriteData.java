/*
 * Request body for uploadVinWriteData, holding the car type, the previous and current VIN, a
 * number and the uploading user, all as strings. The field names double as serialized keys, so
 * Gson emits previour_vin and v_umber exactly as spelled, and renaming a field changes the key
 * that is sent.
 */
package com.hh.diagapi.bean;

public class VinWriteData {
    public String cartype;
    public String previour_vin;
    public String current_vin;
    public String v_umber;
    public String upload_users;

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getPreviour_vin() {
        return previour_vin;
    }

    public void setPreviour_vin(String previour_vin) {
        this.previour_vin = previour_vin;
    }

    public String getCurrent_vin() {
        return current_vin;
    }

    public void setCurrent_vin(String current_vin) {
        this.current_vin = current_vin;
    }

    public String getV_umber() {
        return v_umber;
    }

    public void setV_umber(String v_umber) {
        this.v_umber = v_umber;
    }

    public String getUpload_users() {
        return upload_users;
    }

    public void setUpload_users(String upload_users) {
        this.upload_users = upload_users;
    }
}
