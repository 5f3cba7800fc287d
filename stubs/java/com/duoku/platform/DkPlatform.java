/*
 * Stand-in for the DK platform SDK (sign-in and billing service), which is not rebuilt here. It
 * keeps the settings and listeners the game gives it. Sign-in answers 1021 (success) with the
 * account that a caller signed in with signIn, else 1106 (cancelled); signOut logs that account
 * out as the platform's own screen would. A coin order is recorded and nothing is paid.
 */
package com.duoku.platform;

import android.app.Activity;
import android.content.Context;

import com.duoku.platform.entry.DkBaseUserInfo;

import java.util.ArrayList;
import java.util.List;

public class DkPlatform {
    public static final int LOGIN_SUCCESS = 1021;
    public static final int LOGIN_CANCELLED = 1106;

    private static final DkPlatform instance = new DkPlatform();

    private DkPlatformSettings settings;
    private int screenOrientation;
    private DkProCallbackListener.OnUserLogoutLister logoutListener;
    private DkBaseUserInfo account;
    private final List<Order> orders = new ArrayList<Order>();

    /** A coin order as the game placed it. */
    public static class Order {
        public final int exchangeRatio;
        public final String coinName;
        public final String serial;
        public final int amount;
        public final String extraInfo;

        Order(int exchangeRatio, String coinName, String serial, int amount, String extraInfo) {
            this.exchangeRatio = exchangeRatio;
            this.coinName = coinName;
            this.serial = serial;
            this.amount = amount;
            this.extraInfo = extraInfo;
        }
    }

    public static DkPlatform getInstance() {
        return instance;
    }

    public void init(Context context, DkPlatformSettings settings) {
        this.settings = settings;
    }

    public DkPlatformSettings getSettings() {
        return settings;
    }

    public void dkSetScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
        logoutListener = listener;
    }

    public void signIn(String uid) {
        account = new DkBaseUserInfo(uid);
    }

    public void signOut() {
        account = null;
        if (logoutListener != null) {
            logoutListener.onUserLogout();
        }
    }

    public void dkLogin(Activity activity, DkProCallbackListener.OnLoginProcessListener listener) {
        listener.onLoginProcess(account != null ? LOGIN_SUCCESS : LOGIN_CANCELLED);
    }

    public DkBaseUserInfo dkGetMyBaseInfo(Activity activity) {
        return account;
    }

    public void dkUniPayForCoin(Activity activity, int exchangeRatio, String coinName, String serial,
            int amount, String extraInfo, DkProCallbackListener.OnPayProcessListener listener) {
        orders.add(new Order(exchangeRatio, coinName, serial, amount, extraInfo));
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void dkReleaseResource(Activity activity) {
        // The stand-in holds no screen of its own to release.
    }
}
