/*
 * Request body pairing a device serial with a device type, both strings under keys that match the
 * field names; unset fields stay null, and Gson omits nulls by default.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.SerializedName;

public class UpdateDeviceTypeRequest {

    @SerializedName("deviceSerial")
    private String deviceSerial;

    @SerializedName("deviceType")
    private String deviceType;

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
