/*
 * Booking entry tying a device serial and a seat id to a person code, with its own id; all four
 * values are strings mapped to JSON keys spelled like the fields.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HallBooking implements Serializable {
    /**
     * Every field has both a setter and a getter, so an instance can be built locally as well as
     * parsed.
     */
    @SerializedName("deviceSerial")
    @Expose
    private String deviceSerial;
    @SerializedName("seatId")
    @Expose
    private String seatId;
    @SerializedName("bookedForPersonCode")
    @Expose
    private String bookedForPersonCode;
    @SerializedName("id")
    @Expose
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public void setBookedForPersonCode(String bookedForPersonCode) {
        this.bookedForPersonCode = bookedForPersonCode;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getSeatId() {
        return seatId;
    }

    public String getBookedForPersonCode() {
        return bookedForPersonCode;
    }

    public String getId() {
        return id;
    }
}
