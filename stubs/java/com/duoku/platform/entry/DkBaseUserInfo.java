/*
 * Stand-in for the DK platform SDK's account (sign-in service): the signed-in user's id.
 */
package com.duoku.platform.entry;

public class DkBaseUserInfo {
    private final String uid;

    public DkBaseUserInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
