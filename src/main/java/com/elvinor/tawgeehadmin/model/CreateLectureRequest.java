/*
 * Request body carrying one hall id, written by Gson under the key hallID.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.SerializedName;

public class CreateLectureRequest {
    @SerializedName("hallID")
    private int hallId;

    public int getHallId() {
        return hallId;
    }

    public void setHallId(int hallId) {
        this.hallId = hallId;
    }
}
