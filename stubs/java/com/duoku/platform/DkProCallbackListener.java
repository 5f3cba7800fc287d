/*
 * Stand-in for the DK platform SDK's callbacks (sign-in and billing service).
 */
package com.duoku.platform;

public class DkProCallbackListener {

    public interface OnLoginProcessListener {
        void onLoginProcess(int action);
    }

    public interface OnUserLogoutLister {
        void onUserLogout();
    }

    public interface OnPayProcessListener {
    }
}
