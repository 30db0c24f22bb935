/*
 * Holder for one NeedVerified record, given at construction and replaceable through setUser; it
 * carries no JSON annotations.
 */
package com.elvinor.tawgeehadmin.model;

public class VerifiedUserListener {
    private NeedVerified needVerified;

    public VerifiedUserListener(NeedVerified needVerified) {
        this.needVerified = needVerified;
    }

    public NeedVerified getUser() {
        return needVerified;
    }

    public void setUser(NeedVerified needVerified) {
        this.needVerified = needVerified;
    }
}
