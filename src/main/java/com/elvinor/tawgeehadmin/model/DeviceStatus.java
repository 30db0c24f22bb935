/*
 * Gson-parsed status of one device together with its hall, lecture and center, extending
 * DefaultResponse so each instance also carries code and message. GetDeviceStatus holds a list of
 * these. Nearly every value, including counts and ids, is kept as a string exactly as received;
 * only lectureTime is an int. Several fields have no accessors here and are filled only from JSON.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceStatus extends DefaultResponse implements Serializable {

    /**
     * Every key is set through SerializedName, and several differ from the field name, so a field
     * can be renamed without touching the JSON, but each key must match what the server sends.
     */
    @SerializedName("hallRows")
    @Expose
    private String hallRows;
    /**
     * The key is spelled hallRColumns, and getHallRColumns returns whatever string arrived under
     * it.
     */
    @SerializedName("hallRColumns")
    @Expose
    private String hallRColumns;
    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    @SerializedName("hallCode")
    @Expose
    private String hallCode;
    /**
     * The keys centerId, lectureId, hallId, twgLoginId and baseUrl differ in letter case from
     * their fields; Gson matches the key, not the field name.
     */
    @SerializedName("centerId")
    @Expose
    private String centerID;
    @SerializedName("centerName")
    @Expose
    private String centerName;
    @SerializedName("lectureStatus")
    @Expose
    private String lectureStatus;
    @SerializedName("capacity")
    @Expose
    private String capacity;
    @SerializedName("lectureId")
    @Expose
    private String lectureID;
    @SerializedName("bookingRef")
    @Expose
    private String bookingRef;
    @SerializedName("activeClients")
    @Expose
    private String activeClients;
    @SerializedName("hallId")
    @Expose
    private String hallID;
    /**
     * hallNameAR is read from the plain key hallName.
     */
    @SerializedName("hallName")
    @Expose
    private String hallNameAR;
    @SerializedName("lectureType")
    @Expose
    private String lectureType;
    @SerializedName("seat")
    @Expose
    private String seat;
    @SerializedName("languageId")
    @Expose
    private String languageId;
    @SerializedName("clientVersionNo")
    @Expose
    private String clientVersionNo;
    @SerializedName("adminVersionNo")
    @Expose
    private String adminVersionNo;
    @SerializedName("twgLoginId")
    @Expose
    private String TWGLoginID;
    @SerializedName("baseUrl")
    @Expose
    private String baseURL;
    @SerializedName("centerCode")
    @Expose
    private String centerCode;
    @SerializedName("userCode")
    @Expose
    private String userCode;
    @SerializedName("timeOnServer")
    @Expose
    private String timeOnServer;
    @SerializedName("startTime")
    @Expose
    private String startTime;
    /**
     * As an int it stays 0 when the key is absent, and a non-numeric value makes Gson throw while
     * parsing.
     */
    @SerializedName("lectureTime")
    @Expose
    private int lectureTime;


    public int getLectureTime() {
        return lectureTime;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLectureType() {
        return lectureType;
    }

    public void setLectureType(String lectureType) {
        this.lectureType = lectureType;
    }


    public String getTimeOnServer() {
        return timeOnServer;
    }

    public void setTimeOnServer(String timeOnServer) {
        this.timeOnServer = timeOnServer;
    }

    /**
     * seat has a getter but no setter, so only Gson fills it.
     */
    public String getSeat() {
        return seat;
    }


    public String getLectureStatus() {
        return lectureStatus;
    }

    public void setLectureStatus(String lectureStatus) {
        this.lectureStatus = lectureStatus;
    }

    /**
     * Returns "0" when the value is null or empty, so callers always get a usable count string; a
     * response without activeClients gives "0", while "12" is returned as is.
     */
    public String getActiveClients() {
        return activeClients != null && !activeClients.equals("") ? activeClients : "0";
    }

    public void setActiveClients(String activeClients) {
        this.activeClients = activeClients;
    }

    public String getAdminVersionNo() {
        return adminVersionNo;
    }

    public void setAdminVersionNo(String adminVersionNo) {
        this.adminVersionNo = adminVersionNo;
    }

    public String getHallID() {
        return hallID;
    }

    public void setHallID(String hallID) {
        this.hallID = hallID;
    }

    public String getHallNameAR() {
        return hallNameAR;
    }

    public void setHallNameAR(String hallNameAR) {
        this.hallNameAR = hallNameAR;
    }

    public String getCenterID() {
        return centerID;
    }

    public void setCenterID(String centerID) {
        this.centerID = centerID;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setHallCode(String hallCode) {
        this.hallCode = hallCode;
    }

    public String getHallCode() {
        return hallCode;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public void setLectureTime(int lectureTime) {
        this.lectureTime = lectureTime;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getLectureID() {
        return lectureID;
    }

    public void setLectureID(String lectureID) {
        this.lectureID = lectureID;
    }

    public String getHallRows() {
        return hallRows;
    }

    public String getHallRColumns() {
        return hallRColumns;
    }
}
