/*
 * Record holding a lecture id, an id, a user code, a seat id and a person code, all as strings
 * mapped by Gson.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NeedVerified implements Serializable {

    @SerializedName("lectureID")
    private String LectureID;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("userCode")
    @Expose
    private String UserCode;
    @SerializedName("seatId")
    @Expose
    private String seatId;
    /**
     * The personCode key is stored in imageCode and reached through getImageCode and setImageCode.
     */
    @SerializedName("personCode")
    @Expose
    private String imageCode;

    public String getImageCode() {
        return imageCode;
    }

    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLectureID() {
        return LectureID;
    }

    public void setLectureID(String lectureID) {
        LectureID = lectureID;
    }

    public String getSeatId() {
        return seatId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

}
