/*
 * Callback that receives the token information object once it has been fetched.
 */
package com.obdetra.appserver;

public interface TokenInfoListener
{
  public void onGotTokenInfo(TokenInfo tokenInfo);
}
