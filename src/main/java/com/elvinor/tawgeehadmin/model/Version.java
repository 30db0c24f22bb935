/*
 * One version entry whose appVersion field is read from the key AdminVersionNo; GetVersion holds a
 * list of these.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Version implements Serializable {
    @SerializedName("AdminVersionNo")
    @Expose
    String appVersion;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
