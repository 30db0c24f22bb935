/*
 * Gson response body that adds a list of ActiveLecture entries, read from the JSON key data, to
 * the code and message inherited from DefaultResponse.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ActiveLectureResponse extends DefaultResponse implements Serializable {
    private static final long serialVersionUID = -8047717604799720271L;

    @SerializedName("data")
    @Expose
    private List<ActiveLecture> data = null;

    public List<ActiveLecture> getData() {
        return data;
    }

    public void setData(List<ActiveLecture> data) {
        this.data = data;
    }

}
