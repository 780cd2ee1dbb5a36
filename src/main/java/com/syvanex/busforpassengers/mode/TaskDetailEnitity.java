/*
 * Describes one vehicle choice by driver_name, vehicle_no_code, minseat and restseat, all plain
 * Strings behind getters and setters that do no checks.
 */
package com.syvanex.busforpassengers.mode;

/*
选择车实体类
 */
public class TaskDetailEnitity {

    private String driver_name;

    private String minseat;

    /**
     * restseat and minseat are text; parse both before comparing them, since nothing here relates
     * the two.
     */
    private String restseat;

    private String vehicle_no_code;

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getMinseat() {
        return minseat;
    }

    public void setMinseat(String minseat) {
        this.minseat = minseat;
    }

    public String getRestseat() {
        return restseat;
    }

    public void setRestseat(String restseat) {
        this.restseat = restseat;
    }

    public String getVehicle_no_code() {
        return vehicle_no_code;
    }

    public void setVehicle_no_code(String vehicle_no_code) {
        this.vehicle_no_code = vehicle_no_code;
    }
}
