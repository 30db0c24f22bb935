/*
 * Request body serialised by Gson that pairs a hall id and a seat id with a device serial and
 * type. The JSON names come from the annotations, so hallID and seatID keep their capitals. Unset
 * ints are sent as 0, while unset strings are left out because Gson skips nulls by default.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.SerializedName;

public class RegisterDeviceRequest {

    @SerializedName("hallID")
    private int hallID;

    @SerializedName("seatID")
    private int seatID;

    @SerializedName("deviceSerial")
    private String deviceSerial;

    @SerializedName("deviceType")
    private String deviceType;

    public void setHallID(int hallID) {
        this.hallID = hallID;
    }

    public void setSeatID(int seatID) {
        this.seatID = seatID;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getHallID() {
        return hallID;
    }

    public int getSeatID() {
        return seatID;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
