/*
 * Callback that receives the user information object once it has been fetched.
 */
package com.obdetra.appserver;

public interface QihooUserInfoListener {
	public void onGotUserInfo(QihooUserInfo userInfo);
}
