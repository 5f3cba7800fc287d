/*
 * Callback contract for a chat connection: connect, connect-failure and disconnect notices, text
 * or JSON messages, named events, and JSON-array callbacks that may throw JSONException.
 */
package com.obdetra.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ChatCallbackAdapter {
    public void callback(JSONArray args) throws JSONException;

    public void on(String string, JSONObject jsonObject);

    public void onConnect();

    public void onConnectFailure();

    public void onDisconnect();

    public void onMessage(String string);

    public void onMessage(JSONObject jsonObject);
}
