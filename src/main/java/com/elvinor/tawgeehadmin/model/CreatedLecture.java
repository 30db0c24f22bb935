/*
 * Gson reply model for creating a lecture: it adds the lectureId field, read as a string, to the
 * fields DefaultResponse provides, such as the message.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply to CreateLecture: the new lecture's id with the server's message.
 */
public class CreatedLecture extends DefaultResponse {

    @SerializedName("lectureId")
    @Expose
    private String lectureID;

    public String getLectureID() {
        return lectureID;
    }
}
