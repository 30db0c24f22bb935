/*
 * Response whose data key holds a list of Version entries beside the inherited code and message;
 * the list stays null when data is absent.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetVersion extends DefaultResponse {

    @SerializedName("data")
    @Expose
    List<Version> versionList;

    public void setVersionList(List<Version> versionList) {
        this.versionList = versionList;
    }

    public List<Version> getVersionList() {
        return versionList;
    }
}
