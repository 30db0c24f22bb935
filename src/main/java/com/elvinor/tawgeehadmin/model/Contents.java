/*
 * Holds one string, read from the JSON key en, and can travel both as a Java Serializable and as
 * an Android Parcelable.
 */
package com.elvinor.tawgeehadmin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contents implements Serializable, Parcelable {
    /**
     * Rebuilds instances through the protected constructor, which must read values in the same
     * order writeToParcel writes them.
     */
    public static final Creator<Contents> CREATOR = new Creator<Contents>() {
        public Contents createFromParcel(Parcel in) {
            return new Contents(in);
        }

        public Contents[] newArray(int size) {
            return (new Contents[size]);
        }

    };
    private final static long serialVersionUID = -2030680546733386837L;
    /**
     * The field named language is bound to the key en and reached only through getEn and setEn.
     */
    @SerializedName("en")
    @Expose
    private String language;

    protected Contents(Parcel in) {
        this.language = ((String) in.readValue((String.class.getClassLoader())));
    }

    public Contents() {
    }

    public String getEn() {
        return language;
    }

    public void setEn(String language) {
        this.language = language;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(language);
    }

    public int describeContents() {
        return 0;
    }

}
