package com.obdetra.io.socket;

import org.json.JSONObject;

/**
 * The Interface IOCallback is used to return event messages from the server
 * to the client.
 *
 */
public interface IOCallback {
	
	/**
	 * On message.
	 * The response to a message sent to the socket.
	 *
	 * @param json the json data.
	 * @param ack the acknowledge instance.
	 * 
	 */
	public void onMessage(JSONObject json, IOAcknowledge ack);	
	
	/**
	 * On message.
	 * The response to a message sent to the socket.
	 *
	 * @param data the data.
	 * @param ack the acknowledge instance.
	 * 
	 */
	public void onMessage(String data, IOAcknowledge ack);
	
	/**
	 * On disconnect. 
	 * Called when the connection has been terminated.
	 */
	public void onDisconnect();
	
	/**
	 * On connect.
	 * Called after having established a connection.
	 */
	public void onConnect();
	
	/**
	 * On server event.
	 * Called when the server sent an event.
	 *
	 * @param event the event name.
	 * @param ack the acknowledge instance for the event. 
	 * @param args the arguments of the event.
	 */
	public void on(String event, IOAcknowledge ack, Object ... args  );
	
	/**
	 * On error.
	 * Called when the client encounters an error.
	 *
	 * @param socketIOException the exception that caused this error.
	 */
	public void onError(SocketIOException socketIOException);
}
