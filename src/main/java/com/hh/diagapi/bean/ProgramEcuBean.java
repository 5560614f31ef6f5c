/*
 * Carries an ECU name, a software program and a user name as public string fields, with getters
 * and setters.
 */
package com.hh.diagapi.bean;

public class ProgramEcuBean {
    /**
     * ECU : 控制器
     * Software : 软件程序
     * username : 用户名
     */

    public String ECU;
    /**
     * The capitalized names are also the serialized keys, so ECU and Software must keep this exact
     * spelling.
     */
    public String Software;
    public String username;

    public String getECU() {
        return ECU;
    }

    public void setECU(String ECU) {
        this.ECU = ECU;
    }

    public String getSoftware() {
        return Software;
    }

    public void setSoftware(String Software) {
        this.Software = Software;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
