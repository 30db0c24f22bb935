/*
 * Snapshot of a hall's lecture status, server time, start time and active client count, all kept
 * as strings. Three keys are capitalised (LectureStatus, TimeOnServer, StartTime) while
 * activeClients is not, so the JSON must match that mix exactly.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HallStatus implements Serializable {

    @SerializedName("LectureStatus")
    @Expose
    private String lectureStatus;
    @SerializedName("TimeOnServer")
    @Expose
    private String timeOnServer;
    @SerializedName("StartTime")
    @Expose
    private String startTime;
    @SerializedName("activeClients")
    @Expose
    private String activeClients;

    /**
     * Unlike DeviceStatus.getActiveClients, this returns null or an empty string as received, with
     * no "0" fallback.
     */
    public String getActiveClients() {
        return activeClients;
    }

    public void setActiveClients(String activeClients) {
        this.activeClients = activeClients;
    }

    public String getTimeOnServer() {
        return timeOnServer;
    }

    public void setTimeOnServer(String timeOnServer) {
        this.timeOnServer = timeOnServer;
    }

    public String getLectureStatus() {
        return lectureStatus;
    }

    public void setLectureStatus(String lectureStatus) {
        this.lectureStatus = lectureStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
