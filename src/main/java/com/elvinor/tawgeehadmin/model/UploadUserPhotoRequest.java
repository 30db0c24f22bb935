/*
 * Request body with a login id and an image already encoded as a string, sent under the key
 * base64imageString; it offers setters only.
 */
package com.elvinor.tawgeehadmin.model;

import com.google.gson.annotations.SerializedName;

public class UploadUserPhotoRequest {

    @SerializedName("loginID")
    private int loginId;

    @SerializedName("base64imageString")
    private String userImage;

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

}
