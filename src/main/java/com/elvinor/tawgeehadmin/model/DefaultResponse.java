/*
 * Base response with a code and a message read from the key messageAr; several model classes
 * extend it to add their own data.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DefaultResponse {
    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("messageAr")
    @Expose
    public String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }


}
