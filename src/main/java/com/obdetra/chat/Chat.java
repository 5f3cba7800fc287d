/*
 * Keeps one socket.io connection for one chat room and hands its events to a ChatCallbackAdapter.
 * The constructor only builds the socket. run() registers listeners for connect, disconnect,
 * connect errors, plain messages and four named events, then connects, so it must run before join,
 * sendMessage or leave can reach a live connection. A connect error is reported to the adapter
 * only as onConnectFailure.
 */
package com.obdetra.chat;

import com.obdetra.io.socket.IOAcknowledge;
import com.obdetra.io.socket.IOCallback;
import com.obdetra.io.socket.SocketIOException;
import com.obdetra.shoubuliao.Constant;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One connection to the chat server for one room. run() connects; the server's events reach the
 * IOCallback methods, which hand them on to the ChatCallbackAdapter.
 */
public class Chat extends Thread implements IOCallback {
	/**
	 * Named server events that on() forwards under their own name; each gets its own listener in
	 * run().
	 */
	private static final String[] EVENTS = {"user message", "sysfeed", "announcement", "leave"};
	private final ChatCallbackAdapter callback;
	private final String room;
	private final Socket socket;

	public Chat(ChatCallbackAdapter callback, String room) {
		this.callback = callback;
		this.room = room;
		IO.Options options = new IO.Options();
		// A failed connection is reported through onError; the adapter decides whether to retry.
		options.reconnection = false;
		try {
			socket = IO.socket(Constant.chat_server, options);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void run() {
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			public void call(Object... args) {
				onConnect();
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			public void call(Object... args) {
				onDisconnect();
			}
		});
		socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			public void call(Object... args) {
				onError(new SocketIOException("cannot connect to " + Constant.chat_server, (Throwable) args[0]));
			}
		});
		socket.on(Socket.EVENT_MESSAGE, new Emitter.Listener() {
			public void call(Object... args) {
				// A JSON object message goes on as an object; anything else becomes text through
				// String.valueOf, so a null first argument arrives as "null".
				if (args[0] instanceof JSONObject) {
					onMessage((JSONObject) args[0], null);
				} else {
					onMessage(String.valueOf(args[0]), null);
				}
			}
		});
		// event is final so each listener keeps its own name: for example, an "announcement" event
		// reaches on("announcement", null, args).
		for (final String event : EVENTS) {
			socket.on(event, new Emitter.Listener() {
				public void call(Object... args) {
					on(event, null, args);
				}
			});
		}
		socket.connect();
	}

	public void join(String user) {
		socket.emit("join", member(user));
	}

	public void sendMessage(String message) {
		socket.emit("user message", message);
	}

	/**
	 * The leave notice is emitted before disconnecting, so it goes out on this connection.
	 */
	public void leave(String user) {
		socket.emit("leave", member(user));
		socket.disconnect();
	}

	private JSONObject member(String user) {
		JSONObject json = new JSONObject();
		try {
			json.put("user", user);
			json.put("room", room);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack) {
		callback.onMessage(json);
	}

	@Override
	public void onMessage(String data, IOAcknowledge ack) {
		callback.onMessage(data);
	}

	@Override
	public void onDisconnect() {
		callback.onDisconnect();
	}

	@Override
	public void onConnect() {
		callback.onConnect();
	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args) {
		// An event whose first argument is not a JSON object, or that has no argument, reaches the
		// adapter with an empty JSONObject, never null.
		callback.on(event, args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject());
	}

	@Override
	public void onError(SocketIOException socketIOException) {
		// The exception's detail is dropped; the adapter only learns that connecting failed.
		callback.onConnectFailure();
	}
}
