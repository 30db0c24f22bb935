/*
 * Wraps a code, a message and a list of DeviceStatus entries, filled by Gson from the keys Code,
 * Message and data, and able to cross Android component boundaries as a Parcelable. writeToParcel
 * writes code, then message, then the list, and the protected constructor reads them back in that
 * same order. Changing one order without the other scrambles the fields.
 */
package com.elvinor.tawgeehadmin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetDeviceStatus implements Serializable, Parcelable {

    public static final Creator<GetDeviceStatus> CREATOR = new Creator<GetDeviceStatus>() {
        public GetDeviceStatus createFromParcel(Parcel in) {
            return new GetDeviceStatus(in);
        }

        public GetDeviceStatus[] newArray(int size) {
            return (new GetDeviceStatus[size]);
        }

    };
    private final static long serialVersionUID = 906551243907649176L;
    /**
     * These keys start with capitals, unlike the code and messageAr keys of DefaultResponse, which
     * this class does not extend.
     */
    @SerializedName("Code")
    @Expose
    private String code;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<DeviceStatus> data = null;

    protected GetDeviceStatus(Parcel in) {
        this.code = ((String) in.readValue((String.class.getClassLoader())));
        this.message = ((String) in.readValue((String.class.getClassLoader())));
        // readList fills an existing list, so one has to be present
        this.data = new ArrayList<>();
        in.readList(this.data, (DeviceStatus.class.getClassLoader()));
    }

    public GetDeviceStatus() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DeviceStatus> getData() {
        return data;
    }

    public void setData(List<DeviceStatus> data) {
        this.data = data;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(code);
        dest.writeValue(message);
        // A null list is written as a marker and comes back from the constructor as an empty list,
        // not null.
        dest.writeList(data);
    }

    public int describeContents() {
        return 0;
    }

}
