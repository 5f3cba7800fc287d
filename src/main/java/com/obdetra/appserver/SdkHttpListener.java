/*
 * Callback for an HTTP request that delivers either the raw response text or a cancellation
 * notice.
 */
package com.obdetra.appserver;

public interface SdkHttpListener
{
  public void onCancelled();
  
  public void onResponse(String response);
}
