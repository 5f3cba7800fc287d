/*
 * Stand-in for the DK platform SDK's settings (sign-in and billing service): keeps what the game
 * sets.
 */
package com.duoku.platform;

public class DkPlatformSettings {
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;

    public enum GameCategory {
        ONLINE_Game, SINGLE_Game
    }

    private GameCategory gameCategory;
    private String appid;
    private String appkey;

    public void setGameCategory(GameCategory gameCategory) {
        this.gameCategory = gameCategory;
    }

    public GameCategory getGameCategory() {
        return gameCategory;
    }

    public void setmAppid(String appid) {
        this.appid = appid;
    }

    public void setmAppkey(String appkey) {
        this.appkey = appkey;
    }
}
