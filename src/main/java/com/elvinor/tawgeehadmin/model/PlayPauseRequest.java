/*
 * Request body with an action type, a manual flag, a hall id, a lecture id and a lecture type,
 * written by Gson under the keys shown.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.SerializedName;

public class PlayPauseRequest {

    @SerializedName("actiontype")
    private int actiontype;

    /**
     * The getter is getManual and the setter setManual, while the JSON key stays isManual.
     */
    @SerializedName("isManual")
    private boolean isManual;

    @SerializedName("hallid")
    private int hallid;

    /**
     * lectureID is a long whereas hallid and lectureType are ints; unset numbers go out as 0.
     */
    @SerializedName("lectureID")
    private long lectureID;

    @SerializedName("lectureType")
    private int lectureType;

    public int getActiontype() {
        return actiontype;
    }

    public void setActiontype(int actiontype) {
        this.actiontype = actiontype;
    }

    public void setHallid(int hallid) {
        this.hallid = hallid;
    }

    public void setLectureID(long lectureID) {
        this.lectureID = lectureID;
    }

    public void setLectureType(int lectureType) {
        this.lectureType = lectureType;
    }

    public void setManual(boolean manual) {
        isManual = manual;
    }

    public int getHallid() {
        return hallid;
    }

    public long getLectureID() {
        return lectureID;
    }

    public int getLectureType() {
        return lectureType;
    }

    public boolean getManual() {
        return isManual;
    }
}
